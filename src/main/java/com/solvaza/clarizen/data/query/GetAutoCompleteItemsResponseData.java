package com.solvaza.clarizen.data.query;

import com.solvaza.clarizen.GenericEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Inherits entities, items and paging; adds the entities already assigned to the source.
 */
public class GetAutoCompleteItemsResponseData extends GetItemsResponseData {

    /**
     * Entity representation of the entities already assigned
     */
    public List<Map<String, Object>> assignedEntities;

    /**
     * Converts the given raw entities to generic entities. A null list gives an empty result.
     *
     * @return The result
     */
    public List<GenericEntity> convertEntities(List<Map<String, Object>> rawItems) {
        List<GenericEntity> result = new ArrayList<>();
        if (rawItems != null) {
            for (Map<String, Object> rawItem : rawItems) {
                result.add(new GenericEntity(rawItem));
            }
        }
        return result;
    }
}
