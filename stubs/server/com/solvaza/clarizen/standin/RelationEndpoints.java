// Stands in for the app's server: an entity's relations (related items, counters, writable relations).
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * <ul>
 * <li>POST private/mobile/objectrelation {objectId, relation, fields?:[{classApiName, fieldApiName}],
 *   addFieldsFromDefinition, viewId?, searchFilter?, paging?, permissions?} → {entities, paging, editable}.
 *   A relation without a link type lists the related entities (sourceFieldName = objectId); a link
 *   relation (linkTypeName) lists the link entities, each carrying the entity at the other end
 *   (the link type's possibleLinks name that field) as a reference object. Each row has the related
 *   type's display field, State and ImageUrl where the type has them, the asked fields (fields of
 *   the related type go into the reference object of a link row) and, with addFieldsFromDefinition,
 *   what the relation's moduleView in the view (viewId) shows. searchFilter matches the display
 *   value of the related entity. editable: the relation is not readOnly and the user may update
 *   the entity.</li>
 * <li>POST private/mobile/entityrelationscounters {entityId, relations:[...]} → {counters:[int]} in order.</li>
 * <li>POST private/mobile/entitywritablerelations {entityId, viewId} → {relations:[{name, isAuthorized}]}:
 *   the relations the view's relation panels show (all of the type's relations when the view has
 *   none), without read-only ones; isAuthorized as editable above.</li>
 * <li>POST private/mobile/availablefieldsandrelations {typeName} → {fields:[...], relations:[...]}: the
 *   type's visible, not hidden fields and its not hidden relations.</li>
 * </ul>
 * Unknown entities → EntityNotFound, unknown types → InvalidType, unknown relations → InvalidArgument.
 */
public final class RelationEndpoints implements Endpoints {
    public static final int DEFAULT_PAGE_SIZE = 20;

    @Override
    public void register(Router r) {
        r.post(Router.P + "objectrelation", this::objectRelation);
        r.post(Router.P + "entityrelationscounters", this::counters);
        r.post(Router.P + "entitywritablerelations", this::writableRelations);
        r.post(Router.P + "availablefieldsandrelations", this::availableFieldsAndRelations);
    }

    private JsonElement objectRelation(Call c) {
        String objectId = c.required("objectId");
        String relationName = c.required("relation");
        JsonObject source = existing(c.store, objectId);
        String type = DataStore.typeOf(objectId);
        JsonObject relation = relationOf(c.store, type, relationName);
        String relatedType = Json.str(relation, "relatedTypeName");
        String target = target(c.store, relation);
        String rowType = target == null ? relatedType : Json.str(relation, "linkTypeName");

        Query q = c.store.relationQuery(objectId, relationName);
        String search = c.str("searchFilter");
        if (search != null && !search.trim().isEmpty()) {
            String s = search.trim().toLowerCase(Locale.ROOT);
            q.filter(row -> {
                JsonObject related = target == null ? row : c.store.get(DataStore.refId(row.get(target)));
                String shown = c.store.displayValue(related);
                return shown != null && shown.toLowerCase(Locale.ROOT).contains(s);
            });
        }
        Paging paging = Paging.of(c.json(), DEFAULT_PAGE_SIZE);
        Query.Page page = c.store.query(paging.applyTo(q));

        List<String> fields = rowFields(c, relation, rowType, target);
        String permissions = c.str("permissions");
        JsonArray rows = new JsonArray();
        for (JsonObject row : page.items) {
            rows.add(ObjectEndpoints.wire(c.store, c.userId(), row, fields, permissions));
        }
        return Json.obj("entities", rows, "paging", paging.answer(page), "editable", editable(c, source, relation));
    }

    private JsonElement counters(Call c) {
        String entityId = c.required("entityId");
        existing(c.store, entityId);
        JsonArray counters = new JsonArray();
        for (String relation : c.strings("relations")) {
            counters.add(c.store.count(c.store.relationQuery(entityId, relation)));
        }
        return Json.obj("counters", counters);
    }

    private JsonElement writableRelations(Call c) {
        String entityId = c.required("entityId");
        JsonObject source = existing(c.store, entityId);
        String type = DataStore.typeOf(entityId);
        Set<String> names = new LinkedHashSet<>();
        String viewId = c.str("viewId");
        JsonObject def = viewId == null ? null : c.store.viewDefinition(viewId, c.userId());
        for (JsonObject panel : Json.objects(Json.object(def, "mobileRelationsView"), "relations")) {
            String name = Json.str(panel, "apiName");
            if (name != null && c.store.relation(type, name) != null) names.add(name);
        }
        if (names.isEmpty()) {
            for (JsonObject r : c.store.relations(type)) names.add(Json.str(r, "name"));
        }
        JsonArray relations = new JsonArray();
        for (String name : names) {
            JsonObject r = c.store.relation(type, name);
            if (Json.bool(r, "readOnly", false) || "Hidden".equals(Json.str(r, "visibility"))) continue;
            relations.add(Json.obj("name", name, "isAuthorized", editable(c, source, r)));
        }
        return Json.obj("relations", relations);
    }

    private JsonElement availableFieldsAndRelations(Call c) {
        String type = c.required("typeName");
        FieldChecks.checkType(c.store, type);
        List<String> fields = new ArrayList<>();
        for (JsonObject f : c.store.fields(type)) {
            if (Json.bool(f, "visible", true) && !"Hidden".equals(Json.str(f, "visibility"))) fields.add(Json.str(f, "name"));
        }
        List<String> relations = new ArrayList<>();
        for (JsonObject r : c.store.relations(type)) {
            if (!"Hidden".equals(Json.str(r, "visibility"))) relations.add(Json.str(r, "name"));
        }
        return Json.obj("fields", fields, "relations", relations);
    }

    // ---------------------------------------------------------------- helpers (usable by other endpoint groups)

    /** The entity the id names; InvalidType for an unknown type, EntityNotFound when missing. */
    public static JsonObject existing(DataStore store, String id) {
        FieldChecks.checkType(store, DataStore.typeOf(id) == null ? String.valueOf(id) : DataStore.typeOf(id));
        JsonObject e = store.get(id);
        if (e == null) throw ApiError.notFound(id);
        return e;
    }

    /** A relation of a type; InvalidArgument when the type has none of that name. */
    public static JsonObject relationOf(DataStore store, String type, String name) {
        JsonObject r = store.relation(type, name);
        if (r == null) throw ApiError.invalidArgument(store.label(type) + " has no relation " + name);
        return r;
    }

    /** For a link relation, the link type's field holding the related entity; null for other relations. */
    public static String target(DataStore store, JsonObject relation) {
        String link = Json.str(relation, "linkTypeName");
        if (link == null || link.isEmpty()) return null;
        return store.linkTargetField(link, Json.str(relation, "sourceFieldName"));
    }

    /** The related entity's id of a relation row (the row itself, or a link row's target). */
    public static String relatedId(DataStore store, JsonObject relation, JsonObject row) {
        String target = target(store, relation);
        return target == null ? Json.str(row, "id") : DataStore.refId(row.get(target));
    }

    /** Whether the user may change what the relation holds: not readOnly, and the user may update the entity. */
    public static boolean editable(DataStore store, String userId, JsonObject source, JsonObject relation) {
        if (Json.bool(relation, "readOnly", false)) return false;
        return Json.strings(store.permissions(userId, source, false), "objectPermissions").contains("Update");
    }

    private static boolean editable(Call c, JsonObject source, JsonObject relation) {
        return editable(c.store, c.userId(), source, relation);
    }

    private static List<String> rowFields(Call c, JsonObject relation, String rowType, String target) {
        DataStore store = c.store;
        String relatedType = Json.str(relation, "relatedTypeName");
        String prefix = target == null ? "" : target + ".";
        Set<String> out = new LinkedHashSet<>();
        if (target != null) out.add(target);
        out.add(prefix + store.displayField(relatedType));
        for (String extra : new String[]{"State", "ImageUrl"}) {
            if (store.field(relatedType, extra) != null) out.add(prefix + extra);
        }
        for (JsonElement e : orEmpty(c.array("fields"))) {
            if (!e.isJsonObject()) continue;
            String cls = Json.str(e.getAsJsonObject(), "classApiName");
            String name = Json.str(e.getAsJsonObject(), "fieldApiName");
            if (name == null) continue;
            boolean onRow = target == null || (cls != null && store.hasType(cls) && store.isA(rowType, cls));
            out.add(onRow ? name : prefix + name);
        }
        String viewId = c.str("viewId");
        if (c.bool("addFieldsFromDefinition", false) && viewId != null) {
            JsonObject def = store.viewDefinition(viewId, c.userId());
            for (JsonObject panel : Json.objects(Json.object(def, "mobileRelationsView"), "relations")) {
                if (Json.str(relation, "name").equals(Json.str(panel, "apiName"))) {
                    out.addAll(ViewQueries.moduleFields(store, Json.object(panel, "moduleView"), rowType));
                }
            }
        }
        return new ArrayList<>(out);
    }

    private static JsonArray orEmpty(JsonArray a) {
        return a == null ? new JsonArray() : a;
    }
}
