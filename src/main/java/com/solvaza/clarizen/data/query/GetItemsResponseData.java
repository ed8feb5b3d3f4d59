package com.solvaza.clarizen.data.query;

import com.solvaza.clarizen.GenericEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetItemsResponseData {

    /**
     * Entity representation
     */
    public List<Map<String, Object>> entities;

    /**
     * Entity representation
     */
    public List<Map<String, Object>> items;

    /**
     * Paging
     */
    public Paging paging;

    /**
     * Converts the raw entities (or items, when entities are absent) to generic entities
     *
     * @return The result
     */
    public List<GenericEntity> convertEntities() {
        List<GenericEntity> result = new ArrayList<>();
        // entities wins whenever it is non-null, even if empty; items is read only when entities
        // is null. When both are null the result is an empty list, never null.
        List<Map<String, Object>> rawItems = entities == null? items: entities;
        if (rawItems != null) {
            int length = rawItems.size();
            for (int i = 0; i < length; i++) {
                GenericEntity entity = new GenericEntity(rawItems.get(i));
                result.add(entity);
            }
        }

        return result;
    }
}
