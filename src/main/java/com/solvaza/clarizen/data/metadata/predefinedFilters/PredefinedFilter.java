package com.solvaza.clarizen.data.metadata.predefinedFilters;

import com.solvaza.clarizen.data.metadata.enums.PresentationType;

/**
 * One predefined filter on a field of a class. mandatory and readOnlyFilter are primitives, so
 * they read false when unset.
 */
public class PredefinedFilter
{
    /**
     * Class API name
     */
    public String classApiName;

    /**
     * Field
     */
    public String fieldApiName;

    /**
     * Display
     */
    public String predefinedDisplay;

    /**
     * Mandatory
     */
    public boolean mandatory;

    /**
     * Read only filter
     */
    public boolean readOnlyFilter;

    /**
     * Presentation type
     */
    public PresentationType _PresentationType;

    /**
     * Query name
     */
    public String queryName;

    /**
     * Alias
     */
    public String alias;
}
