/*
 * Fetches per-user data for a list of objects. Because it extends PrivateApiRequest, it is sent to
 * "private/mobile/objectpersonaldata". The decoded ObjectsPersonalResponseData goes to the success
 * callback, and an error goes to the error callback.
 */
package com.solvaza.clarizen.network.actions;

import com.solvaza.clarizen.data.actions.ObjectsPersonalResponseData;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;
import java.util.List;

public class ObjectPersonalDataRequest extends PrivateApiRequest {

    public interface Listener extends BaseRequestListener {
        public void objectPersonalDataRequestSuccess(ObjectPersonalDataRequest request, ObjectsPersonalResponseData data);
        public void objectPersonalDataRequestError(ObjectPersonalDataRequest request, ResponseError error);
    }


    //region Request Properties
    private List<String> ids;
    //end region


    public ObjectPersonalDataRequest (BaseRequestListener listener, List<String> ids) {
        // The listener is typed as BaseRequestListener, but both callbacks cast it to Listener.
        // Passing any other kind of listener throws ClassCastException when a reply arrives.
        super(listener);
        // ids is private, but Gson still serializes it into the JSON body because it reads fields
        // by reflection.
        this.ids = ids;
    }


    //region ObjectPersonalData request
    @Override
    public Type responseType() {
        return ObjectsPersonalResponseData.class;
    }

    @Override
    public void onResponse(Object response, boolean cached) {
        ((Listener)this.listener).objectPersonalDataRequestSuccess(this, (ObjectsPersonalResponseData)response);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener)this.listener).objectPersonalDataRequestError(this, error);
    }

    @Override
    public String messageType() {
        return "objectpersonaldata";
    }
    //endregion
}
