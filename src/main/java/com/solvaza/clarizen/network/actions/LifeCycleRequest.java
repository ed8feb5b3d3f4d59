/*
 * Moves the given objects to a new lifecycle state. The request is not private and names the
 * "data" service, so its path after the base URL is "data/changestate", and ids and state form the
 * JSON body. No response type is declared, so nothing is decoded and the success callback carries
 * only the request.
 */
package com.solvaza.clarizen.network.actions;

import com.solvaza.clarizen.data.metadata.enums.StateType;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;
import java.util.List;

public class LifeCycleRequest extends BaseRequest{

    public interface LifeCycleListener extends BaseRequestListener {
        public void getLifeCycleRequestSuccess(LifeCycleRequest request);
        public void getLifeCycleRequestError(LifeCycleRequest request, ResponseError error);
    }

    public List<String> ids;
    public StateType state;

    public LifeCycleRequest(LifeCycleListener listener, List<String> ids, StateType state) {
        super(listener);
        this.listener = listener;
        this.ids = ids;
        this.state = state;
    }

    //region Base request
    @Override
    public String messageType() {
        return "changestate";
    }

    @Override
    public String service() {
        return "data";
    }

    /**
     * Overrides the base default of false.
     */
    @Override
    public boolean optionsAreSupported() {
        return true;
    }

    @Override
    public Type responseType() {
        // A null type makes BaseRequest skip deserialization and pass null to onResponse, which
        // then ignores it.
        return null;
    }

    @Override
    public void onResponse(Object response, boolean cached) {
        ((LifeCycleListener)this.listener).getLifeCycleRequestSuccess(this);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((LifeCycleListener)this.listener).getLifeCycleRequestError(this, error);
    }
    //endregion
}
