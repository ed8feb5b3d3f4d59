/*
 * Runs a server action on a list of object ids. BaseRequest sends it as a POST to
 * "private/mobile/executeaction", with the request's own fields as the JSON body. It decodes the
 * reply into ExecuteActionData and passes it to the success callback, while errors go to the
 * failed callback.
 */
package com.solvaza.clarizen.network.actions;

import com.solvaza.clarizen.data.actions.ExecuteActionData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ExecuteActionRequest extends BaseRequest{

    public interface ExecuteActionListener extends BaseRequestListener {
        public void executeActionRequestSuccess(ExecuteActionRequest request, ExecuteActionData data);
        public void executeActionRequestFailed(ExecuteActionRequest request, ResponseError error);
    }

    /**
     * The constructor does not set action or params, so the caller assigns them before sending.
     * Gson then writes them into the body beside ids.
     */
    public String action;
    public List<String> ids;
    public Map<String,Object> params;

    public ExecuteActionRequest(ExecuteActionListener listener, List<String> ids) {
        super(listener);
        this.listener = listener;
        this.ids = ids;
    }

    //region Base request
    @Override
    public boolean isPrivate() {
        return true;
    }

    @Override
    public String messageType() {
        return "executeaction";
    }

    @Override
    public Type responseType() {
        return ExecuteActionData.class;
    }

    /**
     * The listener must implement ExecuteActionListener, because both callbacks cast to it.
     */
    @Override
    public void onResponse(Object response, boolean cached) {
        ((ExecuteActionListener)this.listener).executeActionRequestSuccess(this , (ExecuteActionData)response);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((ExecuteActionListener)this.listener).executeActionRequestFailed(this , error);
    }
    //endregion

}
