/*
 * Response payload with the predefined filter items, plus string lists of field and relation
 * names.
 */
package com.solvaza.clarizen.data.metadata.predefinedFilters;

import java.util.List;

public class PredefinedFiltersResponseData {
    /**
     * Filters
     */
    public List<PredefinedFilter> items;

    /**
     * Fields
     */
    public List<String> fields;

    /**
     * Relations
     */
    public List<String> relations;
}
