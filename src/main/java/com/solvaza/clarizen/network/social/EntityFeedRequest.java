/*
 * Feed query sent with the entityfeedquery message type; the caller sets entityId after
 * construction.
 */
package com.solvaza.clarizen.network.social;

public class EntityFeedRequest extends BaseFeedRequest {

    public String entityId;

    public EntityFeedRequest(BaseFeedListener listener) {
        super(listener);
    }

    @Override
    public String messageType() {
        return "entityfeedquery";
    }
}
