/*
 * Fetches default field values for an entity of typeName under parentId from the private API,
 * cached by type, parent and field list. Before the listener sees the reply, the returned id is
 * passed through typeNameFromId. The result of that goes through newEntityIdForType, and the value
 * it returns replaces the id. Only then is the reply converted to a GenericEntity.
 */
package com.solvaza.clarizen.network.dataObjects;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.dataObjects.DataObjectsResponseData;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.google.common.base.Joiner;

import java.lang.reflect.Type;
import java.util.List;

public class ObjectDefaultsRequest extends PrivateApiRequest {
    public interface Listener extends BaseRequestListener {
        void objectDefaultsRequestSuccess(ObjectDefaultsRequest request, GenericEntity defaultEntity, boolean isFromCache);
        void objectDefaultsRequestError(ObjectDefaultsRequest request, ResponseError error);
    }

    public String typeName;
    public String parentId;
    public List<String> fields;

    public ObjectDefaultsRequest(BaseRequestListener listener) {
        super(listener);
    }
    @Override
    public String messageType() {
        return "objectdefaults";
    }
    @Override
    public Type responseType() {
        return DataObjectsResponseData.class;
    }
    /**
     * Example: typeName "Task", parentId null and fields ["Name","DueDate"] give
     * "od-Task-null-Name;DueDate". fields must be non-null.
     */
    @Override
    public String getCacheKey() {
        String join = Joiner.on(";").join(fields);
        return String.format("od-%s-%s-%s", typeName, parentId, join);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener) listener).objectDefaultsRequestError(this, error);
    }

    @Override
    public void onResponse(Object response, boolean isFromCache) {
        DataObjectsResponseData data = (DataObjectsResponseData)response;
        // The id must be replaced before convertEntity so the converted entity carries the new
        // value. The reply must contain a non-null id.
        data.entity.put("id", GenericEntityHelper.newEntityIdForType(GenericEntityHelper.typeNameFromId(data.entity.get("id").toString())));
        ((Listener) listener).objectDefaultsRequestSuccess(this, data.convertEntity(), isFromCache);
    }
}
