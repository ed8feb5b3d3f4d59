/*
 * Feed query sent as repliesquery; the caller sets postId after construction, and the listener
 * must be a BaseFeedListener.
 */
package com.solvaza.clarizen.network.social;

import com.solvaza.clarizen.network.base.BaseRequestListener;

public class PostRepliesRequest extends BaseFeedRequest {
    public String postId;

    public PostRepliesRequest(BaseRequestListener _listener) {
        super(_listener);
    }

    @Override
    public String messageType() {
        return "repliesquery";
    }

}
