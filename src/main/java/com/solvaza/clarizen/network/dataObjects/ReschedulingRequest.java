/*
 * Private-API reschedule call that reports only success or failure. The reply is parsed as a plain
 * Object and ignored, and the listener gets back just the request, whose public fields hold what
 * the caller set.
 */
package com.solvaza.clarizen.network.dataObjects;

import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class ReschedulingRequest extends BaseRequest {
    public interface ReschedulingListener extends BaseRequestListener {
        void reschedulingRequestSuccess(ReschedulingRequest request);
        void reschedulingRequestError(ReschedulingRequest request, ResponseError error);
    }
    /**
     * These fields are public and left unset by the constructor, so callers fill them in
     * themselves.
     */
    public boolean firstCall;
    public String entityId;
    public String date;
    public String durationType;
    public boolean changeStartDate;
    public boolean branchRescheduling;
    public String reschedulingType;
    public boolean ignoreUserDefinedChildren;
    public boolean stopIfNotOnlyChildrenConflicts;

    public ReschedulingRequest(ReschedulingListener listener) {
        super(listener);
    }
    @Override
    public String messageType() {
        return "reschedule";
    }
    @Override
    public Type responseType() {
        return Object.class;
    }

    /**
     * Errors go to reschedulingRequestError through onError.
     */
    @Override
    public void onError(ResponseError error) {
        ((ReschedulingListener)listener).reschedulingRequestError(this, error);
    }

    @Override
    public void onResponse(Object response, boolean isDataFromCache) {
        ((ReschedulingListener)listener).reschedulingRequestSuccess(this);
    }
    @Override
    public boolean isPrivate(){
        return true;
    }
}
