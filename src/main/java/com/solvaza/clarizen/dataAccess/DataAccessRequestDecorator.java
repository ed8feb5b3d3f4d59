/*
 * Wraps a request so the network layer builds it exactly as the wrapped one would, forwarding
 * method, service, URL, headers, body and ETag queries. On a reply it stores the result through
 * DataAccess.storeData and then hands it to the wrapped request, passing syncMode as the second
 * argument. Errors pass through unchanged. DataAccess creates it with a null listener and sets
 * syncMode when the send only refreshes data already delivered from the cache.
 */
package com.solvaza.clarizen.dataAccess;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;
import java.util.HashMap;

public class DataAccessRequestDecorator extends BaseRequest {

    /**
     * The wrapped request; it receives every outcome and supplies the cache key used when storing.
     */
    private BaseRequest request;

    /**
     * Passed as the wrapped request's second onSuccess argument; set to true when DataAccess
     * already delivered cached data for it.
     */
    public boolean syncMode;

    /**
     * delegate goes to BaseRequest; DataAccess passes null, and results reach the caller through
     * the wrapped request instead.
     */
    public DataAccessRequestDecorator(BaseRequestListener delegate, BaseRequest request) {
        super(delegate);
        this.request = request;
    }

    @Override
    public String messageType() {
        return this.request.messageType();
    }

    @Override
    public Type responseType() {
        return this.request.responseType();
    }

    @Override
    public int getMethod() {
        return this.request.getMethod();
    }

    @Override
    public String getMethodStr() {
        return this.request.getMethodStr();
    }

    @Override
    public String service() {
        return this.request.service();
    }

    @Override
    public boolean isPrivate() {
        return this.request.isPrivate();
    }

    @Override
    public String getETagKey() {
        return this.request.getETagKey();
    }

    @Override
    public String getETagVersion() {
        return this.request.getETagVersion();
    }

    @Override
    public String addMessagePathToUrl(String url) {
        return this.request.addMessagePathToUrl(url);
    }

    @Override
    public void addHeadersToMap(HashMap<String, String> headerMap) {
        this.request.addHeadersToMap(headerMap);
    }

    @Override
    public String getUrlParams() {
        return this.request.getUrlParams();
    }

    @Override
    public String addParamsToUrl(String url) {
        return this.request.addParamsToUrl(url);
    }

    @Override
    public String getBody() {
        return this.request.getBody();
    }

    @Override
    public void onSuccess(byte[] response, boolean cached) {
        // Storing comes before delivery, so the cache and its time are updated even if the handler
        // throws. cached is dropped and syncMode passed instead.
        APP.dataAccess().storeData(response, request);
        request.onSuccess(response, syncMode);
    }

    @Override
    public void onError(ResponseError error) {
        // Errors are forwarded without touching the cache, so earlier cached data stays in place.
        request.onError(error);
    }
}
