/*
 * Holds the per-object results of a multiple retrieve and converts them, in order, into a list of
 * entities.
 */
package com.solvaza.clarizen.data.dataObjects;

import com.solvaza.clarizen.GenericEntity;

import java.util.ArrayList;
import java.util.List;

public class DataMultipleRetrieveResponseData {
    public List<DataObjectsResponseData> results;

    public List<GenericEntity> convertEntities() {
        List<GenericEntity> entities = new ArrayList<>();
        int len = results.size();
        for (int i = 0 ; i < len ; i++) {
            // Error results become error entities rather than being skipped.
            entities.add(results.get(i).convertEntity());
        }

        return entities;
    }
}
