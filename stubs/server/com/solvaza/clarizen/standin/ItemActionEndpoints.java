// Stands in for the app's server: item actions run through executeaction (follow, like, join, approval reminders) and the main-contact rule.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * executeaction actions ({@link ActionEndpoints}), each on every id sent, refusing the whole request
 * (InvalidOperation, EntityNotFound) when one id does not fit:
 * <ul>
 * <li>FollowUnfollow {toggleToTrue}: the user follows (true) or stops following (false) entities
 *   of types with a Followers relation.</li>
 * <li>LikeUnlike {toggleToTrue}: the user likes or stops liking entities the Like type may point
 *   at, as system setting "Enable Likes" allows: 0/false none, 1/true all, 2 discussion messages only.</li>
 * <li>JoinLeave {toggleToTrue}: the user joins or leaves groups.</li>
 * <li>ApprovalsRequest {}: reminds the approvers of submitted expense sheets (the owner's direct
 *   manager, else the super users); the answer names them. A sheet not submitted gets an error
 *   line instead.</li>
 * </ul>
 * Per-user state is kept by {@link PersonalDataEndpoints}, which objectpersonaldata answers from.
 * <p>{@link #oneMainContact}: a customer has one main contact; making a contact main clears it on
 * the customer's other contacts (data/objects create and update).
 */
public final class ItemActionEndpoints implements Endpoints {
    @Override
    public void register(Router r) {
        ActionEndpoints.register("FollowUnfollow", (c, ids, p) -> {
            boolean on = toggle(p);
            List<String> done = new ArrayList<>();
            for (JsonObject e : entities(c, ids)) {
                if (c.store.relation(DataStore.typeOf(Json.str(e, "id")), "Followers") == null) throw refused(c, e, "followed");
                done.add((on ? "You follow " : "You no longer follow ") + c.store.displayValue(e));
            }
            for (String id : ids) PersonalDataEndpoints.setFollowing(c.store, c.userId(), id, on);
            return answer(done);
        });
        ActionEndpoints.register("LikeUnlike", (c, ids, p) -> {
            boolean on = toggle(p);
            List<String> done = new ArrayList<>();
            for (JsonObject e : entities(c, ids)) {
                if (!likeable(c.store, DataStore.typeOf(Json.str(e, "id")))) throw refused(c, e, "liked");
                done.add((on ? "You like " : "You no longer like ") + c.store.displayValue(e));
            }
            for (String id : ids) PersonalDataEndpoints.setLiking(c.store, c.userId(), id, on);
            return answer(done);
        });
        ActionEndpoints.register("JoinLeave", (c, ids, p) -> {
            boolean on = toggle(p);
            List<String> done = new ArrayList<>();
            for (JsonObject e : entities(c, ids)) {
                if (!c.store.isA(DataStore.typeOf(Json.str(e, "id")), "Group")) throw refused(c, e, "joined");
                done.add((on ? "You joined " : "You left ") + c.store.displayValue(e));
            }
            for (String id : ids) PersonalDataEndpoints.setMember(c.store, c.userId(), id, on);
            return answer(done);
        });
        ActionEndpoints.register("ApprovalsRequest", (c, ids, p) -> {
            List<String> sent = new ArrayList<>();
            JsonArray errors = new JsonArray();
            for (JsonObject e : entities(c, ids)) {
                if (!c.store.isA(DataStore.typeOf(Json.str(e, "id")), "ExpenseSheet")) throw refused(c, e, "sent for approval");
                if (!"/State/Submitted".equals(DataStore.refId(e.get("State")))) {
                    errors.add(c.store.displayValue(e) + " is not submitted");
                } else {
                    sent.add("Approval reminder for " + c.store.displayValue(e) + " sent to " + String.join(", ", approvers(c.store, e)));
                }
            }
            JsonObject out = answer(sent);
            out.add("errors", errors);
            return out;
        });
    }

    /** Clears MainContact on the customer's other contacts when this stored contact is its main contact. */
    public static void oneMainContact(DataStore store, JsonObject contact) {
        String customer = DataStore.refId(contact.get("Customer"));
        if (!"ContactPerson".equals(DataStore.typeOf(Json.str(contact, "id"))) || customer == null
                || !Json.bool(contact, "MainContact", false)) return;
        for (JsonObject other : store.query(new Query("ContactPerson").where("Customer", Query.Op.IN, customer)).items) {
            if (!Json.str(other, "id").equals(Json.str(contact, "id")) && Json.bool(other, "MainContact", false)) {
                store.update(Json.str(other, "id"), Json.obj("MainContact", false));
            }
        }
    }

    private static boolean toggle(JsonObject params) {
        if (Json.isNull(params.get("toggleToTrue"))) throw ApiError.missingArgument("toggleToTrue");
        return Json.bool(params, "toggleToTrue", false);
    }

    private static List<JsonObject> entities(Call c, List<String> ids) {
        if (ids.isEmpty()) throw ApiError.missingArgument("ids");
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) out.add(RelationEndpoints.existing(c.store, id));
        return out;
    }

    private static ApiError refused(Call c, JsonObject e, String what) {
        return ApiError.bad(ApiError.INVALID_OPERATION, c.store.labelPlural(DataStore.typeOf(Json.str(e, "id"))) + " cannot be " + what);
    }

    private static JsonObject answer(List<String> confirmations) {
        JsonObject out = ActionEndpoints.answer(null, null);
        out.add("confirmations", Json.arr(confirmations));
        return out;
    }

    /** Whether the Like type may point at the type and the "Enable Likes" setting allows liking it. */
    private static boolean likeable(DataStore store, String type) {
        JsonElement setting = store.setting("Enable Likes");
        double allowed = setting == null ? 0 : setting.getAsJsonPrimitive().isBoolean() ? (setting.getAsBoolean() ? 1 : 0) : setting.getAsDouble();
        if (allowed == 0 || (allowed == 2 && !store.isA(type, "DiscussionMessage"))) return false;
        for (String target : Json.strings(store.field("Like", "Entity"), "referencedEntities")) {
            if (store.isA(type, target)) return true;
        }
        return false;
    }

    /** Names of who approves the sheet: its owner's direct manager, else every super user. */
    private static List<String> approvers(DataStore store, JsonObject sheet) {
        List<String> out = new ArrayList<>();
        String ownerId = DataStore.refId(sheet.get("Owner"));
        JsonObject owner = ownerId == null ? null : store.get(ownerId);
        String manager = owner == null ? null : DataStore.refId(owner.get("DirectManager"));
        if (manager != null) {
            out.add(store.displayValue(store.get(manager)));
        } else {
            for (JsonObject u : store.users()) {
                if (Json.bool(u, "superUser", false)) out.add(store.fullName(Json.str(u, "id")));
            }
        }
        return out;
    }
}
