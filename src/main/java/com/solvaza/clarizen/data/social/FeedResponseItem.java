/*
 * Raw shape of one feed item, with nested replies and map-valued parts. Only summary is public;
 * the other fields are package-private, and FeedConverter, in the same package, reads them.
 */
package com.solvaza.clarizen.data.social;

import java.util.List;
import java.util.Map;

public class FeedResponseItem {

    List<FeedResponseItem> latestReplies;
    Map<String, Object> message;
    public String summary;
    List<Map<String, Object>> topics;
    List<Map<String, Object>> notify;
    List<Map<String, Object>> relatedEntities;
    boolean pinned;
    boolean likedByMe;
    String bodyMarkup;
}
