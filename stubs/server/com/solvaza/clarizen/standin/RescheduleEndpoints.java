// Stands in for the app's server: moving a work item's dates together with the work items below it.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * POST private/mobile/reschedule {entityId, date, changeStartDate, reschedulingType, ...} → {}.
 * The client sends it after answering a rescheduling question ({@link ChangeRules#askBeforeMoving}).
 * With changeStartDate the work item starts on date and its due date moves by as many days
 * (it keeps its length); without it, it is due on date. Its sub-items (all work items below it by
 * Parent) follow by reschedulingType:
 * <ul>
 * <li>"MoveUDDates": each sub-item's start and due dates move by the same number of days;</li>
 * <li>"CancelUDFlag": their own dates are given up and they line up with the item again: each starts
 *   when it starts (or, when the due date changed, is due when it is due), keeping its length.</li>
 * </ul>
 * Refused: an entity that is no work item or that the user may not update, a date that is no
 * "yyyy-MM-dd" date, another reschedulingType.
 */
public final class RescheduleEndpoints implements Endpoints {
    @Override
    public void register(Router r) {
        r.post(Router.P + "reschedule", this::reschedule);
    }

    private JsonElement reschedule(Call c) {
        String id = c.required("entityId");
        JsonObject item = RelationEndpoints.existing(c.store, id);
        if (!c.store.isA(DataStore.typeOf(id), "WorkItem")) {
            throw ApiError.invalidArgument(c.store.label(DataStore.typeOf(id)) + " is not a work item");
        }
        if (!Json.strings(c.store.permissions(c.userId(), item, false), "objectPermissions").contains("Update")) {
            throw ApiError.bad(ApiError.UNAUTHORIZED, "You may not change " + c.store.displayValue(item));
        }
        LocalDate date = ChangeRules.day(c.json().get("date"));
        if (date == null) throw ApiError.invalidArgument("date must be a date (yyyy-MM-dd), not " + c.str("date"));
        String type = c.required("reschedulingType");
        if (!type.equals("MoveUDDates") && !type.equals("CancelUDFlag")) {
            throw ApiError.invalidArgument("Unknown reschedulingType " + type);
        }
        boolean start = c.bool("changeStartDate", false);
        String field = start ? "StartDate" : "DueDate";
        LocalDate old = ChangeRules.day(item.get(field));
        long days = old == null ? 0 : ChronoUnit.DAYS.between(old, date);

        JsonObject moved = Json.obj(field, date.toString());
        if (start) shift(item, "DueDate", days, moved);
        c.store.update(id, moved);
        for (String subId : subItems(c.store, id)) {
            JsonObject sub = c.store.get(subId);
            JsonObject change = new JsonObject();
            if (type.equals("MoveUDDates")) {
                shift(sub, "StartDate", days, change);
                shift(sub, "DueDate", days, change);
            } else {
                LocalDate s = ChangeRules.day(sub.get("StartDate"));
                LocalDate d = ChangeRules.day(sub.get("DueDate"));
                long length = s == null || d == null ? 0 : ChronoUnit.DAYS.between(s, d);
                change.addProperty("StartDate", (start ? date : date.minusDays(length)).toString());
                change.addProperty("DueDate", (start ? date.plusDays(length) : date).toString());
            }
            c.store.update(subId, change);
        }
        return new JsonObject();
    }

    /** Puts the entity's date field moved by days into change (nothing when the field is empty). */
    private static void shift(JsonObject entity, String field, long days, JsonObject change) {
        LocalDate d = ChangeRules.day(entity.get(field));
        if (d != null) change.addProperty(field, d.plusDays(days).toString());
    }

    /** Ids of all work items below a work item by Parent (children, their children, ...). */
    public static List<String> subItems(DataStore store, String id) {
        List<String> out = new ArrayList<>();
        List<String> level = new ArrayList<>();
        level.add(id);
        while (!level.isEmpty()) {
            List<String> next = new ArrayList<>();
            for (JsonObject child : store.query(new Query("WorkItem").where("Parent", Query.Op.IN, level.toArray(new String[0]))).items) {
                String childId = Json.str(child, "id");
                if (!out.contains(childId) && !childId.equals(id)) {
                    out.add(childId);
                    next.add(childId);
                }
            }
            level = next;
        }
        return out;
    }
}
