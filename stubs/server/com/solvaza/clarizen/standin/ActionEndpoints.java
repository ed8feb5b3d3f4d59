// Stands in for the app's server: executeaction (a dispatcher other groups add actions to) and custom actions.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <ul>
 * <li>POST private/mobile/executeaction {action, ids:[id], params:{...}} → {confirmations:[s], errors:[s],
 *   data:{currentId?, state?}}. The action is run by the handler registered for its name; an
 *   unknown action → InvalidArgument. A handler's answer gets the missing lists and data filled in
 *   ({@link #answer} builds one).</li>
 * <li>POST private/mobile/getcustomactions {ids, typeName} → {actions:[{displayName, enabled}]}: the seed
 *   type's "customActions" (the app does not read them: its custom actions are not joined up).</li>
 * <li>POST private/mobile/linkshavecustomactions {viewId, sourceEntityId, linkId?} →
 *   {linksHaveCustomActions:{&lt;relation apiName in lower case&gt;: bool}, itemLinkHaveCustomActions: bool}:
 *   for each relation panel of the view whether the relation's link type (for a relation without
 *   one: its related type) has custom actions, and for linkId whether its type has.</li>
 * </ul>
 * Adding an action, e.g. in another group's register():
 * <pre>
 *   ActionEndpoints.register("FollowUnfollow", (call, ids, params) -> {
 *       ...
 *       return ActionEndpoints.answer("Followed", null);
 *   });
 * </pre>
 */
public final class ActionEndpoints implements Endpoints {
    /** Runs one executeaction request; returns its answer (null = nothing to say) or throws {@link ApiError}. */
    public interface Action {
        JsonObject run(Call call, List<String> ids, JsonObject params);
    }

    private static final Map<String, Action> ACTIONS = new ConcurrentHashMap<>();

    /** Adds (or replaces) the handler of an action name. */
    public static void register(String action, Action handler) {
        ACTIONS.put(action, handler);
    }

    /** An answer with one confirmation (or none when null) and the given data (or an empty object). */
    public static JsonObject answer(String confirmation, JsonObject data) {
        JsonArray confirmations = new JsonArray();
        if (confirmation != null) confirmations.add(confirmation);
        return Json.obj("confirmations", confirmations, "errors", new JsonArray(), "data", data == null ? new JsonObject() : data);
    }

    @Override
    public void register(Router r) {
        r.post(Router.P + "executeaction", this::execute);
        r.post(Router.P + "getcustomactions", this::customActions);
        r.post(Router.P + "linkshavecustomactions", this::linksHaveCustomActions);
    }

    private JsonElement execute(Call c) {
        String action = c.required("action");
        Action handler = ACTIONS.get(action);
        if (handler == null) throw ApiError.invalidArgument("Unsupported action " + action);
        JsonObject params = c.object("params");
        JsonObject out = handler.run(c, c.strings("ids"), params == null ? new JsonObject() : params);
        if (out == null) out = new JsonObject();
        if (!(out.get("confirmations") instanceof JsonArray)) out.add("confirmations", new JsonArray());
        if (!(out.get("errors") instanceof JsonArray)) out.add("errors", new JsonArray());
        if (!(out.get("data") instanceof JsonObject)) out.add("data", new JsonObject());
        return out;
    }

    private JsonElement customActions(Call c) {
        String typeName = c.str("typeName");
        JsonArray actions = Json.array(c.store.type(typeName), "customActions");
        return Json.obj("actions", actions == null ? new JsonArray() : actions.deepCopy());
    }

    private JsonElement linksHaveCustomActions(Call c) {
        String sourceId = c.required("sourceEntityId");
        String type = DataStore.typeOf(RelationEndpoints.existing(c.store, sourceId).get("id").getAsString());
        JsonObject links = new JsonObject();
        String viewId = c.str("viewId");
        JsonObject def = viewId == null ? null : c.store.viewDefinition(viewId, c.userId());
        for (JsonObject panel : Json.objects(Json.object(def, "mobileRelationsView"), "relations")) {
            String name = Json.str(panel, "apiName");
            JsonObject relation = name == null ? null : c.store.relation(type, name);
            if (relation == null) continue;
            String link = Json.str(relation, "linkTypeName");
            String rowType = link != null && !link.isEmpty() ? link : Json.str(relation, "relatedTypeName");
            links.addProperty(name.toLowerCase(), hasCustomActions(c.store, rowType));
        }
        String linkId = c.str("linkId");
        boolean itemLink = linkId != null && hasCustomActions(c.store, DataStore.typeOf(linkId));
        return Json.obj("linksHaveCustomActions", links, "itemLinkHaveCustomActions", itemLink);
    }

    private static boolean hasCustomActions(DataStore store, String type) {
        JsonArray a = Json.array(store.type(type), "customActions");
        return a != null && a.size() > 0;
    }
}
