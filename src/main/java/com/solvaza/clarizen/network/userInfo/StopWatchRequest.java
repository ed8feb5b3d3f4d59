/*
 * Queries the stopwatch message through the private API for one action, chosen by the caller from
 * the two constants. It passes the StopWatchResponseData or the error to its Listener. The success
 * callback drops the isFromCache flag.
 */
package com.solvaza.clarizen.network.userInfo;

import com.solvaza.clarizen.data.userInfo.StopWatchResponseData;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class StopWatchRequest extends PrivateApiRequest {
    /**
     * Action values for the constructor; they are public static but not final, so any code can
     * reassign them.
     */
    public static String STOPWATCH_ACTION_CURRENT_ID = "CurrentId";
    public static String STOPWATCH_ACTION_TIME_ENTRIES = "TimeEntries";

    /**
     * Set once in the constructor; it is the only value that differs between instances.
     */
    String action;

    public StopWatchRequest(Listener _listener, String _action) {
        super(_listener);
        action = _action;
    }

    @Override
    public String messageType() {
        return "stopwatch";
    }

    @Override
    public Type responseType() {
        return StopWatchResponseData.class;
    }

    @Override
    public void onResponse(Object response, boolean isFromCache) {
        ((Listener) listener).stopWatchRequestSuccess(this, (StopWatchResponseData) response);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener) listener).stopWatchRequestError(this, error);
    }

    public interface Listener extends BaseRequestListener {
        void stopWatchRequestSuccess(StopWatchRequest request, StopWatchResponseData response);
        void stopWatchRequestError(StopWatchRequest request, ResponseError error);
    }


}
