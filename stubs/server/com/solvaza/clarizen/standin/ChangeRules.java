// Stands in for the app's server: business rules checked before an entity is added, changed or deleted.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;

/**
 * Rules the data/objects requests go through besides the metadata checks of {@link FieldChecks}.
 * A rule either refuses (a ResponseError) or asks a question (a ResponseError carrying
 * {@code question}); the client answers by sending the same request again with
 * {@code executionOptions} [{fieldName: &lt;question id&gt;, value: true}] (inside the field map for
 * updates, in the body for deletes).
 * <ul>
 * <li>{@link #checkParent}: nothing is added under a completed or cancelled work item (new work
 *   items, their defaults with a parentId, and shortcuts).</li>
 * <li>{@link #askBeforeMoving}: moving the start date of a work item that has sub-items asks how to
 *   reschedule them (question {@link #FORWARD} or {@link #BACKWARD}). The client answers with
 *   private/mobile/reschedule ({@link RescheduleEndpoints}); answering the question itself, or the
 *   option "Rescheduling", saves the new date and leaves the sub-items as they are.</li>
 * <li>{@link #mayDelete}: a work item with submitted or approved time reported on it (or on one of
 *   its sub-items) cannot be deleted; a customer that still has contacts cannot be deleted, and the
 *   server offers to mark it Cancelled instead (question {@link #CUSTOMER_NOT_DELETABLE}).</li>
 * </ul>
 */
public final class ChangeRules {
    public static final String FORWARD = "BCS.BusinessLogic.Errors.RescheduleSubTreeForwardWarn";
    public static final String BACKWARD = "BCS.BusinessLogic.Errors.RescheduleSubTreeBackwardWarn";
    public static final String CUSTOMER_NOT_DELETABLE = "BCS.Core.Messages.Keys.CustomerSubsystem_CannotBeDeletedReason";

    private ChangeRules() {
    }

    /** InvalidOperation when parentId names a completed or cancelled work item. */
    public static void checkParent(DataStore store, String parentId) {
        JsonObject parent = parentId == null ? null : store.get(parentId);
        if (parent == null || !store.isA(DataStore.typeOf(parentId), "WorkItem")) return;
        String state = DataStore.refId(parent.get("State"));
        if ("/State/Completed".equals(state) || "/State/Cancelled".equals(state)) {
            throw ApiError.bad(ApiError.INVALID_OPERATION, store.displayValue(parent) + " is "
                    + DataStore.valueOf(state).toLowerCase() + ": nothing can be added under it");
        }
    }

    /** Asks before an update (field map as sent) moves the start of a work item with sub-items; see the class comment. */
    public static void askBeforeMoving(DataStore store, String id, JsonObject fieldMap) {
        String type = DataStore.typeOf(id);
        JsonObject item = store.get(id);
        if (item == null || !store.isA(type, "WorkItem") || !fieldMap.has("StartDate")) return;
        LocalDate from = day(item.get("StartDate"));
        LocalDate to = day(fieldMap.get("StartDate"));
        if (from == null || to == null || from.equals(to)) return;
        int subItems = RescheduleEndpoints.subItems(store, id).size();
        String question = to.isAfter(from) ? FORWARD : BACKWARD;
        if (subItems == 0 || answered(fieldMap, question) || answered(fieldMap, "Rescheduling")) return;
        throw ApiError.bad(ApiError.VALIDATION_RULE_ERROR, "Moving the start of " + store.displayValue(item)
                + " affects its " + subItems + " sub-items.")
                .withQuestion(Json.obj("type", "OverrideSkip", "id", question));
    }

    /**
     * Checks a delete (body as sent); true when the entity may be deleted, false when the answer to
     * the question changed it instead (a customer marked Cancelled). Refusals and questions are thrown.
     */
    public static boolean mayDelete(DataStore store, String id, JsonObject body) {
        JsonObject entity = store.get(id);
        String type = DataStore.typeOf(id);
        if (entity == null) return true;
        if (store.isA(type, "WorkItem")) {
            List<String> items = RescheduleEndpoints.subItems(store, id);
            items.add(id);
            Query reported = new Query("Timesheet").where("WorkItem", Query.Op.IN, items.toArray(new String[0]))
                    .where("State", Query.Op.IN, "/State/Submitted", "/State/Approved");
            if (store.count(reported) > 0) {
                throw ApiError.bad(ApiError.INVALID_OPERATION, store.displayValue(entity)
                        + " has submitted time reported on it and cannot be deleted");
            }
        }
        if (store.isA(type, "Customer")) {
            int contacts = store.count(new Query("ContactPerson").where("Customer", Query.Op.IN, id));
            if (contacts > 0 && !answered(body, CUSTOMER_NOT_DELETABLE)) {
                throw ApiError.bad(ApiError.VALIDATION_RULE_ERROR, store.displayValue(entity) + " still has " + contacts
                        + (contacts == 1 ? " contact" : " contacts") + " and cannot be deleted. Mark it as Cancelled instead?")
                        .withQuestion(Json.obj("type", "YesNo", "id", CUSTOMER_NOT_DELETABLE));
            }
            if (contacts > 0) {
                store.update(id, Json.obj("State", "/State/Cancelled"));
                return false;
            }
        }
        return true;
    }

    /** Whether executionOptions (in a field map or a delete body) answer the question with a true value. */
    public static boolean answered(JsonObject body, String question) {
        JsonArray options = Json.array(body, "executionOptions");
        if (options == null) return false;
        for (JsonElement o : options) {
            if (!o.isJsonObject() || !question.equals(Json.str(o.getAsJsonObject(), "fieldName"))) continue;
            String value = Json.str(o.getAsJsonObject(), "value");
            if ("true".equalsIgnoreCase(value) || "1".equals(value)) return true;
        }
        return false;
    }

    /** The day of a stored or sent date ("yyyy-MM-dd[THH:mm...]"), or null when there is none or it is no date. */
    static LocalDate day(JsonElement v) {
        if (Json.isNull(v) || !v.isJsonPrimitive() || v.getAsString().length() < 10) return null;
        try {
            return LocalDate.parse(v.getAsString().substring(0, 10));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
