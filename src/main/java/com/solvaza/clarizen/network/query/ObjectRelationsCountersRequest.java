/*
 * Describes the private "entityrelationscounters" call for one entity and a list of relation
 * names, and forwards the ObjectRelationsCountersData reply or the error to an
 * ObjectRelationsCountersRequestListener. Both fields are public and left unset by the
 * constructor, so callers fill them in before the request is sent. It overrides no cache key.
 */
package com.solvaza.clarizen.network.query;

import com.solvaza.clarizen.data.query.ObjectRelationsCountersData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;
import java.util.List;

public class ObjectRelationsCountersRequest extends BaseRequest {
    public String entityId;
    public List<String> relations;

    public ObjectRelationsCountersRequest(ObjectRelationsCountersRequestListener listener) {
        super(listener);
    }

    @Override
    public Type responseType() {
        return ObjectRelationsCountersData.class;
    }

    @Override
    public void onResponse(Object response, boolean isCachedResponse) {
        // The cast must agree with responseType; the cast object is passed on unchanged.
        ObjectRelationsCountersData r = (ObjectRelationsCountersData)response;
        ((ObjectRelationsCountersRequestListener)listener).objectRelationsCountersRequestSuccess(this, r);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((ObjectRelationsCountersRequestListener)listener).objectRelationsCountersRequestFail(this, error);
    }

    @Override
    public boolean isPrivate() {
        return true;
    }

    @Override
    public String messageType() {
        // The message type differs from the class name, so searches for the wire name should use
        // this string.
        return "entityrelationscounters";
    }

    public interface ObjectRelationsCountersRequestListener extends BaseRequestListener {
        void objectRelationsCountersRequestSuccess(ObjectRelationsCountersRequest request, ObjectRelationsCountersData response);
        void objectRelationsCountersRequestFail(ObjectRelationsCountersRequest request, ResponseError error);
    }
}
