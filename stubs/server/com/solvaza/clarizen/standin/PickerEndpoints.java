// Stands in for the app's server: items to choose from in pickers and reference filters.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST private/mobile/getautocompleteitems {typeName, queryName?, relation?, sourceId?, searchFilter?,
 * existingIds?, excludeExisting, allowedLeafClasses?, paging} → {entities, assignedEntities, paging}
 * (lists never null).
 * <ul>
 * <li>entities: the type's entities (and its sub types', limited to allowedLeafClasses when given),
 *   narrowed by the named query (queryName) and searchFilter (display value), ordered by display
 *   value, paged. With excludeExisting the existingIds are left out. Each carries its display
 *   field, State, TrackStatus, ImageUrl and what the client builds its path from.</li>
 * <li>assignedEntities (with relation and sourceId): what the source's relation holds now, as
 *   {relatedEntityId, displayName, linkId? (link relations)}.</li>
 * </ul>
 * Named queries: register more with {@link #registerQuery}; an unknown name → InvalidArgument.
 * Built in: "Subsystem" (all), "TaskParents" (work items not completed or cancelled), "TopMost"
 * (projects), "AvailableWIForAddTimesheet" (work items not completed or cancelled that the user
 * manages or is a resource of), "AvailableWIForTimesheet" (work items not completed or cancelled),
 * "Timesheets" (users whose timesheets the user may see: a super user all, others themselves and
 * their direct reports).
 */
public final class PickerEndpoints implements Endpoints {
    public static final int DEFAULT_PAGE_SIZE = 20;

    /** Narrows the picker's query for a named query (queryName). */
    public interface NamedQuery {
        void narrow(Call call, Query query);
    }

    private static final Map<String, NamedQuery> QUERIES = new ConcurrentHashMap<>();

    /** Adds (or replaces) a named query. */
    public static void registerQuery(String queryName, NamedQuery query) {
        QUERIES.put(queryName, query);
    }

    static {
        registerQuery("Subsystem", (c, q) -> { });
        registerQuery("TaskParents", (c, q) -> open(q));
        registerQuery("TopMost", (c, q) -> q.filter(e -> c.store.isA(DataStore.typeOf(Json.str(e, "id")), "Project")));
        registerQuery("AvailableWIForTimesheet", (c, q) -> open(q));
        registerQuery("AvailableWIForAddTimesheet", (c, q) -> {
            open(q);
            Set<String> mine = new HashSet<>();
            for (JsonObject link : c.store.query(new Query("ResourceLink").where("Resource", Query.Op.IN, "/User/" + c.userId())).items) {
                mine.add(DataStore.refId(link.get("WorkItem")));
            }
            q.filter(e -> mine.contains(Json.str(e, "id")) || ("/User/" + c.userId()).equals(DataStore.refId(e.get("Manager"))));
        });
        registerQuery("Timesheets", (c, q) -> {
            if (Json.bool(c.user(), "superUser", false)) return;
            String me = "/User/" + c.userId();
            q.filter(e -> me.equals(Json.str(e, "id")) || me.equals(DataStore.refId(e.get("DirectManager"))));
        });
    }

    private static void open(Query q) {
        q.where("State", Query.Op.NOT_IN, "/State/Completed", "/State/Cancelled");
    }

    @Override
    public void register(Router r) {
        r.post(Router.P + "getautocompleteitems", this::items);
    }

    private JsonElement items(Call c) {
        String type = c.required("typeName");
        FieldChecks.checkType(c.store, type);
        Query q = new Query(type);
        List<String> allowed = c.strings("allowedLeafClasses");
        if (!allowed.isEmpty()) {
            q.filter(e -> {
                String t = DataStore.typeOf(Json.str(e, "id"));
                for (String a : allowed) if (c.store.isA(t, a)) return true;
                return false;
            });
        }
        String queryName = c.str("queryName");
        if (queryName != null && !queryName.isEmpty()) {
            NamedQuery named = QUERIES.get(queryName);
            if (named == null) throw ApiError.invalidArgument("Unknown query " + queryName + " for " + type);
            named.narrow(c, q);
        }
        if (c.bool("excludeExisting", false)) {
            Set<String> existing = new HashSet<>(c.strings("existingIds"));
            q.filter(e -> !existing.contains(Json.str(e, "id")));
        }
        q.search(c.str("searchFilter"));
        q.orderBy(c.store.displayField(type), true);
        Paging paging = Paging.of(c.json(), DEFAULT_PAGE_SIZE);
        Query.Page page = c.store.query(paging.applyTo(q));

        List<String> fields = rowFields(c.store, type);
        JsonArray entities = new JsonArray();
        for (JsonObject e : page.items) entities.add(c.store.project(e, fields));
        return Json.obj("entities", entities, "assignedEntities", assigned(c), "paging", paging.answer(page));
    }

    private static JsonArray assigned(Call c) {
        JsonArray out = new JsonArray();
        String relationName = c.str("relation");
        String sourceId = c.str("sourceId");
        if (relationName == null || relationName.isEmpty() || sourceId == null || sourceId.isEmpty()) return out;
        RelationEndpoints.existing(c.store, sourceId);
        JsonObject relation = RelationEndpoints.relationOf(c.store, DataStore.typeOf(sourceId), relationName);
        boolean link = RelationEndpoints.target(c.store, relation) != null;
        for (JsonObject row : c.store.query(c.store.relationQuery(sourceId, relationName)).items) {
            String related = RelationEndpoints.relatedId(c.store, relation, row);
            String shown = c.store.displayValue(c.store.get(related));
            out.add(Json.obj("relatedEntityId", related, "displayName", shown == null ? "" : shown,
                    "linkId", link ? Json.str(row, "id") : null));
        }
        return out;
    }

    /** What a picker row shows: display field, State, TrackStatus, picture and the path parts (fields the type lacks are skipped). */
    private static List<String> rowFields(DataStore store, String type) {
        JsonObject view = Json.obj(
                "primaryField", Json.obj("fieldApiName", store.displayField(type)),
                "iconField", Json.obj("fieldApiName", "ObjectImage"),
                "bottomPrimaryField", Json.obj("fieldApiName", "ObjectPath"));
        List<String> fields = new ArrayList<>(ViewQueries.moduleFields(store, view, type));
        fields.add("State");
        fields.add("TrackStatus");
        return fields;
    }
}
