// Stands in for the app's server: moves entities along their lifecycle (data/changestate).
package com.solvaza.clarizen.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * POST data/changestate {ids:[id], state: StateType name, executionOptions?} → {}.
 * <p>
 * For each entity the lifecycle of its root type (describeentitylifecycle) must hold a rule leaving
 * its current State with a destination whose {@code state} is the one asked, and the user must be
 * authorized for that destination's method ({@link PersonalDataEndpoints#authorizedMethods}: update
 * permission, approvals only for approvers). The entity's State then becomes the destination's
 * stateName. Every entity is checked before any is changed: one refusal (InvalidOperation,
 * Unauthorized, EntityNotFound) changes nothing.
 */
public final class ChangeStateEndpoints implements Endpoints {
    @Override
    public void register(Router r) {
        r.post("data/changestate", this::changeState);
    }

    private JsonElement changeState(Call c) {
        String state = c.required("state");
        List<String> ids = c.strings("ids");
        if (ids.isEmpty()) throw ApiError.missingArgument("ids");
        List<String> newStates = new ArrayList<>();
        for (String id : ids) {
            newStates.add(destination(c.store, c.userId(), RelationEndpoints.existing(c.store, id), state));
        }
        for (int i = 0; i < ids.size(); i++) {
            c.store.update(ids.get(i), Json.obj("State", newStates.get(i)));
        }
        return new JsonObject();
    }

    /** The State id the entity moves to when asked for the StateType name, or an ApiError saying why it may not. */
    static String destination(DataStore store, String userId, JsonObject stored, String state) {
        String id = Json.str(stored, "id");
        String type = DataStore.typeOf(id);
        String name = store.label(type) + " \"" + store.displayValue(stored) + "\"";
        String from = DataStore.valueOf(DataStore.refId(stored.get("State")));
        for (JsonElement lc : store.lifecycles()) {
            if (!store.superClass(type).equals(Json.str(lc.getAsJsonObject(), "typeName"))) continue;
            for (JsonObject rule : Json.objects(lc.getAsJsonObject(), "rules")) {
                if (from == null || !from.equals(Json.str(rule, "fromState"))) continue;
                for (JsonObject d : Json.objects(rule, "destinations")) {
                    if (!state.equals(Json.str(d, "state"))) continue;
                    if (!PersonalDataEndpoints.authorizedMethods(store, userId, stored).contains(Json.str(d, "method"))) {
                        throw ApiError.bad(ApiError.UNAUTHORIZED, "You may not " + Json.str(d, "methodDisplay") + " " + name);
                    }
                    return "/State/" + Json.str(d, "stateName");
                }
            }
            throw ApiError.bad(ApiError.INVALID_OPERATION, name + " cannot move from " + from + " to " + state);
        }
        throw ApiError.bad(ApiError.INVALID_OPERATION, store.label(type) + " has no lifecycle");
    }
}
