/*
 * Serializable description of one filter on a field: the field and class it applies to, its
 * operator code and value, and flags for read-only, mandatory and predefined filters.
 */
package com.solvaza.clarizen.data.view.definitions.units;

import com.solvaza.clarizen.data.metadata.enums.PresentationType;

import java.io.Serializable;

public class MobileFieldFilter implements Serializable {

    public PresentationType _PresentationType;

    public String  predefinedDisplay;

    public Object value;

    public String  fieldApiName;

    public String  valueType;

    public String  alias;

    public int op;

    public String  queryName;

    public boolean readOnlyFilter;

    public boolean mandatory;

    public String  classApiName;

    public boolean isPredefined;
}
