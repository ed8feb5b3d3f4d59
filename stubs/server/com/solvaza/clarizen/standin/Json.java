// Stands in for the app's server: JSON helpers shared by the stand-in server's classes.
package com.solvaza.clarizen.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Small helpers around Gson's tree model (JsonObject / JsonArray). */
public final class Json {
    /** Writes compact JSON, no HTML escaping, null members left out. */
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    /** Parses text; empty or blank text gives an empty object. */
    public static JsonElement parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new JsonObject();
        }
        return JsonParser.parseString(text);
    }

    public static String write(JsonElement element) {
        return GSON.toJson(element == null ? JsonNull.INSTANCE : element);
    }

    /** The current time as the client reads date-times, "yyyy-MM-ddTHH:mm:ss" (seconds always written). */
    public static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    /** Builds an object from key/value pairs; values may be JsonElement, String, Number, Boolean, Collection or null. */
    public static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            JsonElement v = of(keysAndValues[i + 1]);
            if (!v.isJsonNull()) {
                o.add((String) keysAndValues[i], v);
            }
        }
        return o;
    }

    public static JsonArray arr(Collection<?> values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            a.add(of(v));
        }
        return a;
    }

    /** Converts a plain Java value to a JsonElement. */
    public static JsonElement of(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) return arr((Collection<?>) v);
        return GSON.toJsonTree(v);
    }

    public static boolean isNull(JsonElement e) {
        return e == null || e.isJsonNull();
    }

    /** String value of a member, or null when absent/null; non-string primitives are turned to text. */
    public static String str(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        if (isNull(e) || !e.isJsonPrimitive()) return null;
        return e.getAsString();
    }

    public static String str(JsonObject o, String key, String fallback) {
        String s = str(o, key);
        return s == null ? fallback : s;
    }

    /** Boolean member; accepts true/false and the strings "true"/"false". */
    public static boolean bool(JsonObject o, String key, boolean fallback) {
        if (o == null) return fallback;
        JsonElement e = o.get(key);
        if (isNull(e) || !e.isJsonPrimitive()) return fallback;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        return Boolean.parseBoolean(p.getAsString());
    }

    /** Integer member; accepts numbers and numeric strings. */
    public static int integer(JsonObject o, String key, int fallback) {
        if (o == null) return fallback;
        JsonElement e = o.get(key);
        if (isNull(e) || !e.isJsonPrimitive()) return fallback;
        try {
            return (int) Double.parseDouble(e.getAsString());
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    public static JsonObject object(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public static JsonArray array(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    /** String items of an array member (null items skipped); empty list when absent. */
    public static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonArray a = array(o, key);
        if (a != null) {
            for (JsonElement e : a) {
                if (!isNull(e) && e.isJsonPrimitive()) out.add(e.getAsString());
            }
        }
        return out;
    }

    /** Objects of an array member; empty list when absent. */
    public static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = array(o, key);
        if (a != null) {
            for (JsonElement e : a) {
                if (e != null && e.isJsonObject()) out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Deep copy (null stays null). */
    @SuppressWarnings("unchecked")
    public static <T extends JsonElement> T copy(T e) {
        return e == null ? null : (T) e.deepCopy();
    }
}
