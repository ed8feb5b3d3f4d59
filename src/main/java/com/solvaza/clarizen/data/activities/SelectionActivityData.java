/*
 * Serializable bundle of options for a selection activity: the source object and relation,
 * excluded and initially chosen ids, allowed classes and leaf classes, the current single or
 * multiple selection, and labels and display settings. The floating button is shown by default.
 */
package com.solvaza.clarizen.data.activities;

import com.solvaza.clarizen.GenericEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectionActivityData implements Serializable {
    public boolean retrieveAssigned;
    public ArrayList<String> excludeIds;
    public String sourceId;
    public String relation;
    public String displayField;
    public List<String> allowedClassesForSelect;
    public List<String> allowedLeafClasses;
    public GenericEntity selectedEntity;
    public ArrayList selectedEntities;
    public String titleStr;
    public String typeName;
    public String queryName;
    public ArrayList<String> initialItemsIds;
    public String leftBottomBtn;
    public boolean showFab = true;
}
