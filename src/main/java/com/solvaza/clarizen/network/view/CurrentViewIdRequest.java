/*
 * Sends a currentviewid message for a type name and a view type through the private API. It
 * reports the CurrentViewIdResponseData or the error to its Listener. typeName is public, so a
 * listener handling several of these requests can read it from the request it gets back.
 */
package com.solvaza.clarizen.network.view;

import com.solvaza.clarizen.data.view.CurrentViewIdResponseData;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class CurrentViewIdRequest extends PrivateApiRequest {

    public String typeName;
    /**
     * Private and set only in the constructor; it is not exposed to the listener.
     */
    private String viewType;


    public CurrentViewIdRequest(Listener _listener, String _typeName, String _viewType) {
        super(_listener);
        typeName = _typeName;
        viewType = _viewType;
    }

    public interface Listener extends BaseRequestListener {
        public void currentViewIdRequestSuccess(CurrentViewIdRequest request, CurrentViewIdResponseData response);

        public void currentViewIdRequestError(CurrentViewIdRequest request, ResponseError error);
    }


    @Override
    public String messageType() {
        return "currentviewid";
    }

    @Override
    public Type responseType() {
        return CurrentViewIdResponseData.class;
    }

    /**
     * isFromCache is not forwarded; the listener gets only the request and the data.
     */
    @Override
    public void onResponse(Object response, boolean isFromCache) {
        ((Listener) listener).currentViewIdRequestSuccess(this, (CurrentViewIdResponseData) response);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener) listener).currentViewIdRequestError(this, error);
    }
}
