/*
 * Asks whether links have custom actions, using viewId and sourceEntityId set by the constructor.
 * The reply is parsed as LinksHaveCustomActionsData and passed to the listener's success callback,
 * and errors go to its error callback. isPrivate returns true instead of the class extending
 * PrivateApiRequest.
 */
package com.solvaza.clarizen.network.customActions;

import com.solvaza.clarizen.data.customActions.LinksHaveCustomActionsData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class LinksHaveCustomActionRequest extends BaseRequest {

    public interface LinksHaveCustomActionListener extends BaseRequestListener{
        void linksHaveCustomActionRequestSuccess(LinksHaveCustomActionRequest request, LinksHaveCustomActionsData data);
        void linksHaveCustomActionRequestError(LinksHaveCustomActionRequest request, ResponseError error);
    }

    public String viewId;
    public String sourceEntityId;
    public String linkId;

    /**
     * The listener parameter is typed to LinksHaveCustomActionListener, so the casts in onResponse
     * and onErrorResponse always succeed.
     */
    public LinksHaveCustomActionRequest(LinksHaveCustomActionListener listener, String viewId, String sourceEntityId) {
        super(listener);
        this.viewId = viewId;
        this.sourceEntityId = sourceEntityId;
    }

    @Override
    public Type responseType() {
        return LinksHaveCustomActionsData.class;
    }

    /**
     * The fromCache flag is dropped; the listener receives only the data.
     */
    @Override
    public void onResponse(Object response, boolean fromCache) {
        LinksHaveCustomActionsData data = (LinksHaveCustomActionsData)response;
        ((LinksHaveCustomActionListener)listener).linksHaveCustomActionRequestSuccess(this, data);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((LinksHaveCustomActionListener)listener).linksHaveCustomActionRequestError(this, error);
    }

    @Override
    public boolean isPrivate(){
        return true;
    }

    @Override
    public String messageType() {
        return "linkshavecustomactions";
    }
}
