/*
 * Holds one page of raw feed items with its paging data, and converts those items into FeedEntity
 * objects through FeedConverter.
 */
package com.solvaza.clarizen.data.social;

import com.solvaza.clarizen.data.query.Paging;

import java.util.List;

public class FeedResponseData {

    public List<FeedResponseItem> items;
    public Paging paging;

    public List<FeedEntity> convertEntities()
    {
        return FeedConverter.convertEntities(items);

    }
}
