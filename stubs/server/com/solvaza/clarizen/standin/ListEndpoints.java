// Stands in for the app's server: module lists (getitems).
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * POST private/mobile/getitems {typeName, queryName, viewId, searchFilter?, filters?, sorting?, timeFilter?, permissions?, paging}
 * → {entities:[entity], paging:{from (next offset), limit, hasMore}}.
 * Lists the entities of the type (and its sub types). Filters and sorting come from the request, or
 * when absent from the view as the user sees it; timeFilter {fromDate, toDate} keeps items whose
 * StartDate..DueDate overlaps those days; searchFilter matches the display field. Each entity
 * carries the fields the view's mobileView headers show (plus State), and Permissions when asked.
 */
public final class ListEndpoints implements Endpoints {
    public static final int DEFAULT_PAGE_SIZE = 20;

    @Override
    public void register(Router r) {
        r.post(Router.P + "getitems", this::getItems);
    }

    private JsonElement getItems(Call c) {
        String typeName = c.required("typeName");
        if (!c.store.hasType(typeName)) throw ApiError.bad(ApiError.INVALID_TYPE, "Unknown type " + typeName);
        String userId = c.userId();
        String viewId = c.str("viewId");
        JsonObject def = null;
        if (viewId != null) {
            def = c.store.viewDefinition(viewId, userId);
            if (def == null) throw ApiError.invalidArgument("No mobile view for type " + typeName + ": view " + viewId + " does not exist");
        }

        Query q = new Query(typeName);
        JsonArray filters = c.array("filters");
        JsonArray sorting = c.array("sorting");
        ViewQueries.applyFilters(q, filters != null ? filters : ViewQueries.filtersOf(def), c.store, userId);
        ViewQueries.applySorting(q, sorting != null ? sorting : ViewQueries.sortingOf(def));
        ViewQueries.applyTimeFilter(q, c.object("timeFilter"), c.store);
        q.search(c.str("searchFilter"));
        Paging paging = Paging.of(c.json(), DEFAULT_PAGE_SIZE);
        paging.applyTo(q);
        Query.Page page = c.store.query(q);

        List<String> fields = ViewQueries.moduleFields(c.store, Json.object(def, "mobileView"), typeName);
        if (!fields.contains("State")) fields.add("State");
        String permissions = c.str("permissions");
        boolean withPermissions = permissions != null && !"None".equals(permissions);

        JsonArray entities = new JsonArray();
        for (JsonObject e : page.items) {
            JsonObject wire = c.store.project(e, fields);
            if (withPermissions) {
                wire.add("Permissions", c.store.permissions(userId, e, "ObjectAndFields".equals(permissions)));
            }
            entities.add(wire);
        }
        return Json.obj("entities", entities, "paging", paging.answer(page));
    }
}
