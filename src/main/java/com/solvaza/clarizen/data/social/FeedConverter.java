/*
 * Turns raw feed response items into FeedEntity objects. Plain fields are copied, and each
 * map-shaped part (message, notify, related entities, topics) is wrapped in a GenericEntity.
 * Replies are converted by calling the same method on each item's latestReplies, so a reply tree
 * of any depth comes out as nested FeedEntity lists in the original order.
 */
package com.solvaza.clarizen.data.social;

import com.solvaza.clarizen.GenericEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedConverter
{
    /**
     * Returns a new list with the same size and order as items. items must not be null, and an
     * empty list gives an empty result.
     */
    public static List<FeedEntity> convertEntities(List<FeedResponseItem> items)
    {
        List<FeedEntity>  feedEntities = new ArrayList<FeedEntity>();
        int length = items.size();
        for (int i =0; i < length; i++)
        {
            FeedResponseItem feedResponseItem = items.get(i);
            FeedEntity feedEntity = new FeedEntity();
            feedEntity.likedByMe = feedResponseItem.likedByMe;
            feedEntity.message = new GenericEntity(feedResponseItem.message);
            feedEntity.bodyMarkup = feedResponseItem.bodyMarkup;
            // A null latestReplies stays null on the entity rather than becoming an empty list.
            if(feedResponseItem.latestReplies != null)
                feedEntity.latestReplies = convertEntities(feedResponseItem.latestReplies);
            List<GenericEntity> notify = new ArrayList<GenericEntity>();
            // Unlike latestReplies, notify, relatedEntities and topics are iterated directly with
            // no null check, so each item must carry all three lists.
            for (Map<String, Object> notifyItem : feedResponseItem.notify)
            {
                notify.add(new GenericEntity (notifyItem));
            }
            feedEntity.notify = notify;
            List<GenericEntity> relatedEntities = new ArrayList<GenericEntity>();
            for (Map<String, Object> relatedEntitiesItem : feedResponseItem.relatedEntities)
            {
                relatedEntities.add(new GenericEntity(relatedEntitiesItem));
            }
            feedEntity.relatedEntities = relatedEntities;
            List<GenericEntity> topics = new ArrayList<GenericEntity>();
            for (Map<String, Object> topicsItem : feedResponseItem.topics)
            {
                topics.add(new GenericEntity(topicsItem));
            }

            feedEntity.topics =  topics;
            feedEntity.pinned = feedResponseItem.pinned;
            feedEntity.summary = feedResponseItem.summary;
            feedEntities.add(feedEntity);
        }
        return feedEntities;
    }
}
