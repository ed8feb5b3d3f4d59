// Stands in for the app's server: the in-memory data (entities, users, sessions, metadata, views, settings).
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Everything the stand-in server knows, loaded from the seed file ({@code /standin-seed.json} on the
 * class path, i.e. stubs/server/standin-seed.json) and kept in memory.
 *
 * <h3>Seed format</h3>
 * Top-level keys: {@code organization} (OrganizationInfo fields), {@code settings} (system setting
 * name → value), {@code users} (login records: id, userName, password, licenseType, superUser,
 * financial, landingPage, addableClasses, image?, recentItems?), {@code types} (metadata in the
 * describemetadata shape; {@code parentEntity} inherits fields and relations; missing flags get
 * defaults), {@code lifecycles}, {@code views} ({@code {id:"/SubsystemView/x", typeNames:[...],
 * definition:{...}}}), {@code navigation}, {@code home} ({@code activities:[{viewId,title}]}),
 * {@code entities} (flat list, each with {@code "id":"/Type/value"}; references and pickups
 * written as id strings, e.g. {@code "State":"/State/Active"}), {@code files} (documents' file
 * content: {@code {documentId, fileName, contentType, text | base64}}).
 *
 * <h3>Stored form of entity values</h3>
 * References and pickups are id strings; numbers are numbers; booleans booleans; dates
 * "yyyy-MM-dd[THH:mm:ss]"; Duration {@code {value,unit,durationType?}} and Money
 * {@code {value,currency}} objects. {@link #project} turns a stored entity into the client's
 * wire form (references as {@code {"id",<display field>,...}} objects, pickups as {@code {"id"}}).
 *
 * <p>Not thread-safe by itself: the server runs every request while holding this object's monitor.
 */
public final class DataStore {
    /** Computes a field's value instead of reading it from the stored entity. */
    public interface ComputedField {
        JsonElement compute(DataStore store, JsonObject storedEntity);
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int RECENT_ITEMS_KEPT = 20;

    private final JsonObject organization;
    private final JsonObject settings;
    private final LinkedHashMap<String, JsonObject> users = new LinkedHashMap<>();
    private final LinkedHashMap<String, JsonObject> types = new LinkedHashMap<>();
    private final JsonArray lifecycles;
    private final LinkedHashMap<String, JsonObject> views = new LinkedHashMap<>();
    private final JsonArray navigation;
    private final JsonObject home;

    private LinkedHashMap<String, JsonObject> entities = new LinkedHashMap<>();
    private Map<String, LinkedList<JsonObject>> recentItems = new HashMap<>();
    private Map<String, JsonObject> viewOverrides = new HashMap<>();
    private Map<String, JsonObject> stopwatches = new HashMap<>();
    /** Document id → its file {fileName, contentType, base64}. */
    private Map<String, JsonObject> files = new HashMap<>();

    private final Map<String, Session> sessionsById = new HashMap<>();
    private final Map<String, Session> sessionsByToken = new HashMap<>();
    private final Map<String, Session> sessionsByRefreshToken = new HashMap<>();

    private final Map<String, ComputedField> computed = new HashMap<>();
    private String baseUrl = "";

    // ================================================================ loading

    /** Loads {@code /standin-seed.json} from the class path, or the file named by system property {@code standin.seed}. */
    public static DataStore load() {
        String file = System.getProperty("standin.seed");
        try {
            if (file != null) {
                try (Reader r = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
                    return new DataStore(Json.GSON.fromJson(r, JsonObject.class));
                }
            }
            InputStream in = DataStore.class.getResourceAsStream("/standin-seed.json");
            if (in == null) {
                Path p = Paths.get("stubs/server/standin-seed.json");
                if (!Files.exists(p)) throw new IllegalStateException("standin-seed.json not found on the class path");
                in = Files.newInputStream(p);
            }
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new DataStore(Json.GSON.fromJson(r, JsonObject.class));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the seed: " + e, e);
        }
    }

    public DataStore(JsonObject seed) {
        organization = orEmpty(Json.object(seed, "organization"));
        settings = orEmpty(Json.object(seed, "settings"));
        lifecycles = orEmptyArray(Json.array(seed, "lifecycles"));
        navigation = orEmptyArray(Json.array(seed, "navigation"));
        home = orEmpty(Json.object(seed, "home"));
        for (JsonObject t : Json.objects(seed, "types")) {
            types.put(Json.str(t, "typeName"), t);
        }
        for (JsonObject v : Json.objects(seed, "views")) {
            views.put(Json.str(v, "id"), v);
        }
        for (JsonObject e : Json.objects(seed, "entities")) {
            String id = Json.str(e, "id");
            if (id == null || typeOf(id) == null) throw new IllegalStateException("Seed entity without a valid id: " + e);
            if (!types.containsKey(typeOf(id))) throw new IllegalStateException("Seed entity of unknown type: " + id);
            entities.put(id, e);
        }
        for (JsonObject u : Json.objects(seed, "users")) {
            String id = Json.str(u, "id");
            users.put(id, u);
            if (!entities.containsKey("/User/" + id)) throw new IllegalStateException("User " + id + " has no /User/" + id + " entity");
            LinkedList<JsonObject> recent = new LinkedList<>();
            for (String entityId : Json.strings(u, "recentItems")) {
                recent.add(Json.obj("entityId", entityId, "displayName", displayValue(entities.get(entityId))));
            }
            recentItems.put(id, recent);
        }
        for (JsonElement lc : lifecycles) {
            String t = Json.str(lc.getAsJsonObject(), "typeName");
            if (!types.containsKey(t)) throw new IllegalStateException("Lifecycle for unknown type " + t);
        }
        for (JsonObject f : Json.objects(seed, "files")) {
            String text = Json.str(f, "text");
            byte[] bytes = text != null ? text.getBytes(StandardCharsets.UTF_8) : java.util.Base64.getDecoder().decode(Json.str(f, "base64", ""));
            putFile(Json.str(f, "documentId"), Json.str(f, "fileName"), Json.str(f, "contentType"), bytes);
        }
        registerBuiltInComputedFields();
    }

    private static JsonObject orEmpty(JsonObject o) {
        return o == null ? new JsonObject() : o;
    }

    private static JsonArray orEmptyArray(JsonArray a) {
        return a == null ? new JsonArray() : a;
    }

    private void registerBuiltInComputedFields() {
        // ImageUrl: where the client fetches the picture (answered by ImagePages).
        computeField("ImageUrl", (store, e) -> new JsonPrimitive(store.imageUrl(Json.str(e, "id"))));
        // Number of direct children (entities whose Parent is this one).
        computeField("ChildrenCount", (store, e) -> {
            String id = Json.str(e, "id");
            int n = 0;
            for (JsonObject other : store.entities.values()) {
                if (id.equals(refId(other.get("Parent")))) n++;
            }
            return new JsonPrimitive(n);
        });
        // Number of shortcuts placed under this one (entities of type ShortcutLink whose Parent is it).
        computeField("ChildShortcutCount", (store, e) -> {
            String id = Json.str(e, "id");
            int n = 0;
            for (JsonObject other : store.entities.values()) {
                if ("ShortcutLink".equals(typeOf(Json.str(other, "id"))) && id.equals(refId(other.get("Parent")))) n++;
            }
            return new JsonPrimitive(n);
        });
        // A discussion message's likes (Like links to it) and replies (messages whose Post it is).
        computeField("LikesCount", (store, e) -> new JsonPrimitive(store.countReferring("Like", "Entity", Json.str(e, "id"))));
        computeField("RepliesCount", (store, e) -> new JsonPrimitive(store.countReferring("DiscussionMessage", "Post", Json.str(e, "id"))));
    }

    /** Number of entities of a type whose reference field names this entity. */
    private int countReferring(String type, String field, String id) {
        int n = 0;
        for (JsonObject other : entities.values()) {
            if (type.equals(typeOf(Json.str(other, "id"))) && id.equals(refId(other.get(field)))) n++;
        }
        return n;
    }

    /** Registers (or replaces) a computed field; it is used for every type that declares the field in its metadata. */
    public void computeField(String fieldName, ComputedField f) {
        computed.put(fieldName, f);
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** http://127.0.0.1:&lt;port&gt; */
    public String baseUrl() {
        return baseUrl;
    }

    // ================================================================ ids

    /** Type part of "/Type/value", or null. */
    public static String typeOf(String entityId) {
        if (entityId == null || !entityId.startsWith("/")) return null;
        String[] parts = entityId.split("/", 3);
        return parts.length >= 3 && !parts[1].isEmpty() ? parts[1] : null;
    }

    /** Value part of "/Type/value" (may itself contain "/"), or null. */
    public static String valueOf(String entityId) {
        if (typeOf(entityId) == null) return null;
        return entityId.split("/", 3)[2];
    }

    public static String idOf(String type, String value) {
        return "/" + type + "/" + value;
    }

    /** Id of a stored or wire reference value (id string, {"id":...} object or a list whose first item is one). */
    public static String refId(JsonElement v) {
        if (Json.isNull(v)) return null;
        if (v.isJsonPrimitive()) {
            String s = v.getAsString();
            return s.isEmpty() ? null : s;
        }
        if (v.isJsonObject()) return Json.str(v.getAsJsonObject(), "id");
        if (v.isJsonArray() && v.getAsJsonArray().size() > 0) return refId(v.getAsJsonArray().get(0));
        return null;
    }

    // ================================================================ metadata

    public boolean hasType(String type) {
        return type != null && types.containsKey(type);
    }

    /** The type as written in the seed (without inherited members). */
    public JsonObject type(String type) {
        return types.get(type);
    }

    public Collection<String> typeNames() {
        return types.keySet();
    }

    public String parentOf(String type) {
        return Json.str(types.get(type), "parentEntity");
    }

    /** Root of the type's parent chain ("Project" → "WorkItem"). */
    public String superClass(String type) {
        String t = type;
        while (parentOf(t) != null && types.containsKey(parentOf(t))) t = parentOf(t);
        return t;
    }

    /** True when type is ancestor or one of its descendants. */
    public boolean isA(String type, String ancestor) {
        for (String t = type; t != null; t = parentOf(t)) {
            if (t.equals(ancestor)) return true;
        }
        return false;
    }

    /** Leaf types under a type (the type itself when it has no children). */
    public List<String> leafTypes(String type) {
        List<String> out = new ArrayList<>();
        for (String t : types.keySet()) {
            if (isA(t, type) && !hasChildren(t)) out.add(t);
        }
        if (out.isEmpty() && hasType(type)) out.add(type);
        return out;
    }

    private boolean hasChildren(String type) {
        for (JsonObject t : types.values()) {
            if (type.equals(Json.str(t, "parentEntity"))) return true;
        }
        return false;
    }

    public String displayField(String type) {
        for (String t = type; t != null; t = parentOf(t)) {
            String f = Json.str(types.get(t), "displayField");
            if (f != null) return f;
        }
        return "Name";
    }

    public String label(String type) {
        return Json.str(types.get(type), "label", type);
    }

    public String labelPlural(String type) {
        return Json.str(types.get(type), "labelPlural", label(type));
    }

    /** A type with pickup values (State, TrackStatus, CurrencyType ...). */
    public boolean isPickupType(String type) {
        JsonArray p = Json.array(types.get(type), "pickups");
        return p != null && p.size() > 0;
    }

    /** Fields of a type with inherited ones first (own definitions replace inherited ones of the same name), defaults filled in. */
    public List<JsonObject> fields(String type) {
        LinkedHashMap<String, JsonObject> byName = new LinkedHashMap<>();
        for (String t : chain(type)) {
            for (JsonObject f : Json.objects(types.get(t), "fields")) {
                byName.put(Json.str(f, "name"), withFieldDefaults(f));
            }
        }
        return new ArrayList<>(byName.values());
    }

    /** One field's description (inherited ones included), or null. */
    public JsonObject field(String type, String name) {
        List<String> chain = chain(type);
        for (int i = chain.size() - 1; i >= 0; i--) {
            for (JsonObject f : Json.objects(types.get(chain.get(i)), "fields")) {
                if (name.equals(Json.str(f, "name"))) return withFieldDefaults(f);
            }
        }
        return null;
    }

    /** Relations of a type with inherited ones, defaults filled in. */
    public List<JsonObject> relations(String type) {
        LinkedHashMap<String, JsonObject> byName = new LinkedHashMap<>();
        for (String t : chain(type)) {
            for (JsonObject r : Json.objects(types.get(t), "relations")) {
                byName.put(Json.str(r, "name"), withRelationDefaults(r));
            }
        }
        return new ArrayList<>(byName.values());
    }

    public JsonObject relation(String type, String name) {
        for (JsonObject r : relations(type)) {
            if (name.equals(Json.str(r, "name"))) return r;
        }
        return null;
    }

    /** Pickup values of a pickup type, defaults filled in. */
    public List<JsonObject> pickups(String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : Json.objects(types.get(type), "pickups")) {
            JsonObject c = p.deepCopy();
            String value = Json.str(c, "value");
            if (!c.has("displayValue")) c.addProperty("displayValue", value);
            if (!c.has("description")) c.addProperty("description", Json.str(c, "displayValue"));
            out.add(c);
        }
        return out;
    }

    /** Root first, the type itself last. */
    private List<String> chain(String type) {
        LinkedList<String> out = new LinkedList<>();
        for (String t = type; t != null && types.containsKey(t); t = parentOf(t)) {
            out.addFirst(t);
            if (out.size() > 50) throw new IllegalStateException("Type hierarchy loop at " + type);
        }
        return out;
    }

    private static JsonObject withFieldDefaults(JsonObject f) {
        JsonObject c = f.deepCopy();
        if (!c.has("label")) c.addProperty("label", Json.str(c, "name"));
        for (String flag : new String[]{"nullable", "filterable", "sortable", "visible"}) {
            if (!c.has(flag)) c.addProperty(flag, true);
        }
        for (String flag : new String[]{"custom", "createOnly", "manuallySet"}) {
            if (!c.has(flag)) c.addProperty(flag, false);
        }
        if (!c.has("visibility")) c.addProperty("visibility", "Public");
        if (!c.has("referencedEntities")) c.add("referencedEntities", new JsonArray());
        if (!c.has("_PresentationType")) c.addProperty("_PresentationType", "Text");
        String kind = Json.str(c, "type", "String");
        if (!c.has("decimalPlaces")) c.addProperty("decimalPlaces", "Integer".equals(kind) || "Long".equals(kind) ? 0 : 2);
        if (!c.has("maxLength") && "String".equals(kind)) c.addProperty("maxLength", 255);
        if (!c.has("currencyMode") && "Money".equals(kind)) c.addProperty("currencyMode", "Managed");
        return c;
    }

    private JsonObject withRelationDefaults(JsonObject r) {
        JsonObject c = r.deepCopy();
        if (!c.has("label")) c.addProperty("label", Json.str(c, "name"));
        if (!c.has("visibility")) c.addProperty("visibility", "None");
        for (String flag : new String[]{"filterable"}) {
            if (!c.has(flag)) c.addProperty(flag, true);
        }
        for (String flag : new String[]{"readOnly", "masterDetail"}) {
            if (!c.has(flag)) c.addProperty(flag, false);
        }
        if (!c.has("relatedClasses")) c.add("relatedClasses", Json.arr(leafTypes(Json.str(c, "relatedTypeName"))));
        if (!c.has("leafRelations")) c.add("leafRelations", new JsonArray());
        return c;
    }

    /** The TypeDescription the client expects from describemetadata (inherited fields and relations included). */
    public JsonObject describeType(String type) {
        JsonObject src = types.get(type);
        JsonObject d = new JsonObject();
        d.addProperty("typeName", type);
        d.addProperty("label", label(type));
        d.addProperty("labelPlural", labelPlural(type));
        d.addProperty("displayField", displayField(type));
        if (parentOf(type) != null) d.addProperty("parentEntity", parentOf(type));
        d.addProperty("disabled", Json.bool(src, "disabled", false));
        d.add("fields", Json.arr(fields(type)));
        d.add("relations", Json.arr(relations(type)));
        d.add("pickups", Json.arr(pickups(type)));
        JsonArray links = Json.array(src, "possibleLinks");
        d.add("possibleLinks", links == null ? new JsonArray() : links.deepCopy());
        JsonArray validStates = Json.array(src, "validStates");
        if (validStates != null) d.add("validStates", validStates.deepCopy());
        return d;
    }

    /** Lifecycle descriptions ({typeName, rules:[{fromState, destinations:[...]}]}). */
    public JsonArray lifecycles() {
        return lifecycles.deepCopy();
    }

    // ================================================================ settings, organization, navigation, home

    /** A system setting's value, or null when unknown. */
    public JsonElement setting(String name) {
        JsonElement v = settings.get(name);
        return v == null ? null : v.deepCopy();
    }

    public JsonObject organization() {
        return organization.deepCopy();
    }

    public String organizationId() {
        return Json.str(organization, "organizationId");
    }

    public JsonArray navigation() {
        return navigation.deepCopy();
    }

    public JsonObject home() {
        return home.deepCopy();
    }

    // ================================================================ users

    /** User record by bare id, or null. */
    public JsonObject user(String id) {
        return id == null ? null : users.get(id);
    }

    /** User record by login name (case-insensitive), or null. */
    public JsonObject userByName(String userName) {
        if (userName == null) return null;
        for (JsonObject u : users.values()) {
            if (userName.trim().equalsIgnoreCase(Json.str(u, "userName"))) return u;
        }
        return null;
    }

    public List<JsonObject> users() {
        return new ArrayList<>(users.values());
    }

    /** The user's full name (display value of the User entity). */
    public String fullName(String userId) {
        return displayValue(entities.get("/User/" + userId));
    }

    // ================================================================ sessions

    private static String token() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** A credential-login session (never expires). */
    public Session newSession(String userId) {
        Session s = new Session(token(), userId, null, Long.MAX_VALUE);
        sessionsById.put(s.key, s);
        return s;
    }

    /** A single-sign-on session: access token + refresh token. */
    public Session newTokenSession(String userId) {
        Session s = new Session(token(), userId, token(), System.currentTimeMillis() + Session.TOKEN_LIFETIME_SECONDS * 1000);
        sessionsByToken.put(s.key, s);
        sessionsByRefreshToken.put(s.refreshToken, s);
        return s;
    }

    /** Session for an AUTHORIZATION header ("Session &lt;id&gt;" or "&lt;token_type&gt; &lt;access_token&gt;"); null when unknown or expired. */
    public Session sessionFor(String authorization) {
        if (authorization == null) return null;
        String a = authorization.trim();
        int sp = a.indexOf(' ');
        if (sp < 0) return null;
        String scheme = a.substring(0, sp);
        String value = a.substring(sp + 1).trim();
        Session s = "Session".equalsIgnoreCase(scheme) ? sessionsById.get(value) : sessionsByToken.get(value);
        if (s == null || s.isExpired() || !users.containsKey(s.userId)) return null;
        return s;
    }

    /** Exchanges a refresh token for a new token session (the old one ends); null when the refresh token is unknown. */
    public Session refresh(String refreshToken) {
        Session old = refreshToken == null ? null : sessionsByRefreshToken.get(refreshToken);
        if (old == null) return null;
        endSession(old);
        return newTokenSession(old.userId);
    }

    public void endSession(Session s) {
        if (s == null) return;
        sessionsById.remove(s.key);
        sessionsByToken.remove(s.key);
        if (s.refreshToken != null) sessionsByRefreshToken.remove(s.refreshToken);
    }

    /** Ends every session and token (the client then gets SessionTimeout and signs in again). */
    public void endAllSessions() {
        sessionsById.clear();
        sessionsByToken.clear();
        sessionsByRefreshToken.clear();
    }

    /** Lets every access token run out, as an hour without use does; refresh tokens stay good. */
    public void expireAccessTokens() {
        sessionsByToken.clear();
    }

    // ================================================================ entities

    /** Stored entity (a copy), or null. */
    public JsonObject get(String id) {
        JsonObject e = entities.get(id);
        return e == null ? null : e.deepCopy();
    }

    public boolean exists(String id) {
        return id != null && entities.containsKey(id);
    }

    /** All stored entities of a type or of its sub types (copies), in creation order. */
    public List<JsonObject> all(String type) {
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : entities.entrySet()) {
            if (isA(typeOf(e.getKey()), type)) out.add(e.getValue().deepCopy());
        }
        return out;
    }

    /**
     * Creates an entity. value = the id's value part (client-generated UUIDs are accepted), or null
     * for a new number. fields are in wire or stored form; they are normalized by metadata.
     */
    public JsonObject create(String type, String value, JsonObject fields) {
        if (!hasType(type)) throw ApiError.bad(ApiError.INVALID_TYPE, "Unknown type " + type);
        String id = idOf(type, value != null && !value.isEmpty() ? value : nextValue(type));
        if (entities.containsKey(id)) throw ApiError.bad(ApiError.DUPLICATE_KEY, "Entity " + id + " already exists");
        JsonObject e = new JsonObject();
        e.addProperty("id", id);
        if (fields != null) {
            for (Map.Entry<String, JsonElement> f : fields.entrySet()) {
                if (f.getKey().equals("id")) continue;
                JsonElement v = toStored(type, f.getKey(), f.getValue());
                if (!Json.isNull(v)) e.add(f.getKey(), v);
            }
        }
        entities.put(id, e);
        return e.deepCopy();
    }

    /** Updates fields (explicit null clears a field); EntityNotFound when missing. */
    public JsonObject update(String id, JsonObject fields) {
        JsonObject e = entities.get(id);
        if (e == null) throw ApiError.notFound(id);
        String type = typeOf(id);
        for (Map.Entry<String, JsonElement> f : fields.entrySet()) {
            if (f.getKey().equals("id")) continue;
            JsonElement v = toStored(type, f.getKey(), f.getValue());
            if (Json.isNull(v)) e.remove(f.getKey());
            else e.add(f.getKey(), v);
        }
        return e.deepCopy();
    }

    /** Deletes an entity; EntityNotFound when missing. */
    public void delete(String id) {
        if (entities.remove(id) == null) throw ApiError.notFound(id);
    }

    private String nextValue(String type) {
        long max = 0;
        for (String id : entities.keySet()) {
            if (type.equals(typeOf(id))) {
                try {
                    max = Math.max(max, Long.parseLong(valueOf(id)));
                } catch (NumberFormatException ignored) {
                    // non-numeric ids do not take part
                }
            }
        }
        return String.valueOf(max + 1);
    }

    /** Converts a wire value (as the client writes it) to the stored form, by the field's metadata. */
    public JsonElement toStored(String type, String fieldName, JsonElement v) {
        if (Json.isNull(v)) return JsonNull.INSTANCE;
        JsonObject f = field(type, fieldName);
        if (f == null) return v.deepCopy();
        String fieldType = Json.str(f, "type", "String");
        switch (fieldType) {
            case "Entity": {
                String ref = refId(v);
                return ref == null ? JsonNull.INSTANCE : new JsonPrimitive(ref);
            }
            case "Integer":
            case "Long":
            case "Double": {
                if (v.isJsonPrimitive() && !v.getAsJsonPrimitive().isNumber()) {
                    String s = v.getAsString().trim();
                    if (s.isEmpty()) return JsonNull.INSTANCE;
                    try {
                        double d = Double.parseDouble(s);
                        return d == Math.rint(d) && !s.contains(".") ? new JsonPrimitive((long) d) : new JsonPrimitive(d);
                    } catch (NumberFormatException e) {
                        throw ApiError.bad(ApiError.INVALID_FIELD, "Field " + fieldName + " needs a number, got \"" + s + "\"");
                    }
                }
                return v.deepCopy();
            }
            case "Boolean":
                if (v.isJsonPrimitive() && !v.getAsJsonPrimitive().isBoolean()) {
                    return new JsonPrimitive(Boolean.parseBoolean(v.getAsString()));
                }
                return v.deepCopy();
            default:
                if (v.isJsonPrimitive() && v.getAsString().isEmpty() && !"String".equals(fieldType)) return JsonNull.INSTANCE;
                return v.deepCopy();
        }
    }

    /** The display-field value of a stored entity, or null. */
    public String displayValue(JsonObject entity) {
        if (entity == null) return null;
        return Json.str(entity, displayField(typeOf(Json.str(entity, "id"))));
    }

    /** URL of an entity's picture (answered by ImagePages). */
    public String imageUrl(String entityId) {
        return baseUrl + "/images" + entityId.replace(" ", "%20");
    }

    /** URL of the generic user icon (the client shows its own icon for URLs containing "icon-user"). */
    public String defaultUserIconUrl() {
        return baseUrl + "/app/Images/icon-user.png";
    }

    // ================================================================ projection (stored → wire)

    /**
     * The wire form of a stored entity with the asked fields (null = every stored field).
     * Dotted names ("Project.Name", "Parent.Parent") nest into the referenced object, which
     * always carries its id and display field. Pickups come as {"id"}. Unknown fields are skipped.
     */
    public JsonObject project(JsonObject stored, Collection<String> fields) {
        String id = Json.str(stored, "id");
        String type = typeOf(id);
        LinkedHashMap<String, List<String>> wanted = new LinkedHashMap<>();
        if (fields == null) {
            for (String k : stored.keySet()) wanted.put(k, new ArrayList<>());
            for (String k : computed.keySet()) {
                if (field(type, k) != null) wanted.put(k, new ArrayList<>());
            }
        } else {
            for (String f : fields) {
                if (f == null || f.isEmpty()) continue;
                int dot = f.indexOf('.');
                String top = dot < 0 ? f : f.substring(0, dot);
                List<String> sub = wanted.computeIfAbsent(top, k -> new ArrayList<>());
                if (dot >= 0) sub.add(f.substring(dot + 1));
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        for (Map.Entry<String, List<String>> w : wanted.entrySet()) {
            String name = w.getKey();
            if (name.equals("id")) continue;
            JsonObject meta = field(type, name);
            JsonElement v = value(stored, name);
            if (Json.isNull(v)) continue;
            if (meta != null && "Entity".equals(Json.str(meta, "type"))) {
                JsonElement ref = wireReference(v, w.getValue());
                if (ref != null) out.add(name, ref);
            } else {
                out.add(name, v.deepCopy());
            }
        }
        return out;
    }

    /** A field's value: computed when a computed field is registered and the type declares it, else stored. */
    public JsonElement value(JsonObject stored, String fieldName) {
        ComputedField c = computed.get(fieldName);
        if (c != null && field(typeOf(Json.str(stored, "id")), fieldName) != null) {
            return c.compute(this, stored);
        }
        return stored.get(fieldName);
    }

    private JsonElement wireReference(JsonElement storedValue, List<String> subFields) {
        if (storedValue.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : storedValue.getAsJsonArray()) {
                JsonElement r = wireReference(item, subFields);
                if (r != null) out.add(r);
            }
            return out;
        }
        String refId = refId(storedValue);
        if (refId == null) return null;
        String refType = typeOf(refId);
        if (refType != null && isPickupType(refType)) {
            return Json.obj("id", refId);
        }
        JsonObject target = entities.get(refId);
        if (target == null) return Json.obj("id", refId);
        List<String> sub = new ArrayList<>(subFields);
        sub.add(displayField(refType));
        return project(target, sub);
    }

    /** Value at a dotted path through references ("Project.Name"), in stored form, or null. */
    public JsonElement valueAt(JsonObject stored, String path) {
        JsonObject current = stored;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            if (current == null) return null;
            JsonElement v = value(current, parts[i]);
            if (i == parts.length - 1) return v;
            current = entities.get(refId(v));
        }
        return null;
    }

    /** Type and field description at the end of a dotted path, or null. */
    public JsonObject fieldAt(String type, String path) {
        String t = type;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            JsonObject f = field(t, parts[i]);
            if (f == null || i == parts.length - 1) return f;
            List<String> refs = Json.strings(f, "referencedEntities");
            if (refs.isEmpty()) return null;
            t = refs.get(0);
        }
        return null;
    }

    // ================================================================ permissions

    /**
     * The client's Permissions value for a user on an entity:
     * {"objectPermissions":["Update","Delete"], "fieldPermissions":[{"fieldName","permissions"}]}.
     * Full and Trial licences and super users may update and delete everything; Team Members may
     * update everything and delete what they manage; other licences may update what they manage.
     * A user manages an entity named Manager, ReportedBy, Owner or AssignedTo on it, and their own User.
     */
    public JsonObject permissions(String userId, JsonObject stored, boolean withFields) {
        JsonObject user = users.get(userId);
        String licence = Json.str(user, "licenseType", "None");
        boolean manages = ("/User/" + userId).equals(Json.str(stored, "id"));
        for (String owner : new String[]{"Manager", "ReportedBy", "Owner", "AssignedTo"}) {
            manages |= ("/User/" + userId).equals(refId(stored.get(owner)));
        }
        boolean full = Json.bool(user, "superUser", false) || "Full".equals(licence) || "Trial".equals(licence);
        boolean canUpdate = full || "TeamMember".equals(licence) || manages;
        boolean canDelete = full || ("TeamMember".equals(licence) && manages);
        List<String> objectPermissions = new ArrayList<>();
        if (canUpdate) objectPermissions.add("Update");
        if (canDelete) objectPermissions.add("Delete");
        JsonObject p = Json.obj("objectPermissions", objectPermissions);
        JsonArray fieldPermissions = new JsonArray();
        if (withFields) {
            for (JsonObject f : fields(typeOf(Json.str(stored, "id")))) {
                String visibility = Json.str(f, "visibility", "Public");
                String perm = "Hidden".equals(visibility) ? "None"
                        : (canUpdate && !"ReadOnly".equals(visibility) && !Json.bool(f, "createOnly", false)) ? "ReadWrite" : "Read";
                fieldPermissions.add(Json.obj("fieldName", Json.str(f, "name"), "permissions", perm));
            }
        }
        p.add("fieldPermissions", fieldPermissions);
        return p;
    }

    // ================================================================ relations

    /** The field at the other end of a link type from the given one (by its possibleLinks, as the client reads them), or null. */
    public String linkTargetField(String linkType, String field) {
        for (JsonObject link : Json.objects(types.get(linkType), "possibleLinks")) {
            if (field.equals(Json.str(link, "fromField"))) return Json.str(link, "toField");
            if (field.equals(Json.str(link, "toField"))) return Json.str(link, "fromField");
        }
        return null;
    }

    /**
     * A query for what a relation of an entity holds: for a link relation (linkTypeName) the link
     * entities whose sourceFieldName is the entity, else the related type's entities whose
     * sourceFieldName is the entity. InvalidArgument when the entity's type has no such relation.
     */
    public Query relationQuery(String entityId, String relationName) {
        JsonObject r = relation(typeOf(entityId), relationName);
        if (r == null) throw ApiError.invalidArgument("Type " + typeOf(entityId) + " has no relation " + relationName);
        String link = Json.str(r, "linkTypeName");
        Query q = new Query(link != null && !link.isEmpty() ? link : Json.str(r, "relatedTypeName"));
        return q.where(Json.str(r, "sourceFieldName"), Query.Op.IN, entityId);
    }

    // ================================================================ query

    /** Runs a query: conditions, text search on the display field, custom filter, sort, page. */
    public Query.Page query(Query q) {
        List<JsonObject> matches = new ArrayList<>();
        String search = q.search == null ? null : q.search.trim().toLowerCase(Locale.ROOT);
        for (JsonObject e : entities.values()) {
            String type = typeOf(Json.str(e, "id"));
            if (q.type != null && !isA(type, q.type)) continue;
            boolean ok = true;
            for (Query.Condition c : q.conditions) {
                if (!matches(e, c)) {
                    ok = false;
                    break;
                }
            }
            if (!ok) continue;
            if (search != null && !search.isEmpty()) {
                String shown = displayValue(e);
                if (shown == null || !shown.toLowerCase(Locale.ROOT).contains(search)) continue;
            }
            if (q.filter != null && !q.filter.test(e)) continue;
            matches.add(e);
        }
        if (!q.sorting.isEmpty()) {
            matches.sort(comparator(q.sorting));
        }
        int total = matches.size();
        int from = Math.min(Math.max(0, q.from), total);
        int to = q.limit > 0 ? Math.min(total, from + q.limit) : total;
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject e : matches.subList(from, to)) page.add(e.deepCopy());
        return new Query.Page(page, total, from, to < total);
    }

    /** Number of entities a query matches (paging ignored). */
    public int count(Query q) {
        int from = q.from, limit = q.limit;
        q.page(0, 0);
        int n = query(q).total;
        q.page(from, limit);
        return n;
    }

    private enum Kind { REF, MULTI, NUMBER, DATE, BOOL, TEXT }

    private Kind kindOf(JsonObject field) {
        if (field == null) return Kind.TEXT;
        switch (Json.str(field, "type", "String")) {
            case "Entity":
                return Kind.REF;
            case "MultiPickList":
                return Kind.MULTI;
            case "Integer":
            case "Long":
            case "Double":
            case "Money":
            case "Duration":
                return Kind.NUMBER;
            case "Date":
            case "DateTime":
                return Kind.DATE;
            case "Boolean":
                return Kind.BOOL;
            default:
                return Kind.TEXT;
        }
    }

    private boolean matches(JsonObject e, Query.Condition c) {
        String type = typeOf(Json.str(e, "id"));
        JsonObject f = fieldAt(type, c.field);
        Kind kind = kindOf(f);
        JsonElement v = valueAt(e, c.field);
        boolean blank = Json.isNull(v) || (v.isJsonPrimitive() && v.getAsString().isEmpty());
        switch (c.op) {
            case BLANK:
                return blank;
            case NOT_BLANK:
                return !blank;
            case EQUALS:
            case IN:
                return !blank && anyEquals(kind, f, v, c.values);
            case NOT_EQUALS:
            case NOT_IN:
                return blank || !anyEquals(kind, f, v, c.values);
            case CONTAINS:
                return !blank && containsAny(kind, v, c.values);
            case NOT_CONTAINS:
                return blank || !containsAny(kind, v, c.values);
            case MORE_THAN:
            case AFTER:
                return !blank && !c.values.isEmpty() && compare(kind, v, c.values.get(0)) > 0;
            case LESS_THAN:
            case BEFORE:
                return !blank && !c.values.isEmpty() && compare(kind, v, c.values.get(0)) < 0;
            case BETWEEN:
                return !blank && inRange(kind, v, c.from, c.to);
            case NOT_BETWEEN:
                return blank || !inRange(kind, v, c.from, c.to);
            default:
                return true;
        }
    }

    private boolean anyEquals(Kind kind, JsonObject f, JsonElement v, List<String> values) {
        for (String want : values) {
            if (want == null) continue;
            switch (kind) {
                case REF: {
                    String id = refId(v);
                    if (id != null && id.equals(fullRef(f, want))) return true;
                    break;
                }
                case MULTI: {
                    Set<String> have = multiValues(v.getAsString());
                    Set<String> asked = multiValues(want);
                    for (String a : asked) if (have.contains(a)) return true;
                    break;
                }
                case NUMBER:
                case DATE:
                    if (compare(kind, v, want) == 0) return true;
                    break;
                case BOOL:
                    if (Boolean.parseBoolean(v.getAsString()) == Boolean.parseBoolean(want)) return true;
                    break;
                default:
                    if (v.isJsonPrimitive() && v.getAsString().equalsIgnoreCase(want)) return true;
            }
        }
        return false;
    }

    /** "/State/Active" for "Active" on a field referencing State; ids pass through. */
    private static String fullRef(JsonObject f, String value) {
        if (value.startsWith("/")) return value;
        List<String> refs = Json.strings(f, "referencedEntities");
        return refs.isEmpty() ? value : idOf(refs.get(0), value);
    }

    /** "/Type/a;b" or "a;b" → {a, b}. */
    private static Set<String> multiValues(String s) {
        String v = s;
        if (typeOf(v) != null) v = valueOf(v);
        Set<String> out = new LinkedHashSet<>();
        for (String p : v.split(";")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    private boolean containsAny(Kind kind, JsonElement v, List<String> values) {
        String text;
        if (kind == Kind.REF) {
            text = displayValue(entities.get(refId(v)));
            if (text == null) text = valueOf(refId(v));
        } else {
            text = v.isJsonPrimitive() ? v.getAsString() : Json.write(v);
        }
        if (text == null) return false;
        String t = text.toLowerCase(Locale.ROOT);
        for (String want : values) {
            if (want != null && t.contains(want.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    private boolean inRange(Kind kind, JsonElement v, String from, String to) {
        boolean okFrom = from == null || from.isEmpty() || compare(kind, v, from) >= 0;
        boolean okTo = to == null || to.isEmpty() || compare(kind, v, to) <= 0;
        return okFrom && okTo;
    }

    /** Compares a stored value with a filter value (numbers by amount, dates by day, else text). */
    private int compare(Kind kind, JsonElement v, String want) {
        if (kind == Kind.NUMBER) {
            Double a = number(v);
            Double b = parseAmount(want);
            if (a == null || b == null) return a == null ? -1 : 1;
            return Double.compare(a, b);
        }
        String a = v.isJsonPrimitive() ? v.getAsString() : Json.write(v);
        if (kind == Kind.DATE) {
            return day(a).compareTo(day(want));
        }
        return a.compareToIgnoreCase(want);
    }

    private static String day(String s) {
        return s.length() > 10 ? s.substring(0, 10) : s;
    }

    /** Number of a stored numeric value (plain number, numeric text, or {"value":n} of Money/Duration). */
    static Double number(JsonElement v) {
        if (Json.isNull(v)) return null;
        if (v.isJsonObject()) return number(v.getAsJsonObject().get("value"));
        if (!v.isJsonPrimitive()) return null;
        return parseAmount(v.getAsString());
    }

    /** "12.5", "12.5#USD", "3#Days#Regular" → the leading amount. */
    static Double parseAmount(String s) {
        if (s == null) return null;
        String a = s.split("#", 2)[0].trim();
        try {
            return a.isEmpty() ? null : Double.parseDouble(a);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Comparator<JsonObject> comparator(List<Query.Sort> sorting) {
        Comparator<JsonObject> result = null;
        for (Query.Sort s : sorting) {
            Comparator<JsonObject> c = (x, y) -> {
                Comparable<Object> a = sortKey(x, s.field);
                Comparable<Object> b = sortKey(y, s.field);
                if (a == null && b == null) return 0;
                if (a == null) return 1;   // blanks last
                if (b == null) return -1;
                int r = a.compareTo(b);
                return s.ascending ? r : -r;
            };
            result = result == null ? c : result.thenComparing(c);
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Comparable<Object> sortKey(JsonObject e, String path) {
        JsonObject f = fieldAt(typeOf(Json.str(e, "id")), path);
        JsonElement v = valueAt(e, path);
        if (Json.isNull(v)) return null;
        switch (kindOf(f)) {
            case REF: {
                String id = refId(v);
                String refType = typeOf(id);
                if (refType != null && isPickupType(refType)) {
                    List<JsonObject> p = pickups(refType);
                    for (int i = 0; i < p.size(); i++) {
                        if (valueOf(id).equals(Json.str(p.get(i), "value"))) return (Comparable) Integer.valueOf(i);
                    }
                    return (Comparable) Integer.valueOf(p.size());
                }
                String shown = displayValue(entities.get(id));
                return (Comparable) (shown == null ? "" : shown.toLowerCase(Locale.ROOT));
            }
            case NUMBER: {
                Double d = number(v);
                return d == null ? null : (Comparable) d;
            }
            case BOOL:
                return (Comparable) Boolean.valueOf(Boolean.parseBoolean(v.getAsString()));
            default:
                return (Comparable) (v.isJsonPrimitive() ? v.getAsString().toLowerCase(Locale.ROOT) : Json.write(v));
        }
    }

    // ================================================================ recent items

    /** Remembers that a user opened an entity (most recent first). */
    public void addRecentItem(String userId, String entityId) {
        LinkedList<JsonObject> list = recentItems.computeIfAbsent(userId, k -> new LinkedList<>());
        list.removeIf(r -> entityId.equals(Json.str(r, "entityId")));
        list.addFirst(Json.obj("entityId", entityId, "displayName", displayValue(entities.get(entityId))));
        while (list.size() > RECENT_ITEMS_KEPT) list.removeLast();
    }

    /** The user's recent items as the home screen wants them: {entityId, displayName, isDeleted}. */
    public List<JsonObject> recentItems(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : recentItems.getOrDefault(userId, new LinkedList<>())) {
            String id = Json.str(r, "entityId");
            JsonObject e = entities.get(id);
            String name = e != null ? displayValue(e) : Json.str(r, "displayName");
            out.add(Json.obj("entityId", id, "displayName", name == null ? "" : name, "isDeleted", e == null));
        }
        return out;
    }

    // ================================================================ views

    /** A view entry {id, typeNames, definition, ...}, or null. */
    public JsonObject view(String viewId) {
        JsonObject v = views.get(viewId);
        return v == null ? null : v.deepCopy();
    }

    public Collection<String> viewIds() {
        return new ArrayList<>(views.keySet());
    }

    /** The type a view lists or shows (its first typeNames entry). */
    public String viewTypeName(String viewId) {
        List<String> t = Json.strings(views.get(viewId), "typeNames");
        return t.isEmpty() ? null : t.get(0);
    }

    /** The id of the view of a kind ("SubsystemView", "ObjectDetailsView", ...) for a type, or null. */
    public String currentViewId(String typeName, String viewType) {
        for (JsonObject v : views.values()) {
            String id = Json.str(v, "id");
            if (viewType.equals(typeOf(id)) && Json.strings(v, "typeNames").contains(typeName)) return id;
        }
        return null;
    }

    /** A view's definition as a user sees it: the seed definition with the user's saved parts laid over it. Null when unknown. */
    public JsonObject viewDefinition(String viewId, String userId) {
        JsonObject v = views.get(viewId);
        if (v == null) return null;
        JsonObject def = orEmpty(Json.object(v, "definition")).deepCopy();
        JsonObject o = viewOverrides.get(userId + "|" + viewId);
        if (o != null) {
            for (Map.Entry<String, JsonElement> part : o.entrySet()) def.add(part.getKey(), part.getValue().deepCopy());
        }
        return def;
    }

    /** Saves one part of a view definition for a user (e.g. "mobileSortingView" or "mobileFiltersView"). */
    public void saveViewPart(String viewId, String userId, String part, JsonElement value) {
        viewOverrides.computeIfAbsent(userId + "|" + viewId, k -> new JsonObject()).add(part, value.deepCopy());
    }

    // ================================================================ stopwatch

    /** The user's running/paused stopwatch record, or null when there is none. */
    public JsonObject stopwatch(String userId) {
        JsonObject s = stopwatches.get(userId);
        return s == null ? null : s.deepCopy();
    }

    /** Sets (or with null removes) the user's stopwatch record. */
    public void setStopwatch(String userId, JsonObject record) {
        if (record == null) stopwatches.remove(userId);
        else stopwatches.put(userId, record.deepCopy());
    }

    // ================================================================ files

    /** Stores (or replaces) the file of a document: its name, content type and bytes. */
    public void putFile(String documentId, String fileName, String contentType, byte[] bytes) {
        files.put(documentId, Json.obj("fileName", fileName, "contentType", contentType,
                "base64", java.util.Base64.getEncoder().encodeToString(bytes)));
    }

    /** A document's file as {fileName, contentType} (a copy), or null when it has none. */
    public JsonObject file(String documentId) {
        JsonObject f = files.get(documentId);
        if (f == null) return null;
        JsonObject c = f.deepCopy();
        c.remove("base64");
        return c;
    }

    /** The bytes of a document's file, or null when it has none. */
    public byte[] fileBytes(String documentId) {
        JsonObject f = files.get(documentId);
        return f == null ? null : java.util.Base64.getDecoder().decode(Json.str(f, "base64"));
    }

    // ================================================================ transactions

    /** A copy of the changeable data (entities, recent items, view parts, stopwatches, files). */
    public Object snapshot() {
        return copy(new Object[]{entities, recentItems, viewOverrides, stopwatches, files});
    }

    /** Puts back what {@link #snapshot()} copied; the snapshot itself stays as it was. */
    @SuppressWarnings("unchecked")
    public void restore(Object snapshot) {
        Object[] parts = copy((Object[]) snapshot);
        entities = (LinkedHashMap<String, JsonObject>) parts[0];
        recentItems = (Map<String, LinkedList<JsonObject>>) parts[1];
        viewOverrides = (Map<String, JsonObject>) parts[2];
        stopwatches = (Map<String, JsonObject>) parts[3];
        files = (Map<String, JsonObject>) parts[4];
    }

    @SuppressWarnings("unchecked")
    private static Object[] copy(Object[] parts) {
        LinkedHashMap<String, JsonObject> e = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> x : ((Map<String, JsonObject>) parts[0]).entrySet()) e.put(x.getKey(), x.getValue().deepCopy());
        Map<String, LinkedList<JsonObject>> r = new HashMap<>();
        for (Map.Entry<String, LinkedList<JsonObject>> x : ((Map<String, LinkedList<JsonObject>>) parts[1]).entrySet()) {
            LinkedList<JsonObject> l = new LinkedList<>();
            for (JsonObject o : x.getValue()) l.add(o.deepCopy());
            r.put(x.getKey(), l);
        }
        Map<String, JsonObject> v = new HashMap<>();
        for (Map.Entry<String, JsonObject> x : ((Map<String, JsonObject>) parts[2]).entrySet()) v.put(x.getKey(), x.getValue().deepCopy());
        Map<String, JsonObject> s = new HashMap<>();
        for (Map.Entry<String, JsonObject> x : ((Map<String, JsonObject>) parts[3]).entrySet()) s.put(x.getKey(), x.getValue().deepCopy());
        Map<String, JsonObject> f = new HashMap<>();
        for (Map.Entry<String, JsonObject> x : ((Map<String, JsonObject>) parts[4]).entrySet()) f.put(x.getKey(), x.getValue().deepCopy());
        return new Object[]{e, r, v, s, f};
    }

    /** New random value for client-less ids (UUID text). */
    public static String newUuid() {
        return UUID.randomUUID().toString();
    }
}
