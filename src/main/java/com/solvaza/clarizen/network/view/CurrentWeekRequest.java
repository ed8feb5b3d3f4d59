/*
 * Sends a parameterless currentweek message through the private API and passes the parsed
 * CurrentWeekResponseData or the error to its Listener. Both callbacks cast the stored listener to
 * Listener, so any other listener type fails with ClassCastException.
 */
package com.solvaza.clarizen.network.view;

import com.solvaza.clarizen.data.view.CurrentWeekResponseData;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class CurrentWeekRequest extends PrivateApiRequest {

    public CurrentWeekRequest(Listener _listener) {
        super(_listener);
    }

    public interface Listener extends BaseRequestListener {
        public void currentWeekRequestSuccess(CurrentWeekRequest request, CurrentWeekResponseData response);

        public void currentWeekRequestError(CurrentWeekRequest request, ResponseError error);
    }



    @Override
    public String messageType() {
        return "currentweek";
    }

    @Override
    public Type responseType() {
        return CurrentWeekResponseData.class;
    }

    /**
     * The cache flag is dropped; the listener receives only the request and the data.
     */
    @Override
    public void onResponse(Object response, boolean isFromCache) {
        ((Listener) listener).currentWeekRequestSuccess(this, (CurrentWeekResponseData) response);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener) listener).currentWeekRequestError(this, error);
    }
}
