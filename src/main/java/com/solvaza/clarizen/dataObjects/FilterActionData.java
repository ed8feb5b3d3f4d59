/*
 * Bundle of query name, filters view definition, view id and type name for a filter action.
 */
package com.solvaza.clarizen.dataObjects;

import com.solvaza.clarizen.data.view.definitions.collections.FiltersViewDefinition;

public class FilterActionData
{
    public String queryName;
    public FiltersViewDefinition  filtersView;
    public String viewId;
    public String typeName;
}
