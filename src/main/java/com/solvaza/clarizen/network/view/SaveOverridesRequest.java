/*
 * Sends a saveoverrides message with a view id and a definition object through the private API. No
 * response body is parsed, since responseType() returns null. The success callback carries only
 * the request, and the error callback carries the error.
 */
package com.solvaza.clarizen.network.view;

import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class SaveOverridesRequest extends PrivateApiRequest {
    String viewId;
    /**
     * Any object is accepted and stored as given, without copying.
     */
    Object definition;

    public SaveOverridesRequest(Listener _listener, String _viewId, Object _definition) {
        super(_listener);
        viewId = _viewId;
        definition = _definition;
    }

    @Override
    public String messageType() {
        return "saveoverrides";
    }

    @Override
    public Type responseType() {
        return null;
    }

    /**
     * The response argument is ignored, which matches the null response type.
     */
    @Override
    public void onResponse(Object response, boolean isFromCache) {
        ((Listener) listener).saveOverridesRequestSuccess(this);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener) listener).saveOverridesRequestError(this, error);
    }

    public interface Listener extends BaseRequestListener {
        void saveOverridesRequestSuccess(SaveOverridesRequest request);

        void saveOverridesRequestError(SaveOverridesRequest request, ResponseError error);
    }
}
