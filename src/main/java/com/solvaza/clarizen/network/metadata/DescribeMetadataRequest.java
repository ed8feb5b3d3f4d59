/*
 * Describes the metadata service's "describemetadata" call and forwards the parsed reply or error
 * to a Listener. It extends BaseRequest directly rather than PrivateApiRequest, so it sets its own
 * service name, HTTP method and URL parameters. Because those parameters are fixed, the message
 * type alone serves as its cache key.
 */
package com.solvaza.clarizen.network.metadata;

import com.solvaza.clarizen.data.metadata.describeMetadata.DescribeMetadataResponseData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class DescribeMetadataRequest extends BaseRequest {

    public DescribeMetadataRequest(Listener listener) {
        super(listener);
    }

    @Override
    public String service() {
        return "metadata";
    }

    @Override
    public Type responseType() {
        // onResponse casts the parsed object to this class, so the two must stay in step.
        return DescribeMetadataResponseData.class;
    }

    @Override
    public void onResponse(Object response, boolean isCachedResponse) {
        ((Listener)listener).describeMetadataSuccess(this, (DescribeMetadataResponseData)response);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener)listener).describeMetadataError(this, error);
    }

    @Override
    public String getCacheKey() {
        return messageType();
    }

    @Override
    public int getMethod() {
        // GET
        return 0;
    }

    @Override
    public String getUrlParams() {
        // One fixed Flags parameter with three comma-separated values; it never changes per
        // instance, which is why getCacheKey can ignore it.
        return "Flags=Fields,Relations,MobileExtendedInfo";
    }

    @Override
    public String messageType() {
        return "describemetadata";
    }

    public interface Listener extends BaseRequestListener {
        void describeMetadataSuccess(DescribeMetadataRequest request, DescribeMetadataResponseData response);
        void describeMetadataError(DescribeMetadataRequest request, ResponseError error);
    }
}
