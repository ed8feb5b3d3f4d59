/*
 * Private-API request for custom actions. A reply parsed as GetCustomActionsData goes to
 * getCustomActionsRequestSuccess, and errors go to getCustomActionsRequestError.
 */
package com.solvaza.clarizen.network.customActions;

import com.solvaza.clarizen.data.customActions.GetCustomActionsData;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;
import java.util.List;

public class GetCustomActionsRequest extends PrivateApiRequest {
    public interface Listener extends BaseRequestListener {
        void getCustomActionsRequestSuccess(GetCustomActionsRequest request, GetCustomActionsData response);
        void getCustomActionsRequestError(GetCustomActionsRequest request, ResponseError error);
    }
    private List<String> ids;
    private String typeName;
    /**
     * Accepts any BaseRequestListener, but onResponse and onErrorResponse cast it to Listener. The
     * object passed must implement Listener, or those casts throw ClassCastException.
     */
    public GetCustomActionsRequest(BaseRequestListener listener, List<String> ids, String typeName) {
        super(listener);
        this.ids = ids;
        this.typeName = typeName;
    }
    @Override
    public Type responseType() {
        return GetCustomActionsData.class;
    }
    /**
     * isDataFromCache is not passed on, so the listener cannot tell a cached reply from a fresh
     * one.
     */
    @Override
    public void onResponse(Object response, boolean isDataFromCache) {
        GetCustomActionsData responseData = (GetCustomActionsData)response;
        ((Listener)listener).getCustomActionsRequestSuccess(this, responseData);
    }
    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener)listener).getCustomActionsRequestError(this, error);
    }
    @Override
    public String messageType() {
        return "getcustomactions";
    }
}
