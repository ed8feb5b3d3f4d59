/*
 * Feed query sent as newsfeedquery that adds nothing else to BaseFeedRequest; the listener passed
 * in must still be a BaseFeedListener.
 */
package com.solvaza.clarizen.network.social;

import com.solvaza.clarizen.network.base.BaseRequestListener;

public class NewsFeedRequest extends BaseFeedRequest {

    public NewsFeedRequest(BaseRequestListener _listener) {
        super(_listener);
    }

    @Override
    public String messageType() {
        return "newsfeedquery";
    }
}
