/*
 * Serializable holder for a list of sort entries, with a converter name and a definition path kept
 * beside it.
 */
package com.solvaza.clarizen.data.view.definitions.collections;

import com.solvaza.clarizen.data.view.definitions.units.MobileSortInfo;

import java.io.Serializable;
import java.util.List;

public class SortingViewDefinition implements Serializable{

    public List<MobileSortInfo> sorting;

    public String  converterName;

    public String  definitionPath;
}
