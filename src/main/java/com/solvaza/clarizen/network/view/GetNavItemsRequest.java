/*
 * Sends a navigationpanel message through the private API and delivers the GetNavItemsResponseData
 * or the error to its Listener.
 */
package com.solvaza.clarizen.network.view;

import com.solvaza.clarizen.data.view.GetNavItemsResponseData;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class GetNavItemsRequest extends PrivateApiRequest {
    /**
     * Defaults to true and has no setter, so only code in the same package can change it.
     */
    boolean includeCustomActions = true;

    public GetNavItemsRequest(Listener _listener) {
        super(_listener);
    }

    @Override
    public String messageType() {
        return "navigationpanel";
    }

    @Override
    public Type responseType() {
        return GetNavItemsResponseData.class;
    }

    /**
     * The response is cast to the class named by responseType(), and the cache flag is dropped.
     */
    @Override
    public void onResponse(Object response, boolean isFromCache) {
        ((Listener) listener).getNavItemsRequestSuccess(this, (GetNavItemsResponseData) response);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener) listener).getNavItemsRequestError(this, error);
    }

    public interface Listener extends BaseRequestListener {
        void getNavItemsRequestSuccess(GetNavItemsRequest request, GetNavItemsResponseData response);

        void getNavItemsRequestError(GetNavItemsRequest request, ResponseError error);
    }

}
