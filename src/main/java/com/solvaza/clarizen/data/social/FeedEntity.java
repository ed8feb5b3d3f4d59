/*
 * Holds one converted feed post or reply, filled field by field by FeedConverter. latestReplies
 * nests further FeedEntity objects, so a post carries its whole reply tree; the class is
 * Serializable.
 */
package com.solvaza.clarizen.data.social;

import com.solvaza.clarizen.GenericEntity;

import java.io.Serializable;
import java.util.List;

public class FeedEntity implements Serializable {

    public List<FeedEntity> latestReplies;
    public GenericEntity message;
    public List<GenericEntity> topics;
    public List<GenericEntity> notify;
    public List<GenericEntity> relatedEntities;
    public boolean pinned;
    public boolean likedByMe;
    public String bodyMarkup;
    public String summary;

}
