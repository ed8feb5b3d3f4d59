// Stands in for the app's server: the client's paging object {from, limit, hasMore}.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonObject;

/**
 * Paging as the client sends and expects it. The client sends back the paging object it last
 * received, so the answer carries {@code from} = offset of the NEXT page (request from + items
 * returned), {@code limit} = page size, {@code hasMore}.
 */
public final class Paging {
    public final int from;
    public final int limit;

    public Paging(int from, int limit) {
        this.from = Math.max(0, from);
        this.limit = limit;
    }

    /** Reads {@code paging} of a request body; absent → from 0 with the given default limit. */
    public static Paging of(JsonObject body, int defaultLimit) {
        JsonObject p = Json.object(body, "paging");
        if (p == null) return new Paging(0, defaultLimit);
        int limit = Json.integer(p, "limit", defaultLimit);
        return new Paging(Json.integer(p, "from", 0), limit <= 0 ? defaultLimit : limit);
    }

    /** The paging object of an answer that returned {@code returned} items. */
    public JsonObject answer(int returned, boolean hasMore) {
        return Json.obj("from", from + returned, "limit", limit, "hasMore", hasMore);
    }

    /** Paging answer for a query page. */
    public JsonObject answer(Query.Page page) {
        return answer(page.items.size(), page.hasMore);
    }

    /** Applies this paging to a query. */
    public Query applyTo(Query q) {
        return q.page(from, limit);
    }
}
