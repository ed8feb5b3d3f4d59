// Stands in for the app's server: discussion feeds (an entity's posts and a post's replies) over DiscussionMessage entities.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * A post is a DiscussionMessage without Post; a reply names its post in Post. Newest first.
 * <ul>
 * <li>POST data/entityfeedquery {entityId, fields, feedItemOptions, paging} → {items:[FeedItem], paging}:
 *   the posts whose Container is the entity, each with its newest reply in latestReplies.</li>
 * <li>POST data/repliesquery {postId, fields, feedItemOptions, paging} → {items:[FeedItem], paging}: the
 *   post's replies.</li>
 * </ul>
 * FeedItem = {message (the asked fields), latestReplies?, notify:[], relatedEntities:[], topics:[],
 * pinned:false, likedByMe (a Like of the caller on it), bodyMarkup (Body, else the escaped Text),
 * summary (with feedItemOptions "Summary", for texts over 400 characters: their start)}.
 */
public final class FeedEndpoints implements Endpoints {
    private static final int SUMMARY_AFTER = 400;

    @Override
    public void register(Router r) {
        r.post("data/entityfeedquery", this::entityFeed);
        r.post("data/repliesquery", this::replies);
    }

    private JsonElement entityFeed(Call c) {
        String entityId = c.required("entityId");
        RelationEndpoints.existing(c.store, entityId);
        Query q = new Query("DiscussionMessage").where("Container", Query.Op.IN, entityId).where("Post", Query.Op.BLANK);
        return feed(c, q, true);
    }

    private JsonElement replies(Call c) {
        String postId = c.required("postId");
        RelationEndpoints.existing(c.store, postId);
        return feed(c, new Query("DiscussionMessage").where("Post", Query.Op.IN, postId), false);
    }

    private JsonElement feed(Call c, Query q, boolean withLatestReply) {
        List<String> fields = ObjectEndpoints.checkedPaths(c.store, "DiscussionMessage", c.strings("fields"));
        Paging paging = Paging.of(c.json(), 20);
        Query.Page page = c.store.query(paging.applyTo(q.orderBy("CreatedOn", false)));
        JsonArray items = new JsonArray();
        for (JsonObject message : page.items) {
            JsonObject item = item(c, message, fields);
            if (withLatestReply) {
                Query latest = new Query("DiscussionMessage").where("Post", Query.Op.IN, Json.str(message, "id"))
                        .orderBy("CreatedOn", false).page(0, 1);
                JsonArray replies = new JsonArray();
                for (JsonObject reply : c.store.query(latest).items) replies.add(item(c, reply, fields));
                item.add("latestReplies", replies);
            }
            items.add(item);
        }
        return Json.obj("items", items, "paging", paging.answer(page));
    }

    private static JsonObject item(Call c, JsonObject message, List<String> fields) {
        String text = Json.str(message, "Text", "");
        String body = Json.str(message, "Body", escape(text));
        JsonObject item = Json.obj(
                "message", c.store.project(message, fields.isEmpty() ? null : fields),
                "notify", new JsonArray(), "relatedEntities", new JsonArray(), "topics", new JsonArray(),
                "pinned", false,
                "likedByMe", PersonalDataEndpoints.isLiking(c.store, c.userId(), Json.str(message, "id")),
                "bodyMarkup", body);
        if (c.strings("feedItemOptions").contains("Summary") && text.length() > SUMMARY_AFTER) {
            item.addProperty("summary", escape(text.substring(0, SUMMARY_AFTER)) + "...");
        }
        return item;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
