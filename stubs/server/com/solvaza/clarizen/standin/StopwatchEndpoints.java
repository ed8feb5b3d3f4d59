// Stands in for the app's server: the stopwatch (start, pause, resume, cancel) whose time runs by the server's clock, and its time entries.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A user has at most one stopwatch: a Stopwatch entity {WorkItem, User, State:/StopwatchState/Running|Paused,
 * StartedOn, ElapsedTime} and the user's record in {@link DataStore#stopwatch} {id, state:"Running"|"Paused",
 * segments:[{from, to?}]} (epoch milliseconds of each stretch it ran; the open one has no "to").
 * ElapsedTime is computed from the segments by the server's clock, in days (Duration {value, unit:"Days"}).
 * <ul>
 * <li>executeaction "StopWatch" {case}: "Add" (ids = [work item]) starts one running, when the user has
 *   none and may report time on the item ("StopWatchAdd" of {@link PersonalDataEndpoints#authorizedMethods});
 *   "Pause" and "Resume" (ids = [stopwatch]) stop and restart the clock; "Cancel" removes it. The answer's
 *   data is {currentId, state} of the user's stopwatch afterwards ({} when there is none).</li>
 * <li>{@link #timeEntries}: what private/mobile/stopwatch {action:"TimeEntries"} answers: the time it ran,
 *   one entry per day it ran on, {workItemId, date, duration:{value (hours), unit:"Hours"}}.</li>
 * </ul>
 */
public final class StopwatchEndpoints implements Endpoints {
    private static final String RUNNING = "Running";
    private static final String PAUSED = "Paused";
    private static final double DAY_MILLIS = 86_400_000d;

    @Override
    public void register(Router r) {
        r.store().computeField("ElapsedTime", StopwatchEndpoints::elapsedTime);
        ActionEndpoints.register("StopWatch", StopwatchEndpoints::stopWatch);
    }

    private static JsonObject stopWatch(Call c, List<String> ids, JsonObject params) {
        String action = Json.str(params, "case");
        String user = c.userId();
        JsonObject sw = c.store.stopwatch(user);
        long now = System.currentTimeMillis();
        if ("Add".equals(action)) {
            if (sw != null) return error("You already have a stopwatch; stop it before starting another");
            JsonObject item = RelationEndpoints.existing(c.store, ids.isEmpty() ? null : ids.get(0));
            if (!PersonalDataEndpoints.authorizedMethods(c.store, user, item).contains("StopWatchAdd")) {
                return error("You may not report time on " + c.store.displayValue(item));
            }
            JsonObject created = c.store.create("Stopwatch", null, Json.obj("WorkItem", Json.str(item, "id"), "User", "/User/" + user,
                    "State", "/StopwatchState/" + RUNNING, "StartedOn", Json.now()));
            JsonArray segments = new JsonArray();
            segments.add(Json.obj("from", now));
            sw = Json.obj("id", Json.str(created, "id"), "state", RUNNING, "segments", segments);
            c.store.setStopwatch(user, sw);
            return ActionEndpoints.answer("Stopwatch started for " + c.store.displayValue(item), data(sw));
        }
        if (sw == null || !ids.contains(Json.str(sw, "id"))) throw ApiError.notFound(ids.isEmpty() ? "Stopwatch" : ids.get(0));
        JsonArray segments = Json.array(sw, "segments");
        JsonObject last = segments.get(segments.size() - 1).getAsJsonObject();
        switch (String.valueOf(action)) {
            case "Pause":
                if (!RUNNING.equals(Json.str(sw, "state"))) return error("The stopwatch is not running");
                last.addProperty("to", now);
                return changed(c, user, sw, PAUSED, "Stopwatch paused");
            case "Resume":
                if (!PAUSED.equals(Json.str(sw, "state"))) return error("The stopwatch is not paused");
                segments.add(Json.obj("from", now));
                return changed(c, user, sw, RUNNING, "Stopwatch resumed");
            case "Cancel":
                c.store.delete(Json.str(sw, "id"));
                c.store.setStopwatch(user, null);
                return ActionEndpoints.answer(null, null);
            default:
                throw ApiError.invalidArgument("Unknown stopwatch case " + action);
        }
    }

    private static JsonObject changed(Call c, String user, JsonObject sw, String state, String confirmation) {
        sw.addProperty("state", state);
        c.store.setStopwatch(user, sw);
        c.store.update(Json.str(sw, "id"), Json.obj("State", "/StopwatchState/" + state));
        return ActionEndpoints.answer(confirmation, data(sw));
    }

    private static JsonObject data(JsonObject sw) {
        return Json.obj("currentId", Json.str(sw, "id"), "state", Json.str(sw, "state"));
    }

    private static JsonObject error(String message) {
        return Json.obj("errors", Json.arr(List.of(message)));
    }

    /** ElapsedTime of a stopwatch entity: the time its user's stopwatch ran so far, in days. */
    private static JsonElement elapsedTime(DataStore store, JsonObject stopwatch) {
        String user = DataStore.valueOf(DataStore.refId(stopwatch.get("User")));
        JsonObject sw = user == null ? null : store.stopwatch(user);
        long millis = 0;
        if (sw != null && Json.str(stopwatch, "id").equals(Json.str(sw, "id"))) {
            for (long[] s : segments(sw)) millis += s[1] - s[0];
        }
        return Json.obj("value", millis / DAY_MILLIS, "unit", "Days");
    }

    /** The time entries of a user's stopwatch record (see the class comment). */
    public static JsonArray timeEntries(DataStore store, JsonObject sw) {
        JsonObject stopwatch = store.get(Json.str(sw, "id"));
        Map<LocalDate, Long> byDay = new TreeMap<>();
        ZoneId zone = ZoneId.systemDefault();
        for (long[] s : segments(sw)) {
            for (long from = s[0]; from < s[1]; ) {
                LocalDate day = Instant.ofEpochMilli(from).atZone(zone).toLocalDate();
                long next = Math.min(s[1], day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli());
                byDay.merge(day, next - from, Long::sum);
                from = next;
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<LocalDate, Long> d : byDay.entrySet()) {
            out.add(Json.obj("workItemId", DataStore.refId(stopwatch == null ? null : stopwatch.get("WorkItem")), "date", d.getKey().toString(),
                    "duration", Json.obj("value", Math.round(d.getValue() / 36_000d) / 100.0, "unit", "Hours")));
        }
        return out;
    }

    /** [from, to] of each stretch the stopwatch ran; a running one ends now. */
    private static long[][] segments(JsonObject sw) {
        List<JsonObject> segments = Json.objects(sw, "segments");
        long[][] out = new long[segments.size()][];
        for (int i = 0; i < out.length; i++) {
            JsonObject s = segments.get(i);
            long from = s.get("from").getAsLong();
            out[i] = new long[]{from, s.has("to") ? s.get("to").getAsLong() : System.currentTimeMillis()};
        }
        return out;
    }
}
