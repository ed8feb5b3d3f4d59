/*
 * Describes one field shown in a view: its field and class names, presentation type, label and
 * group, and whether it is a relation, a dummy or mandatory.
 */
package com.solvaza.clarizen.data.view.definitions.units;

import com.solvaza.clarizen.data.metadata.enums.PresentationType;

import java.util.List;

public class MobileHeader {

    /**
     * Only one header kind is defined.
     */
    public enum HeaderType {

        RoundObjectImage
    }

    public HeaderType headerType;

    public String classApiName;

    public String hierarchyFieldName;

    public boolean isDummy = false;

    public String  relatedFieldApiName;

    public String  fieldApiName;

    public List<String> selectableClasses;

    public PresentationType _PresentationType;

    public List<String>   summaryOf;

    public boolean _IsRelation = false;

    public String queryName;

    public String  label;

    public String groupId;

    public boolean mandatory;
}
