// Stands in for the app's server: entities by id (retrieve, create, update, delete), defaults for new ones.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

/**
 * <ul>
 * <li>GET data/objects/&lt;Type&gt;/&lt;id&gt;?Fields=a,b.c&amp;Permissions=None|Object|ObjectAndFields → the entity
 *   itself with the asked fields (dotted names nest into the referenced object) and, unless None,
 *   its {@code Permissions}.</li>
 * <li>PUT data/objects/&lt;Type&gt;/&lt;id&gt; (client id) or PUT data/objects/&lt;Type&gt; (new number, as links are made)
 *   with the field map → {id}.</li>
 * <li>POST data/objects/&lt;Type&gt;/&lt;id&gt; with the field map (explicit null clears a field) → {}.</li>
 * <li>DELETE data/objects/&lt;Type&gt;/&lt;id&gt; → {}; also deletes the entity's master-detail children
 *   and the link entities that point at it.</li>
 * <li>POST data/createandretrieve {entity:{field map incl. "id"}, fields:[...]} → {entity}.</li>
 * <li>POST data/retrievemultiple and POST private/mobile//drilldownretrieve {ids, fields, permissions?}
 *   → {results:[{entity}|{error}]}, one per id in order (a missing entity gives an error item).</li>
 * <li>POST private/mobile/objectdefaults {typeName, parentId?, fields} → {entity} with id
 *   "/&lt;Type&gt;/new", the metadata's default values, Parent (and what follows from it) when
 *   parentId is given, and {@code Permissions} for a new object.</li>
 * </ul>
 * Field maps are checked by {@link FieldChecks}; unknown types and fields, wrong values and missing
 * references are refused with a ResponseError (status 400, never 404). On create, CreatedBy and
 * CreatedOn are set when the type has them; a work item's Project follows its Parent; types with sub
 * types (WorkItem, GenericTask, Case, Group) are not created themselves. A contact created or
 * updated as main contact stops the customer's other contacts being it ({@link ItemActionEndpoints#oneMainContact}).
 * Creates, updates, deletes and defaults also follow {@link ChangeRules} (refusals and questions).
 */
public final class ObjectEndpoints implements Endpoints {
    @Override
    public void register(Router r) {
        r.get("data/objects*", this::retrieve);
        r.put("data/objects*", this::create);
        r.post("data/objects*", this::update);
        r.delete("data/objects*", this::delete);
        r.post("data/createandretrieve", this::createAndRetrieve);
        r.post("data/retrievemultiple", this::retrieveMultiple);
        r.post(Router.P + "/drilldownretrieve", this::retrieveMultiple);
        r.post(Router.P + "drilldownretrieve", this::retrieveMultiple);
        r.post(Router.P + "objectdefaults", this::defaults);
    }

    // ---------------------------------------------------------------- requests

    private JsonElement retrieve(Call c) {
        String id = idFromPath(c, true);
        List<String> fields = c.listParam("Fields");
        JsonObject stored = c.store.get(id);
        if (stored == null) throw ApiError.notFound(id);
        return wire(c.store, c.userId(), stored, checkedPaths(c.store, DataStore.typeOf(id), fields), c.param("Permissions"));
    }

    private JsonElement create(Call c) {
        String id = idFromPath(c, false);
        String type = id.substring(1).split("/", 2)[0];
        String value = DataStore.valueOf(id);
        String sent = Json.str(c.json(), "id");
        if (sent != null && (value != null ? !sent.equals(id) : !type.equals(DataStore.typeOf(sent)))) {
            throw ApiError.invalidArgument("The id " + sent + " does not match the address data/objects" + id);
        }
        if (value == null && sent != null) value = DataStore.valueOf(sent);
        JsonObject created = create(c.store, type, value, c.json(), c.userId());
        return Json.obj("id", Json.str(created, "id"));
    }

    private JsonElement update(Call c) {
        String id = idFromPath(c, true);
        ChangeRules.askBeforeMoving(c.store, id, c.json());
        update(c.store, id, c.json(), c.userId());
        return new JsonObject();
    }

    private JsonElement delete(Call c) {
        String id = idFromPath(c, true);
        if (ChangeRules.mayDelete(c.store, id, c.json())) delete(c.store, id);
        return new JsonObject();
    }

    private JsonElement createAndRetrieve(Call c) {
        JsonObject entity = c.object("entity");
        if (entity == null) throw ApiError.missingArgument("entity");
        String id = Json.str(entity, "id");
        String type = DataStore.typeOf(id);
        if (type == null) throw ApiError.invalidArgument("The entity needs an id \"/Type/value\"");
        FieldChecks.checkType(c.store, type);
        List<String> fields = checkedPaths(c.store, type, c.strings("fields"));
        JsonObject created = create(c.store, type, DataStore.valueOf(id), entity, c.userId());
        return Json.obj("entity", wire(c.store, c.userId(), created, fields, "ObjectAndFields"));
    }

    private JsonElement retrieveMultiple(Call c) {
        JsonArray results = new JsonArray();
        List<String> fields = c.strings("fields");
        String permissions = c.str("permissions");
        for (String id : c.strings("ids")) {
            FieldChecks.checkType(c.store, DataStore.typeOf(id) == null ? id : DataStore.typeOf(id));
            List<String> paths = checkedPaths(c.store, DataStore.typeOf(id), fields);
            JsonObject stored = c.store.get(id);
            if (stored == null) {
                results.add(Json.obj("error", ApiError.notFound(id).toJson()));
            } else {
                results.add(Json.obj("entity", wire(c.store, c.userId(), stored, paths, permissions)));
            }
        }
        return Json.obj("results", results);
    }

    private JsonElement defaults(Call c) {
        String type = c.required("typeName");
        FieldChecks.checkType(c.store, type);
        String parentId = c.str("parentId");
        ChangeRules.checkParent(c.store, parentId);
        List<String> fields = checkedPaths(c.store, type, c.strings("fields"));
        JsonObject fresh = FieldChecks.defaults(c.store, type, c.userId());
        fresh.addProperty("id", DataStore.idOf(type, "new"));
        if (parentId != null && !parentId.isEmpty() && c.store.field(type, "Parent") != null) {
            JsonObject checkedParent = FieldChecks.checked(c.store, type, Json.obj("Parent", parentId), false, c.userId());
            fresh.add("Parent", checkedParent.get("Parent"));
            derive(c.store, type, fresh);
        }
        JsonObject wire = c.store.project(fresh, fields);
        wire.add("Permissions", newObjectPermissions(c.store, type));
        return Json.obj("entity", wire);
    }

    // ---------------------------------------------------------------- shared work (usable by other endpoint groups)

    /**
     * Creates an entity from a client field map: checked by {@link FieldChecks} (defaults, required
     * fields), CreatedBy/CreatedOn set when the type has them, a work item's Project derived from its
     * Parent. value = the id's value part (a client UUID) or null for the next number. The stored entity.
     */
    public static JsonObject create(DataStore store, String type, String value, JsonObject fieldMap, String userId) {
        JsonObject fields = FieldChecks.checked(store, type, fieldMap, true, userId);
        ChangeRules.checkParent(store, DataStore.refId(fields.get("Parent")));
        if (!store.leafTypes(type).contains(type)) {
            throw ApiError.bad(ApiError.INVALID_TYPE, store.label(type) + " is abstract: create one of " + String.join(", ", store.leafTypes(type)));
        }
        if (store.field(type, "CreatedBy") != null) fields.addProperty("CreatedBy", "/User/" + userId);
        if (store.field(type, "CreatedOn") != null) {
            fields.addProperty("CreatedOn", Json.now());
        }
        derive(store, type, fields);
        JsonObject created = store.create(type, value, fields);
        ItemActionEndpoints.oneMainContact(store, created);
        return created;
    }

    /** Updates an entity from a client field map (explicit null clears), checked like {@link #create}. The stored entity. */
    public static JsonObject update(DataStore store, String id, JsonObject fieldMap, String userId) {
        String type = DataStore.typeOf(id);
        FieldChecks.checkType(store, type);
        if (!store.exists(id)) throw ApiError.notFound(id);
        JsonObject fields = FieldChecks.checked(store, type, fieldMap, false, userId);
        derive(store, type, fields);
        JsonObject updated = store.update(id, fields);
        ItemActionEndpoints.oneMainContact(store, updated);
        return updated;
    }

    /** Deletes an entity with its master-detail children and the link entities that point at it. */
    public static void delete(DataStore store, String id) {
        if (!store.exists(id)) throw ApiError.notFound(id);
        store.delete(id);
        for (JsonObject r : store.relations(DataStore.typeOf(id))) {
            String link = Json.str(r, "linkTypeName");
            if ((link != null && !link.isEmpty()) || !Json.bool(r, "masterDetail", false)) continue;
            Query q = new Query(Json.str(r, "relatedTypeName")).where(Json.str(r, "sourceFieldName"), Query.Op.IN, id);
            for (JsonObject child : store.query(q).items) {
                if (store.exists(Json.str(child, "id"))) delete(store, Json.str(child, "id"));
            }
        }
        for (String linkType : store.typeNames()) {
            if (Json.objects(store.type(linkType), "possibleLinks").isEmpty()) continue;
            for (JsonObject f : store.fields(linkType)) {
                if (!"Entity".equals(Json.str(f, "type"))) continue;
                for (JsonObject link : store.query(new Query(linkType).where(Json.str(f, "name"), Query.Op.IN, id)).items) {
                    if (store.exists(Json.str(link, "id"))) store.delete(Json.str(link, "id"));
                }
            }
        }
    }

    /**
     * The wire form the client reads: asked fields (all stored ones when none are asked) and, for
     * permissions Object / ObjectAndFields, the {@code Permissions} object of the user on it.
     */
    public static JsonObject wire(DataStore store, String userId, JsonObject stored, List<String> fields, String permissions) {
        JsonObject w = store.project(stored, fields == null || fields.isEmpty() ? null : fields);
        if (permissions != null && !"None".equals(permissions)) {
            w.add("Permissions", store.permissions(userId, stored, "ObjectAndFields".equals(permissions)));
        }
        return w;
    }

    /** Checks each requested field name on the type ({@link FieldChecks#checkPath}) and returns them. */
    public static List<String> checkedPaths(DataStore store, String type, List<String> fields) {
        FieldChecks.checkType(store, type);
        for (String f : fields) FieldChecks.checkPath(store, type, f);
        return fields;
    }

    /** Permissions on a new object: everything but read-only (Read) and hidden (None) fields may be written. */
    public static JsonObject newObjectPermissions(DataStore store, String type) {
        JsonArray fieldPermissions = new JsonArray();
        for (JsonObject f : store.fields(type)) {
            String visibility = Json.str(f, "visibility", "Public");
            String perm = "Hidden".equals(visibility) ? "None" : "ReadOnly".equals(visibility) ? "Read" : "ReadWrite";
            fieldPermissions.add(Json.obj("fieldName", Json.str(f, "name"), "permissions", perm));
        }
        JsonArray objectPermissions = new JsonArray();
        objectPermissions.add("Update");
        objectPermissions.add("Delete");
        return Json.obj("objectPermissions", objectPermissions, "fieldPermissions", fieldPermissions);
    }

    // ---------------------------------------------------------------- helpers

    /** A work item's Project: its Parent when that is a Project, else the Parent's Project. */
    private static void derive(DataStore store, String type, JsonObject fields) {
        if (!store.isA(type, "WorkItem") || !fields.has("Parent") || store.field(type, "Project") == null) return;
        String parent = DataStore.refId(fields.get("Parent"));
        JsonObject p = parent == null ? null : store.get(parent);
        String project = p == null ? null
                : store.isA(DataStore.typeOf(parent), "Project") ? parent : DataStore.refId(p.get("Project"));
        if (project == null) fields.add("Project", JsonNull.INSTANCE);
        else fields.add("Project", new JsonPrimitive(project));
    }

    /** "/Type/value" (or "/Type" when no value was given) from the path after data/objects; InvalidType for unknown types. */
    private static String idFromPath(Call c, boolean needValue) {
        String rest = c.rest;
        if (!rest.startsWith("/") || rest.length() < 2) throw ApiError.invalidArgument("No entity in the address data/objects" + rest);
        int slash = rest.indexOf('/', 1);
        String type = slash < 0 ? rest.substring(1) : rest.substring(1, slash);
        String value = slash < 0 ? "" : rest.substring(slash + 1);
        FieldChecks.checkType(c.store, type);
        if (value.isEmpty()) {
            if (needValue) throw ApiError.invalidArgument("No entity id in the address data/objects" + rest);
            return "/" + type;
        }
        return DataStore.idOf(type, value);
    }
}
