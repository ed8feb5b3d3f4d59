/*
 * Builds the parameterless "describeentitylifecycle" request and hands the result or error to a
 * Listener through casts of the inherited listener field. Unlike most requests here, it supplies
 * both a cache key and a static-time value, so its reply can be reused across instances.
 */
package com.solvaza.clarizen.network.metadata;

import com.solvaza.clarizen.data.metadata.describeEntityLifeCycle.DescribeEntityLifeCycleResponseData;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class DescribeEntityLifeCycleRequest extends PrivateApiRequest {
    public DescribeEntityLifeCycleRequest(Listener listener) {
        super(listener);
    }

    @Override
    public Type responseType() {
        return DescribeEntityLifeCycleResponseData.class;
    }

    @Override
    public void onResponse(Object response, boolean isCachedResponse) {
        ((Listener)listener).describeEntityLifeCycleSuccess(this, (DescribeEntityLifeCycleResponseData)response);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener)listener).describeEntityLifeCycleError(this, error);
    }

    @Override
    public String getCacheKey() {
        // With no parameters to vary, the message type alone is the key, so every instance of this
        // request shares the same key.
        return messageType();
    }

    @Override
    public String messageType() {
        return "describeentitylifecycle";
    }

    @Override
    public int responseIsStaticForTime() {
        // Integer.MAX_VALUE is the largest value an int can hold, so no other request can report a
        // longer static time than this one.
        return Integer.MAX_VALUE;
    }

    public interface Listener extends BaseRequestListener {
        void describeEntityLifeCycleSuccess(DescribeEntityLifeCycleRequest request, DescribeEntityLifeCycleResponseData response);
        void describeEntityLifeCycleError(DescribeEntityLifeCycleRequest request, ResponseError error);
    }
}
