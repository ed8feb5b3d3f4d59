/*
 * Shared base for feed queries sent to the data service: it fixes the service name and the
 * response type, and turns results into listener callbacks. The subclasses shown here add only a
 * message type and, for some, an id field. A successful response is cast to FeedResponseData, its
 * entities are converted, and they are passed to the listener with the server's paging and the
 * cache flag.
 */
package com.solvaza.clarizen.network.social;

import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.data.social.FeedEntity;
import com.solvaza.clarizen.data.social.FeedResponseData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseFeedRequest extends BaseRequest {
    /**
     * Holds two entries added by the constructor; the list is public and mutable, so callers can
     * append or clear options for each request.
     */
    public List<String> feedItemOptions = new ArrayList<>();
    public List<String> fields;
    public Paging paging;

    public BaseFeedRequest(BaseRequestListener _listener) {
        super(_listener);
        feedItemOptions.add("BodyMarkup");
        feedItemOptions.add("Summary");
    }


    @Override
    public String service() {
        return "data";
    }

    @Override
    public Type responseType() {
        return FeedResponseData.class;
    }


    @Override
    public void onResponse(Object response, boolean isFromCache) {

        // The cast matches the class returned by responseType(). The listener must implement
        // BaseFeedListener even though the constructor accepts any BaseRequestListener, otherwise
        // this cast throws ClassCastException.
        FeedResponseData result = (FeedResponseData) response;
        ((BaseFeedListener) listener).feedRequestSuccess(this, result.convertEntities(), result.paging, isFromCache);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((BaseFeedListener) listener).feedRequestError(this, error);

    }

    public interface BaseFeedListener extends BaseRequestListener {
        void feedRequestError(BaseFeedRequest request, ResponseError error);

        void feedRequestSuccess(BaseFeedRequest request, List<FeedEntity> response, Paging paging, boolean isFromCache);
    }
}
