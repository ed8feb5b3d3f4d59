/*
 * Asks for the permissions held on one entity. It is posted to "private/mobile/objectpermissions"
 * with entityId and methods in the JSON body. The reply is decoded into
 * ObjectPermissionsRequestData and passed to the listener, and an error goes to the error
 * callback.
 */
package com.solvaza.clarizen.network.actions;

import com.solvaza.clarizen.data.actions.ObjectPermissionsRequestData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;
import java.util.List;

public class ObjectPermissionsRequest extends BaseRequest {

    public interface ObjectPermissionsRequestListener extends BaseRequestListener {
        public void objectPermissionsRequestSuccess(ObjectPermissionsRequest request, ObjectPermissionsRequestData data);
        public void objectPermissionsRequestError(ObjectPermissionsRequest request, ResponseError error);
    }

    /**
     * The constructor sets neither field, so the caller fills entityId and methods before sending.
     * Gson leaves a null field out of the body.
     */
    public String entityId;
    public List<String> methods;

    public ObjectPermissionsRequest (ObjectPermissionsRequestListener listener) {
        super(listener);
    }

    //region Base request
    @Override
    public boolean isPrivate() {
        return true;
    }

    @Override
    public String messageType() {
        return "objectpermissions";
    }

    @Override
    public Type responseType() {
        return ObjectPermissionsRequestData.class;
    }

    /**
     * The cast works because responseType told Gson to build ObjectPermissionsRequestData.
     */
    @Override
    public void onResponse(Object response, boolean cached) {
        ((ObjectPermissionsRequestListener)this.listener).objectPermissionsRequestSuccess(this , (ObjectPermissionsRequestData)response);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((ObjectPermissionsRequestListener)this.listener).objectPermissionsRequestError(this , error);
    }
    //endregion
}
