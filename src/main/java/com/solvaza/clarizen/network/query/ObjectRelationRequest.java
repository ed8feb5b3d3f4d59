/*
 * Reuses GetItemsRequest for the "objectrelation" call, adding fields for the object, the
 * relation, the requested fields and two flags. It inherits onResponse, so replies arrive at
 * getItemsRequestSuccess as an uncast ObjectRelationResponseData. It also inherits the preset
 * "Object" permission, and it produces no cache key.
 */
package com.solvaza.clarizen.network.query;

import com.solvaza.clarizen.data.query.ObjectRelationResponseData;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ObjectRelationRequest extends GetItemsRequest {
    public String objectId;
    public String relation;
    public List<Map<String, String>> fields;
    public boolean relatedAsRoot;
    public boolean addFieldsFromDefinition;

    public ObjectRelationRequest(GetItemsRequest.Listener listener){
        super(listener);
    }

    @Override
    public Type responseType() {
        return ObjectRelationResponseData.class;
    }

    @Override
    public String getCacheKey() {
        // This suppresses the parent's key, which does not account for objectId or relation.
        return null;
    }

    @Override
    public String messageType() {
        return "objectrelation";
    }
}
