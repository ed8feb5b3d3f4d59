/*
 * Response payload with two string lists: available field names and relation names.
 */
package com.solvaza.clarizen.data.metadata.availableFieldsAndRelations;

import java.util.List;

public class AvailableFieldsAndRelationsResponseData {
    /**
     * Fields
     */
    public List<String> fields;

    /**
     * Relations
     */
    public List<String> relations;
}
