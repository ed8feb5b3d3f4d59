// Stands in for the app's server: the user's view overrides and what the filter screens ask for (predefined filters, predefined pickups, roles).
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * <ul>
 * <li>POST private/mobile/saveoverrides {viewId, definition} → {}: a definition holding "sorting"
 *   replaces the user's mobileSortingView, one holding "filters" the user's mobileFiltersView of that
 *   view; later mobileviewdefinition and getitems answers follow it. Sorting fields must be sortable
 *   fields of the view's type; filter fields must be filterable fields or relations of it, or one of
 *   its predefined filters, with a known operator. Mandatory filters of the view that the user left
 *   out are kept.</li>
 * <li>POST private/mobile/predefinedfilters {typeName, queryName?} → {items:[PredefinedFilter],
 *   fields:[filterable field], relations:[filterable relation]}: items from the seed types'
 *   "predefinedFilters" (inherited ones included).</li>
 * <li>POST private/mobile/predefinedpickups {typeName, fieldName} → {items:[{id, displayName}]}: the
 *   values of a predefined pick-list filter ("EntityType": the type's leaf types as "/Class/&lt;type&gt;").</li>
 * <li>POST private/mobile/typeroles {typeName, hasTeamPanel} → {items:[{id, displayName}]}: the
 *   special roles (seed pickups of "SpecialRole": "AnyRoleIndirect", then those whose field the type
 *   has), then the type's relations
 *   with a role label as "/ClassRelation/&lt;type&gt;#&lt;relation&gt;".</li>
 * </ul>
 * How getitems applies the predefined filters is in {@link ViewQueries}.
 */
public final class FilterEndpoints implements Endpoints {
    @Override
    public void register(Router r) {
        r.post(Router.P + "saveoverrides", this::saveOverrides);
        r.post(Router.P + "predefinedfilters", this::predefinedFilters);
        r.post(Router.P + "predefinedpickups", this::predefinedPickups);
        r.post(Router.P + "typeroles", this::typeRoles);
    }

    private JsonElement saveOverrides(Call c) {
        String viewId = c.required("viewId");
        String userId = c.userId();
        JsonObject seedDefinition = c.store.viewDefinition(viewId, null);
        if (seedDefinition == null) throw ApiError.invalidArgument("No mobile view for type: view " + viewId + " does not exist");
        String type = c.store.viewTypeName(viewId);
        JsonObject definition = c.object("definition");
        if (definition == null) throw ApiError.missingArgument("definition");
        JsonArray sorting = Json.array(definition, "sorting");
        JsonArray filters = Json.array(definition, "filters");
        if (sorting != null) {
            for (JsonObject s : Json.objects(definition, "sorting")) {
                String name = Json.str(s, "fieldApiName");
                JsonObject f = name == null ? null : c.store.field(type, name);
                if (f == null || !Json.bool(f, "sortable", true)) {
                    throw ApiError.bad(ApiError.INVALID_FIELD, "The list cannot be sorted by " + name);
                }
            }
            c.store.saveViewPart(viewId, userId, "mobileSortingView", definition);
        } else if (filters != null) {
            for (JsonObject f : Json.objects(definition, "filters")) {
                checkFilter(c.store, type, f);
            }
            List<JsonObject> kept = Json.objects(definition, "filters");
            for (JsonObject mandatory : Json.objects(Json.object(seedDefinition, "mobileFiltersView"), "filters")) {
                if (Json.bool(mandatory, "mandatory", false) && !holds(kept, Json.str(mandatory, "fieldApiName"))) {
                    filters.add(mandatory);
                }
            }
            c.store.saveViewPart(viewId, userId, "mobileFiltersView", definition);
        } else {
            throw ApiError.invalidArgument("The definition holds neither sorting nor filters");
        }
        return new JsonObject();
    }

    private static boolean holds(List<JsonObject> filters, String field) {
        for (JsonObject f : filters) {
            if (field != null && field.equals(Json.str(f, "fieldApiName"))) return true;
        }
        return false;
    }

    private static void checkFilter(DataStore store, String type, JsonObject f) {
        String name = Json.str(f, "fieldApiName");
        if (name == null) throw ApiError.missingArgument("fieldApiName");
        if (Query.Op.fromCode(Json.integer(f, "op", 0)) == null) {
            throw ApiError.bad(ApiError.INVALID_QUERY, "Unsupported filter operator " + Json.integer(f, "op", 0) + " on " + name);
        }
        if (Json.bool(f, "isPredefined", false)) {
            if (predefined(store, type, name) == null) throw ApiError.bad(ApiError.INVALID_FIELD, "No predefined filter " + name);
            return;
        }
        JsonObject field = store.field(type, name);
        JsonObject relation = store.relation(type, name);
        boolean ok = field != null ? Json.bool(field, "filterable", true) : relation != null && Json.bool(relation, "filterable", true);
        if (!ok) throw ApiError.bad(ApiError.INVALID_FIELD, "The list cannot be filtered by " + name);
    }

    /** A type's predefined filter by field name (inherited ones included), or null. */
    static JsonObject predefined(DataStore store, String type, String fieldName) {
        for (JsonObject p : predefinedFilters(store, type)) {
            if (fieldName.equals(Json.str(p, "fieldApiName"))) return p;
        }
        return null;
    }

    /** The seed "predefinedFilters" of a type and of the types above it. */
    static List<JsonObject> predefinedFilters(DataStore store, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (String t = type; t != null && store.hasType(t); t = store.parentOf(t)) {
            out.addAll(0, Json.objects(store.type(t), "predefinedFilters"));
        }
        return out;
    }

    private JsonElement predefinedFilters(Call c) {
        String type = c.required("typeName");
        if (!c.store.hasType(type)) throw ApiError.bad(ApiError.INVALID_TYPE, "Unknown type " + type);
        String queryName = c.str("queryName");
        JsonArray items = new JsonArray();
        for (JsonObject p : predefinedFilters(c.store, type)) {
            JsonObject item = Json.obj("classApiName", type, "fieldApiName", Json.str(p, "fieldApiName"),
                    "predefinedDisplay", Json.str(p, "predefinedDisplay"), "_PresentationType", Json.str(p, "_PresentationType"),
                    "mandatory", false, "readOnlyFilter", false, "queryName", queryName, "alias", Json.str(p, "fieldApiName"));
            items.add(item);
        }
        List<String> fields = new ArrayList<>();
        for (JsonObject f : c.store.fields(type)) {
            if (Json.bool(f, "filterable", true) && !"Hidden".equals(Json.str(f, "visibility"))) fields.add(Json.str(f, "name"));
        }
        List<String> relations = new ArrayList<>();
        for (JsonObject r : c.store.relations(type)) {
            if (Json.bool(r, "filterable", true) && !"Hidden".equals(Json.str(r, "visibility"))) relations.add(Json.str(r, "name"));
        }
        return Json.obj("items", items, "fields", fields, "relations", relations);
    }

    private JsonElement predefinedPickups(Call c) {
        String type = c.required("typeName");
        String fieldName = c.required("fieldName");
        if (!c.store.hasType(type) || predefined(c.store, type, fieldName) == null) {
            throw ApiError.bad(ApiError.INVALID_FIELD, "No predefined filter " + fieldName + " on " + type);
        }
        JsonArray items = new JsonArray();
        if (ViewQueries.ENTITY_TYPE.equals(fieldName)) {
            for (String leaf : c.store.leafTypes(type)) {
                items.add(Json.obj("id", DataStore.idOf("Class", leaf), "displayName", c.store.label(leaf)));
            }
        }
        return Json.obj("items", items);
    }

    private JsonElement typeRoles(Call c) {
        String type = c.required("typeName");
        if (!c.store.hasType(type)) throw ApiError.bad(ApiError.INVALID_TYPE, "Unknown type " + type);
        JsonArray items = new JsonArray();
        for (JsonObject role : c.store.pickups(ViewQueries.SPECIAL_ROLE)) {
            String value = Json.str(role, "value");
            if (ViewQueries.ANY_ROLE.equals(value) || c.store.field(type, value) != null) items.add(Json.obj("id", value, "displayName", Json.str(role, "description")));
        }
        for (JsonObject r : c.store.relations(type)) {
            String roleLabel = Json.str(r, "roleLabel");
            if (roleLabel != null && !roleLabel.isEmpty()) {
                items.add(Json.obj("id", DataStore.idOf("ClassRelation", type + "#" + Json.str(r, "name")), "displayName", roleLabel));
            }
        }
        return Json.obj("items", items);
    }
}
