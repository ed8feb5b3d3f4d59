/*
 * One retrieve result, holding either an error or a field map, that can be converted into an
 * entity.
 */
package com.solvaza.clarizen.data.dataObjects;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.network.base.ResponseError;

import java.util.Map;

public class DataObjectsResponseData {
    public ResponseError error;
    public Map<String, Object> entity;

    public GenericEntity convertEntity() {
        // A set error wins, and the entity map is then ignored.
        if (error != null) {
            return new GenericEntity(error);
        } else {
            return new GenericEntity(entity);
        }
    }
}
