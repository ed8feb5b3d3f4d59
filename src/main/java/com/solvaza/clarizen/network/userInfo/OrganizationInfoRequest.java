/*
 * Fetches organization information through the private API and hands the typed
 * OrganizationInfoResponseData to its Listener, along with whether it came from cache. The request
 * takes no parameters, so one fixed cache key covers every instance.
 */
package com.solvaza.clarizen.network.userInfo;

import com.solvaza.clarizen.data.userInfo.OrganizationInfoResponseData;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class OrganizationInfoRequest extends PrivateApiRequest {

    public OrganizationInfoRequest(Listener _listener) {
        super(_listener);
    }

    @Override
    public String messageType() {
        return "organizationinfo";
    }

    @Override
    public Type responseType() {
        return OrganizationInfoResponseData.class;
    }

    /**
     * A constant key, so every instance of this request shares a single cache entry.
     */
    @Override
    public String getCacheKey() {
        return "organizationinfo";
    }

    /**
     * isFromCache is passed through so the listener can tell a cached answer from a fresh one.
     */
    @Override
    public void onResponse(Object response, boolean isFromCache) {
        ((Listener) listener).organizationInfoRequestSuccess(this, (OrganizationInfoResponseData) response, isFromCache);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener) listener).organizationInfoRequestError(this, error);
    }

    public interface Listener extends BaseRequestListener {
        void organizationInfoRequestSuccess(OrganizationInfoRequest request, OrganizationInfoResponseData response, boolean isFromCache);

        void organizationInfoRequestError(OrganizationInfoRequest request, ResponseError error);
    }


}
