/*
 * Describes the "parseurl" call, marked private, with the URL held in a public field, and forwards
 * the parsed reply or error to a ParseUrlRequestListener.
 */
package com.solvaza.clarizen.network.parseUrl;

import com.solvaza.clarizen.data.parseUrl.ParseUrlResponseData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class ParseUrlRequest extends BaseRequest {
    /**
     * The constructor does not set this field, so callers must assign it after constructing the
     * request.
     */
    public String url;

    public ParseUrlRequest(ParseUrlRequestListener listener) {
        super(listener);
    }

    @Override
    public Type responseType() {
        return ParseUrlResponseData.class;
    }

    @Override
    public void onResponse(Object response, boolean isCachedResponse) {
        ((ParseUrlRequestListener)listener).parseUrlRequestSuccess(this, (ParseUrlResponseData)response);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((ParseUrlRequestListener)listener).parseUrlRequestError(this, error);
    }

    @Override
    public boolean isPrivate() {
        // Returns true unconditionally.
        return true;
    }

    @Override
    public String messageType() {
        return "parseurl";
    }

    public interface ParseUrlRequestListener extends BaseRequestListener {
        void parseUrlRequestSuccess(ParseUrlRequest request, ParseUrlResponseData response);
        void parseUrlRequestError(ParseUrlRequest request, ResponseError error);
    }
}
