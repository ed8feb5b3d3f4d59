/*
 * Global search counts: a total, per-class rows and entity rows stored as raw field maps, and
 * paging. Both row lists are converted into entities through one shared helper.
 */
package com.solvaza.clarizen.data.globalSearch;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.query.Paging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassesCountData {
    public int allCount;
    public List<Map<String, Object>> classes;
    public List<Map<String, Object>> entities;
    public Paging paging;

    public List<GenericEntity> convertClasses() {
        return convertInternal(classes);
    }

    public List<GenericEntity> convertEntities() {
        return convertInternal(entities);
    }

    /**
     * Builds one entity per map and keeps the order. The list must not be null, and an empty list
     * gives an empty result.
     */
    private List<GenericEntity> convertInternal(List<Map<String, Object>> list) {
        int itemsLen = list.size();
        List<GenericEntity> entities = new ArrayList<>();

        for (int i = 0; i < itemsLen; i++) {
            entities.add(new GenericEntity(list.get(i)));
        }
        return entities;
    }
}
