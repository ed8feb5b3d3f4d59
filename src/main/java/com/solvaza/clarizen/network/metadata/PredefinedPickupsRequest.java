/*
 * Builds the "predefinedpickups" request for one field of one type and forwards the reply or error
 * to a Listener. Its cache key joins the message type with both names, so each type and field pair
 * gets its own entry.
 */
package com.solvaza.clarizen.network.metadata;

import com.solvaza.clarizen.data.metadata.PredefinedPickups.PredefinedPickupsResponseData;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class PredefinedPickupsRequest extends PrivateApiRequest{
    String typeName;
    String fieldName;

    public PredefinedPickupsRequest(Listener listener, String typeName, String fieldName) {
        super(listener);
        this.typeName = typeName;
        this.fieldName = fieldName;
    }

    @Override
    public Type responseType() {
        return PredefinedPickupsResponseData.class;
    }

    @Override
    public void onResponse(Object response, boolean isCachedResponse) {
        ((Listener)listener).predefinedPickupsRequestSuccess(this, (PredefinedPickupsResponseData)response);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener)listener).predefinedPickupsRequestError(this, error);
    }

    @Override
    public String getCacheKey() {
        // For example, typeName "Task" and fieldName "State" give "predefinedpickups-Task-State";
        // through string concatenation a null name appears as the text "null".
        return messageType() + '-' + typeName + '-' + fieldName;
    }

    @Override
    public String messageType() {
        return "predefinedpickups";
    }

    public interface Listener extends BaseRequestListener {
        void predefinedPickupsRequestSuccess(PredefinedPickupsRequest request, PredefinedPickupsResponseData responseData);
        void predefinedPickupsRequestError(PredefinedPickupsRequest request, ResponseError error);
    }
}
