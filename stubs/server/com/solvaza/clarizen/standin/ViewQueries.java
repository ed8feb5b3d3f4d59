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
import java.util.function.Function;

/**
 * Helpers shared by list-like endpoints (getitems, home counts, relation, search, picker and timesheet lists).
 * <ul>
 * <li>{@link #applyFilters}: MobileFieldFilter list → {@link Query} conditions. Values:
 * {@code {"data":s}}, {@code {"from":a,"to":b}}, {@code {"collection":[{"data":id}]}},
 * {@code {"shortcutType":s}} (Me, MyManager, MyDirectReports; Today, ThisWeek, NextWeek, ThisMonth,
 * NextMonth). Filters without a value are inactive (except Blank/NonBlank). Relation ("List") and
 * predefined filters test what the item has (see {@link #relatedIds}, {@link #rolesOf}).</li>
 * <li>{@link #applySorting}: MobileSortInfo list → sort keys.</li>
 * <li>{@link #moduleFields}: the fields a ModuleViewDefinition's headers show.</li>
 * </ul>
 */
public final class ViewQueries {
    /** First day of a week for the ThisWeek/NextWeek shortcuts. */
    public static final DayOfWeek WEEK_START = DayOfWeek.MONDAY;
    /** Predefined filter on the item's type: values "/Class/&lt;type&gt;". */
    public static final String ENTITY_TYPE = "EntityType";
    /** Pickup type of the special roles; each value names a user field of the item (e.g. "Manager"). */
    public static final String SPECIAL_ROLE = "SpecialRole";
    /** Role filter value: any role the user has on the item. */
    public static final String ANY_ROLE = "AnyRoleIndirect";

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
            JsonElement value = f.get("value");
            if (Json.bool(f, "isPredefined", false) || "List".equals(Json.str(f, "_PresentationType"))) {
                setFilter(q, f, field, op, value, store, userId);
                continue;
            }
            if (op == Query.Op.BLANK || op == Query.Op.NOT_BLANK) {
                q.where(field, op);
                continue;
            }
            if (Json.isNull(value)) continue; // inactive filter
            addCondition(q, condition(field, op, value, store, userId), store);
        }
    }

    /**
     * Adds a condition, read by the field's metadata: a "CompletenessRole" pickup value (percent
     * shortcuts) stands for its from..to range; Duration ranges compare in hours (org hoursInDay,
     * daysInWeek, daysInMonth; calendar units "cDays"... by the clock); Money ranges match amounts in
     * the range's currency only.
     */
    private static void addCondition(Query q, Query.Condition c, DataStore store) {
        if (c.values.size() == 1) {
            for (JsonObject p : store.pickups("CompletenessRole")) {
                if (c.values.get(0).equals(Json.str(p, "value"))) {
                    boolean not = c.op == Query.Op.NOT_IN || c.op == Query.Op.NOT_EQUALS;
                    c = new Query.Condition(c.field, not ? Query.Op.NOT_BETWEEN : Query.Op.BETWEEN, null, Json.str(p, "from"), Json.str(p, "to"));
                }
            }
        }
        String kind = Json.str(store.fieldAt(q.type, c.field), "type");
        if ((c.op != Query.Op.BETWEEN && c.op != Query.Op.NOT_BETWEEN) || !("Duration".equals(kind) || "Money".equals(kind))) {
            q.where(c);
            return;
        }
        Query.Condition range = c;
        JsonObject org = store.organization();
        q.filter(e -> {
            JsonElement v = store.valueAt(e, range.field);
            Double amount = Json.isNull(v) || !v.isJsonObject() ? null : DataStore.number(v);
            boolean in = amount != null;
            for (int i = 0; i < 2; i++) {
                String bound = i == 0 ? range.from : range.to;
                if (!in || bound == null || bound.isEmpty()) continue;
                String[] parts = bound.split("#");
                Double limit = DataStore.parseAmount(bound);
                Double mine = amount;
                if ("Money".equals(kind)) {
                    in = parts.length < 2 || parts[1].equalsIgnoreCase(Json.str(v.getAsJsonObject(), "currency", parts[1]));
                } else if (limit != null) {
                    mine = amount * hours(Json.str(v.getAsJsonObject(), "unit", "Days"), org);
                    limit = limit * hours(parts.length > 1 ? parts[1] : "Days", org);
                }
                if (in && limit != null) in = i == 0 ? mine >= limit - 1e-9 : mine <= limit + 1e-9;
            }
            return range.op == Query.Op.BETWEEN ? in : !in;
        });
    }

    /** Hours in one duration unit ("Days", "cDays", "Weeks", ...). */
    private static double hours(String unit, JsonObject org) {
        boolean calendar = unit.startsWith("c") && unit.length() > 1 && Character.isUpperCase(unit.charAt(1));
        String u = calendar ? unit.substring(1) : unit;
        double day = calendar ? 24 : Json.integer(org, "hoursInDay", 8);
        switch (u) {
            case "Minutes": return 1.0 / 60;
            case "Hours": return 1;
            case "Weeks": return day * (calendar ? 7 : Json.integer(org, "daysInWeek", 5));
            case "Months": return day * (calendar ? 30 : Json.integer(org, "daysInMonth", 21));
            default: return day;
        }
    }

    /**
     * A filter on what an item has rather than on a stored field: a relation ("List": the ids of the
     * related items), a predefined "EntityType" ("/Class/&lt;type&gt;" of the item) or a predefined
     * role filter ("Role": the user's roles on the item, see {@link #rolesOf}). In/Equals match when
     * the item has one of the values, NonIn/NonEqual when it has none, Blank/NonBlank when it has
     * nothing/something.
     */
    private static void setFilter(Query q, JsonObject f, String field, Query.Op op, JsonElement value, DataStore store, String userId) {
        String type = q.type;
        JsonObject predefined = Json.bool(f, "isPredefined", false) ? FilterEndpoints.predefined(store, type, field) : null;
        JsonObject relation = predefined == null ? store.relation(type, field) : null;
        if (Json.bool(f, "isPredefined", false) ? predefined == null : relation == null) {
            throw ApiError.bad(ApiError.INVALID_QUERY, "Unsupported filter " + field + " on " + type);
        }
        boolean role = predefined != null && "Role".equals(Json.str(predefined, "_PresentationType"));
        Function<JsonObject, Set<String>> has = e -> relation != null ? relatedIds(store, e, relation)
                : role ? rolesOf(store, e, userId)
                : Set.of(DataStore.idOf("Class", DataStore.typeOf(Json.str(e, "id"))));
        if (op == Query.Op.BLANK || op == Query.Op.NOT_BLANK) {
            q.filter(e -> has.apply(e).isEmpty() == (op == Query.Op.BLANK));
            return;
        }
        if (Json.isNull(value)) return; // inactive filter
        Query.Condition c = condition(field, op, value, store, userId);
        boolean in = c.op == Query.Op.IN || c.op == Query.Op.EQUALS;
        if (!in && c.op != Query.Op.NOT_IN && c.op != Query.Op.NOT_EQUALS) {
            throw ApiError.bad(ApiError.INVALID_QUERY, "Unsupported operator " + op + " on " + field);
        }
        Set<String> wanted = new LinkedHashSet<>();
        for (String v : c.values) {
            if (!role || ANY_ROLE.equals(v)) wanted.add(v);
            else wanted.add(v.contains("#") ? v.substring(v.indexOf('#') + 1) : v);
        }
        q.filter(e -> {
            Set<String> have = has.apply(e);
            boolean any = wanted.contains(ANY_ROLE) ? !have.isEmpty() : have.stream().anyMatch(wanted::contains);
            return any == in;
        });
    }

    /** Ids of the items related to an item through a relation (through its link type when it has one). */
    public static Set<String> relatedIds(DataStore store, JsonObject item, JsonObject relation) {
        String id = Json.str(item, "id");
        String source = Json.str(relation, "sourceFieldName");
        String link = Json.str(relation, "linkTypeName");
        String related = Json.str(relation, "relatedTypeName");
        Set<String> out = new LinkedHashSet<>();
        if (link == null || link.isEmpty()) {
            for (JsonObject r : store.all(related)) {
                if (id.equals(DataStore.refId(r.get(source)))) out.add(Json.str(r, "id"));
            }
            return out;
        }
        String target = null;
        for (JsonObject f : store.fields(link)) {
            if (!Json.str(f, "name").equals(source) && "Entity".equals(Json.str(f, "type"))
                    && Json.strings(f, "referencedEntities").stream().anyMatch(t -> store.isA(related, t) || store.isA(t, related))) {
                target = Json.str(f, "name");
            }
        }
        for (JsonObject l : store.all(link)) {
            String to = target == null ? null : DataStore.refId(l.get(target));
            if (id.equals(DataStore.refId(l.get(source))) && to != null) out.add(to);
        }
        return out;
    }

    /**
     * The user's roles on an item: each special role (a "SpecialRole" pickup value naming a user
     * field, e.g. "Manager") that holds the user, and each relation with a role label through which
     * the user is related to the item (by relation name).
     */
    public static Set<String> rolesOf(DataStore store, JsonObject item, String userId) {
        String me = DataStore.idOf("User", userId);
        String type = DataStore.typeOf(Json.str(item, "id"));
        Set<String> out = new LinkedHashSet<>();
        for (JsonObject role : store.pickups(SPECIAL_ROLE)) {
            String field = Json.str(role, "value");
            if (store.field(type, field) != null && me.equals(DataStore.refId(item.get(field)))) out.add(field);
        }
        for (JsonObject r : store.relations(type)) {
            String label = Json.str(r, "roleLabel");
            if (label != null && !label.isEmpty() && relatedIds(store, item, r).contains(me)) out.add(Json.str(r, "name"));
        }
        return out;
    }

    /** timeFilter {fromDate, toDate}: items whose StartDate..DueDate overlaps the days (types without them are not limited). */
    public static void applyTimeFilter(Query q, JsonObject timeFilter, DataStore store) {
        String from = Json.str(timeFilter, "fromDate");
        String to = Json.str(timeFilter, "toDate");
        if ((from == null && to == null) || store.field(q.type, "StartDate") == null || store.field(q.type, "DueDate") == null) return;
        q.filter(e -> {
            String start = day(Json.str(e, "StartDate"));
            String due = day(Json.str(e, "DueDate"));
            return (to == null || start == null || start.compareTo(day(to)) <= 0) && (from == null || due == null || due.compareTo(day(from)) >= 0);
        });
    }

    private static String day(String date) {
        return date == null || date.length() <= 10 ? date : date.substring(0, 10);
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
