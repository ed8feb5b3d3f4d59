// Stands in for the app's server: checks entity field maps and field paths against the metadata.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * What the server checks before it stores what a client sent, by the metadata of the type:
 * <ul>
 * <li>{@link #checked}: a field map (wire form, as DataObjectsRequest writes it) → the same map with
 *   checked, normalized values ready for {@link DataStore#create}/{@link DataStore#update}. Unknown
 *   type → InvalidType; unknown field → InvalidField; a value of the wrong kind (number, date,
 *   boolean, text longer than maxLength, pickup value the pickup type does not have, reference to
 *   an entity of a type the field does not reference) → InvalidField with a readable message; a
 *   reference to a missing entity → EntityNotFound. Creating also fills the metadata's defaultValue
 *   for fields not sent and then requires every field with nullable=false; updating refuses an
 *   explicit null for such fields. Keys "id" and "executionOptions" are not fields and are dropped.
 *   Pickup values may come bare ("Open") or as ids ("/CaseState/Open"); they are stored as ids.</li>
 * <li>{@link #checkPath}: a requested field name, possibly dotted through references ("Project.Name").</li>
 * </ul>
 * defaultValue may be a stored-form value, or "$currentUser" (the caller's User) or "$today".
 */
public final class FieldChecks {
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}(T\\d{2}:\\d{2}(:\\d{2}(\\.\\d{1,7})?)?Z?)?");
    private static final List<String> NOT_FIELDS = Arrays.asList("id", "executionOptions");
    private static final List<String> DURATION_UNITS = Arrays.asList(
            "Minutes", "Hours", "Days", "Weeks", "Months", "cMinutes", "cHours", "cDays", "cWeeks", "cMonths");

    private FieldChecks() {
    }

    /** InvalidType unless the type is described. */
    public static void checkType(DataStore store, String type) {
        if (!store.hasType(type)) throw ApiError.bad(ApiError.INVALID_TYPE, "Unknown type " + type);
    }

    /**
     * The field map checked against the type's metadata and normalized (see the class comment).
     * userId is the caller (for "$currentUser" defaults).
     */
    public static JsonObject checked(DataStore store, String type, JsonObject fields, boolean create, String userId) {
        checkType(store, type);
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            String name = e.getKey();
            if (NOT_FIELDS.contains(name)) continue;
            JsonObject f = store.field(type, name);
            if (f == null) throw ApiError.bad(ApiError.INVALID_FIELD, "Field " + name + " does not exist on " + store.label(type));
            out.add(name, value(store, type, f, e.getValue()));
        }
        if (create) {
            for (Map.Entry<String, JsonElement> d : defaults(store, type, userId).entrySet()) {
                if (Json.isNull(out.get(d.getKey()))) out.add(d.getKey(), d.getValue());
            }
        }
        for (JsonObject f : store.fields(type)) {
            String name = Json.str(f, "name");
            boolean missing = create ? Json.isNull(out.get(name)) : (out.has(name) && Json.isNull(out.get(name)));
            if (!Json.bool(f, "nullable", true) && missing) {
                throw ApiError.bad(ApiError.INVALID_FIELD, Json.str(f, "label", name) + " is required");
            }
        }
        return out;
    }

    /** The type's default values (metadata defaultValue, "$currentUser" and "$today" resolved), checked and in stored form. */
    public static JsonObject defaults(DataStore store, String type, String userId) {
        JsonObject out = new JsonObject();
        for (JsonObject f : store.fields(type)) {
            JsonElement def = f.get("defaultValue");
            if (!Json.isNull(def)) out.add(Json.str(f, "name"), value(store, type, f, resolve(def, userId)));
        }
        return out;
    }

    private static JsonElement resolve(JsonElement def, String userId) {
        if (def.isJsonPrimitive() && "$currentUser".equals(def.getAsString())) return new JsonPrimitive("/User/" + userId);
        if (def.isJsonPrimitive() && "$today".equals(def.getAsString())) return new JsonPrimitive(LocalDate.now().toString());
        return def;
    }

    /** One value checked against its field description; the stored form (JsonNull for an explicit null). */
    public static JsonElement value(DataStore store, String type, JsonObject f, JsonElement v) {
        String name = Json.str(f, "name");
        String label = Json.str(f, "label", name);
        if (Json.isNull(v)) return JsonNull.INSTANCE;
        String kind = Json.str(f, "type", "String");
        switch (kind) {
            case "Entity":
                return reference(store, f, label, v);
            case "Integer":
            case "Long":
            case "Double": {
                Double d = number(v);
                if (d == null) {
                    if (v.isJsonPrimitive() && v.getAsString().trim().isEmpty()) return JsonNull.INSTANCE;
                    throw ApiError.bad(ApiError.INVALID_FIELD, label + " must be a number, not \"" + text(v) + "\"");
                }
                if (!"Double".equals(kind) && d != Math.rint(d)) {
                    throw ApiError.bad(ApiError.INVALID_FIELD, label + " must be a whole number, not \"" + text(v) + "\"");
                }
                return store.toStored(type, name, v);
            }
            case "Money":
            case "Duration": {
                if (!v.isJsonObject()) throw ApiError.bad(ApiError.INVALID_FIELD, label + " must be an amount, not \"" + text(v) + "\"");
                JsonObject o = v.getAsJsonObject().deepCopy();
                JsonElement amount = o.get("value");
                if (!Json.isNull(amount) && number(amount) == null) {
                    throw ApiError.bad(ApiError.INVALID_FIELD, label + " must be a number, not \"" + text(amount) + "\"");
                }
                if (!Json.isNull(amount)) o.addProperty("value", number(amount));
                if ("Duration".equals(kind) && o.has("unit") && !DURATION_UNITS.contains(Json.str(o, "unit"))) {
                    throw ApiError.bad(ApiError.INVALID_FIELD, label + " has an unknown unit " + Json.str(o, "unit"));
                }
                if ("Money".equals(kind) && Json.str(o, "currency") != null && !pickupExists(store, "CurrencyType", Json.str(o, "currency"))) {
                    throw ApiError.bad(ApiError.INVALID_FIELD, label + " has an unknown currency " + Json.str(o, "currency"));
                }
                return o;
            }
            case "Date":
            case "DateTime": {
                String s = text(v).trim();
                if (s.isEmpty()) return JsonNull.INSTANCE;
                if (!v.isJsonPrimitive() || !DATE.matcher(s).matches() || !validDate(s)) {
                    throw ApiError.bad(ApiError.INVALID_FIELD, label + " must be a date (yyyy-MM-dd), not \"" + s + "\"");
                }
                return new JsonPrimitive(s);
            }
            case "Boolean": {
                String s = text(v).trim();
                if (!s.equalsIgnoreCase("true") && !s.equalsIgnoreCase("false")) {
                    throw ApiError.bad(ApiError.INVALID_FIELD, label + " must be true or false, not \"" + s + "\"");
                }
                return new JsonPrimitive(Boolean.parseBoolean(s.toLowerCase()));
            }
            case "MultiPickList": {
                String s = text(v);
                List<String> refs = Json.strings(f, "referencedEntities");
                String pickupType = DataStore.typeOf(s) != null ? DataStore.typeOf(s) : (refs.isEmpty() ? null : refs.get(0));
                String values = DataStore.typeOf(s) != null ? DataStore.valueOf(s) : s;
                if (pickupType == null || !refs.contains(pickupType)) {
                    throw ApiError.bad(ApiError.INVALID_FIELD, label + " does not take values of " + pickupType);
                }
                for (String one : values.split(";")) {
                    if (!one.trim().isEmpty() && !pickupExists(store, pickupType, one.trim())) {
                        throw ApiError.bad(ApiError.INVALID_FIELD, label + " has no value \"" + one.trim() + "\"");
                    }
                }
                return new JsonPrimitive(DataStore.idOf(pickupType, values));
            }
            default: {
                if (!v.isJsonPrimitive()) throw ApiError.bad(ApiError.INVALID_FIELD, label + " must be text");
                String s = v.getAsString();
                int max = Json.integer(f, "maxLength", 0);
                if (max > 0 && s.length() > max) {
                    throw ApiError.bad(ApiError.INVALID_FIELD, label + " must be shorter than " + (max + 1) + " characters");
                }
                return new JsonPrimitive(s);
            }
        }
    }

    private static JsonElement reference(DataStore store, JsonObject f, String label, JsonElement v) {
        String ref = DataStore.refId(v);
        if (ref == null) return JsonNull.INSTANCE;
        List<String> refs = Json.strings(f, "referencedEntities");
        String first = refs.isEmpty() ? null : refs.get(0);
        if (first != null && store.isPickupType(first)) {
            String pickupType = DataStore.typeOf(ref) != null ? DataStore.typeOf(ref) : first;
            String value = DataStore.typeOf(ref) != null ? DataStore.valueOf(ref) : ref;
            if (!refs.contains(pickupType) || !pickupExists(store, pickupType, value)) {
                throw ApiError.bad(ApiError.INVALID_FIELD, label + " has no value \"" + value + "\"");
            }
            return new JsonPrimitive(DataStore.idOf(pickupType, value));
        }
        String refType = DataStore.typeOf(ref);
        boolean allowed = false;
        for (String r : refs) allowed |= refType != null && store.isA(refType, r);
        if (!allowed) {
            throw ApiError.bad(ApiError.INVALID_FIELD, label + " must refer to " + String.join(" or ", refs) + ", not " + ref);
        }
        if (!store.exists(ref)) throw ApiError.notFound(ref);
        return new JsonPrimitive(ref);
    }

    private static boolean pickupExists(DataStore store, String pickupType, String value) {
        for (JsonObject p : store.pickups(pickupType)) {
            if (value.equals(Json.str(p, "value"))) return true;
        }
        return false;
    }

    private static Double number(JsonElement v) {
        if (!v.isJsonPrimitive()) return null;
        try {
            String s = v.getAsString().trim();
            return s.isEmpty() ? null : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean validDate(String s) {
        try {
            if (s.length() == 10) LocalDate.parse(s);
            else LocalDateTime.parse(s.endsWith("Z") ? s.substring(0, s.length() - 1) : s);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String text(JsonElement v) {
        return v.isJsonPrimitive() ? v.getAsString() : Json.write(v);
    }

    /**
     * InvalidField unless a requested field name exists on the type; a dotted name must go through
     * reference fields ("Project.Name", "Parent.Parent"), each next part existing on one of the
     * referenced types.
     */
    public static void checkPath(DataStore store, String type, String path) {
        List<String> types = Arrays.asList(type);
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            JsonObject f = null;
            for (String t : types) {
                f = store.field(t, parts[i]);
                if (f != null) break;
            }
            if (f == null) {
                throw ApiError.bad(ApiError.INVALID_FIELD, "Field " + path + " does not exist on " + store.label(type));
            }
            if (i < parts.length - 1) {
                types = Json.strings(f, "referencedEntities");
                if (!"Entity".equals(Json.str(f, "type")) || types.isEmpty()) {
                    throw ApiError.bad(ApiError.INVALID_FIELD, "Field " + path + " does not exist on " + store.label(type) + ": " + parts[i] + " is not a reference");
                }
            }
        }
    }
}
