/*
 * Builds the "availablefieldsandrelations" request for one type name and routes its outcome to a
 * Listener. The constructor passes the listener to the base class and keeps typeName. responseType
 * names the class the reply is turned into, and onResponse or onErrorResponse cast the shared
 * listener field to Listener and call its success or error method. Both callbacks pass this
 * request along, so one listener can serve several requests and tell them apart.
 */
package com.solvaza.clarizen.network.metadata;

import com.solvaza.clarizen.data.metadata.availableFieldsAndRelations.AvailableFieldsAndRelationsResponseData;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class AvailableFieldsAndRelationsRequest extends PrivateApiRequest {
    String typeName;

    public AvailableFieldsAndRelationsRequest(Listener listener, String typeName) {
        super(listener);
        this.typeName = typeName;
    }

    @Override
    public Type responseType() {
        // This class must match the cast in onResponse, or the success callback would fail with a
        // ClassCastException.
        return AvailableFieldsAndRelationsResponseData.class;
    }

    @Override
    public void onResponse(Object response, boolean isCachedResponse) {
        ((Listener)listener).availableFieldsAndRelationsRequestSuccess(this, (AvailableFieldsAndRelationsResponseData)response);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener)listener).availableFieldsAndRelationsRequestError(this, error);
    }

    @Override
    public String messageType() {
        return "availablefieldsandrelations";
    }

    public interface Listener extends BaseRequestListener {
        void availableFieldsAndRelationsRequestSuccess(AvailableFieldsAndRelationsRequest request, AvailableFieldsAndRelationsResponseData responseData);
        void availableFieldsAndRelationsRequestError(AvailableFieldsAndRelationsRequest request, ResponseError error);
    }
}
