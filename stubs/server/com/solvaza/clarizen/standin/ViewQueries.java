// Stands in for the app's server: turns the client's view pieces (filters, sorting, headers) into store queries and field lists.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers shared by list-like endpoints (getitems, home counts, and later relation and search lists).
 * <ul>
 * <li>{@link #applyFilters}: MobileFieldFilter list → {@link Query} conditions. Values:
 * {@code {"data":s}}, {@code {"from":a,"to":b}}, {@code {"collection":[{"data":id}]}},
 * {@code {"shortcutType":s}} (Me, MyManager, MyDirectReports; Today, ThisWeek, NextWeek, ThisMonth,
 * NextMonth). Filters without a value are inactive (except Blank/NonBlank).</li>
 * <li>{@link #applySorting}: MobileSortInfo list → sort keys.</li>
 * <li>{@link #moduleFields}: the fields a ModuleViewDefinition's headers show.</li>
 * </ul>
 */
public final class ViewQueries {
    /** First day of a week for the ThisWeek/NextWeek shortcuts. */
    public static final DayOfWeek WEEK_START = DayOfWeek.MONDAY;

    private ViewQueries() {
    }

    /** A query over a view's type with the filters and sorting of the view as the user sees it. */
    public static Query forView(DataStore store, String viewId, String userId) {
        JsonObject def = store.viewDefinition(viewId, userId);
        if (def == null) throw ApiError.invalidArgument("Unknown view " + viewId);
        Query q = new Query(store.viewTypeName(viewId));
        applyFilters(q, filtersOf(def), store, userId);
        applySorting(q, sortingOf(def));
        return q;
    }

    /** mobileFiltersView.filters of a view definition, or null. */
    public static JsonArray filtersOf(JsonObject definition) {
        return Json.array(Json.object(definition, "mobileFiltersView"), "filters");
    }

    /** mobileSortingView.sorting of a view definition, or null. */
    public static JsonArray sortingOf(JsonObject definition) {
        return Json.array(Json.object(definition, "mobileSortingView"), "sorting");
    }

    /** Adds the active filters of a MobileFieldFilter list to a query. */
    public static void applyFilters(Query q, JsonArray filters, DataStore store, String userId) {
        if (filters == null) return;
        for (JsonElement fe : filters) {
            if (!fe.isJsonObject()) continue;
            JsonObject f = fe.getAsJsonObject();
            String field = Json.str(f, "fieldApiName");
            Query.Op op = Query.Op.fromCode(Json.integer(f, "op", 0));
            if (field == null || op == null) throw ApiError.bad(ApiError.INVALID_QUERY, "Unsupported filter " + Json.write(f));
            if ("List".equals(Json.str(f, "_PresentationType"))) {
                // relation filters need the relation endpoints' data
                throw ApiError.bad(ApiError.INVALID_QUERY, "Filtering on relation " + field + " is not supported");
            }
            JsonElement value = f.get("value");
            if (op == Query.Op.BLANK || op == Query.Op.NOT_BLANK) {
                q.where(field, op);
                continue;
            }
            if (Json.isNull(value)) continue; // inactive filter
            q.where(condition(field, op, value, store, userId));
        }
    }

    private static Query.Condition condition(String field, Query.Op op, JsonElement value, DataStore store, String userId) {
        if (!value.isJsonObject()) {
            return new Query.Condition(field, op, list(value.getAsString()), null, null);
        }
        JsonObject v = value.getAsJsonObject();
        String shortcut = Json.str(v, "shortcutType");
        if (shortcut != null && !"Custom".equals(shortcut)) {
            return shortcutCondition(field, op, shortcut, store, userId);
        }
        JsonArray collection = Json.array(v, "collection");
        if (collection != null) {
            List<String> values = new ArrayList<>();
            for (JsonElement item : collection) {
                if (item.isJsonObject()) {
                    String d = Json.str(item.getAsJsonObject(), "data");
                    if (d != null) values.add(d);
                } else if (item.isJsonPrimitive()) {
                    values.add(item.getAsString());
                }
            }
            return new Query.Condition(field, op, values, null, null);
        }
        if (v.has("from") || v.has("to")) {
            Query.Op rangeOp = (op == Query.Op.NOT_BETWEEN || op == Query.Op.NOT_EQUALS || op == Query.Op.NOT_IN)
                    ? Query.Op.NOT_BETWEEN : Query.Op.BETWEEN;
            return new Query.Condition(field, rangeOp, null, Json.str(v, "from"), Json.str(v, "to"));
        }
        String data = Json.str(v, "data");
        return new Query.Condition(field, op, list(data), null, null);
    }

    private static Query.Condition shortcutCondition(String field, Query.Op op, String shortcut, DataStore store, String userId) {
        boolean negate = op == Query.Op.NOT_IN || op == Query.Op.NOT_EQUALS || op == Query.Op.NOT_BETWEEN;
        LocalDate today = LocalDate.now();
        LocalDate from;
        LocalDate to;
        switch (shortcut) {
            case "Me":
                return new Query.Condition(field, negate ? Query.Op.NOT_IN : Query.Op.IN, list("/User/" + userId), null, null);
            case "MyManager": {
                JsonObject me = store.get("/User/" + userId);
                String manager = me == null ? null : DataStore.refId(me.get("DirectManager"));
                return new Query.Condition(field, negate ? Query.Op.NOT_IN : Query.Op.IN, list(manager), null, null);
            }
            case "MyDirectReports": {
                List<String> ids = new ArrayList<>();
                for (JsonObject u : store.query(new Query("User").where("DirectManager", Query.Op.IN, "/User/" + userId)).items) {
                    ids.add(Json.str(u, "id"));
                }
                return new Query.Condition(field, negate ? Query.Op.NOT_IN : Query.Op.IN, ids, null, null);
            }
            case "Today":
                from = today;
                to = today;
                break;
            case "ThisWeek":
                from = today.with(TemporalAdjusters.previousOrSame(WEEK_START));
                to = from.plusDays(6);
                break;
            case "NextWeek":
                from = today.with(TemporalAdjusters.previousOrSame(WEEK_START)).plusWeeks(1);
                to = from.plusDays(6);
                break;
            case "ThisMonth":
                from = today.withDayOfMonth(1);
                to = today.with(TemporalAdjusters.lastDayOfMonth());
                break;
            case "NextMonth":
                from = today.plusMonths(1).withDayOfMonth(1);
                to = from.with(TemporalAdjusters.lastDayOfMonth());
                break;
            default:
                throw ApiError.bad(ApiError.INVALID_QUERY, "Unsupported filter shortcut " + shortcut);
        }
        return new Query.Condition(field, negate ? Query.Op.NOT_BETWEEN : Query.Op.BETWEEN, null, from.toString(), to.toString());
    }

    private static List<String> list(String s) {
        List<String> l = new ArrayList<>();
        if (s != null) l.add(s);
        return l;
    }

    /** Adds MobileSortInfo entries ({fieldApiName, direction}) as sort keys. */
    public static void applySorting(Query q, JsonArray sorting) {
        if (sorting == null) return;
        for (JsonElement se : sorting) {
            if (!se.isJsonObject()) continue;
            JsonObject s = se.getAsJsonObject();
            String field = Json.str(s, "fieldApiName");
            if (field == null) continue;
            q.orderBy(field, !"Descending".equals(Json.str(s, "direction")));
        }
    }

    /**
     * The fields to send for rows shown with a ModuleViewDefinition (primaryField, iconField,
     * detailField, bottomPrimaryField, bottomDetailField). References come with their display
     * field (and State/ImageUrl for users), headers with relatedFieldApiName read through that
     * reference, "ObjectPath" asks for what the client builds the path from, "ObjectImage" and
     * round images ask for ImageUrl. Relation headers and client-only ("Dummy") headers ask for nothing.
     */
    public static List<String> moduleFields(DataStore store, JsonObject moduleView, String type) {
        Set<String> out = new LinkedHashSet<>();
        if (moduleView == null) return new ArrayList<>(out);
        for (String slot : new String[]{"primaryField", "iconField", "detailField", "bottomPrimaryField", "bottomDetailField"}) {
            JsonObject h = Json.object(moduleView, slot);
            if (h != null) addHeaderFields(store, h, type, out);
        }
        return new ArrayList<>(out);
    }

    /** The fields one MobileHeader needs (see {@link #moduleFields}). */
    public static void addHeaderFields(DataStore store, JsonObject header, String type, Set<String> out) {
        String name = Json.str(header, "fieldApiName");
        if (name == null || Json.bool(header, "isDummy", false) || Json.bool(header, "_IsRelation", false)
                || "Dummy".equals(Json.str(header, "classApiName"))) {
            return;
        }
        String related = Json.str(header, "relatedFieldApiName");
        String prefix = related == null ? "" : related + ".";
        String baseType = type;
        if (related != null) {
            JsonObject rf = store.field(type, related);
            List<String> refs = rf == null ? new ArrayList<>() : Json.strings(rf, "referencedEntities");
            baseType = refs.isEmpty() ? type : refs.get(0);
            out.add(related);
        }
        if ("ObjectPath".equals(name)) {
            for (String f : new String[]{"Parent.Name", "Parent.Parent", "Parent.Project", "Project.Name",
                    "JobTitle", "AssignedTo", "ExpenseSheet"}) {
                out.add(prefix + f);
            }
            return;
        }
        if ("ObjectImage".equals(name)) {
            out.add(prefix + "ImageUrl");
            return;
        }
        if ("RoundObjectImage".equals(Json.str(header, "headerType"))) {
            out.add(prefix + "ImageUrl");
        }
        out.add(prefix + name);
        JsonObject f = store.field(baseType, name);
        if (f != null && "Entity".equals(Json.str(f, "type"))) {
            List<String> refs = Json.strings(f, "referencedEntities");
            String refType = refs.isEmpty() ? null : refs.get(0);
            if (refType != null && !store.isPickupType(refType)) {
                out.add(prefix + name + "." + store.displayField(refType));
                if (store.isA(refType, "User")) {
                    out.add(prefix + name + ".State");
                    out.add(prefix + name + ".ImageUrl");
                }
            }
        }
    }
}
