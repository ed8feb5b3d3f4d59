// Stands in for the app's server: the home screen (recent items and "my activities" tiles).
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * POST private/mobile/home → {recentItems:[{entityId, displayName, isDeleted}], myActivity:[{classApiName,
 * viewId (bare value of a SubsystemView id), title, count}]}. Recent items are kept per user by the
 * store; each tile of seed "home.activities" ({viewId, title}) counts what its view lists for the user.
 * <p>
 * POST private/mobile/saverecentitem {entityId} → {} puts the entity first in the user's recent items
 * (sent when an item is opened; the client reads no answer).
 */
public final class HomeEndpoints implements Endpoints {
    @Override
    public void register(Router r) {
        r.post(Router.P + "home", this::home);
        r.post(Router.P + "saverecentitem", this::saveRecentItem);
    }

    private JsonElement saveRecentItem(Call c) {
        String entityId = c.required("entityId");
        if (!c.store.exists(entityId)) throw ApiError.notFound(entityId);
        c.store.addRecentItem(c.userId(), entityId);
        return new JsonObject();
    }

    private JsonElement home(Call c) {
        String userId = c.userId();
        JsonArray activities = new JsonArray();
        for (JsonObject tile : Json.objects(c.store.home(), "activities")) {
            String viewId = Json.str(tile, "viewId");
            if (viewId == null || c.store.view(viewId) == null) continue;
            int count = c.store.count(ViewQueries.forView(c.store, viewId, userId));
            activities.add(Json.obj(
                    "classApiName", c.store.viewTypeName(viewId),
                    "viewId", DataStore.valueOf(viewId),
                    "title", Json.str(tile, "title", c.store.labelPlural(c.store.viewTypeName(viewId))),
                    "count", count));
        }
        return Json.obj("recentItems", Json.arr(c.store.recentItems(userId)), "myActivity", activities);
    }
}
