// Stands in for the app's server: the weekly timesheet (rows, day and week totals), the current week, reporting permissions, submitting and reminders.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * <ul>
 * <li>POST private/mobile/currentweek → {currentDayInWeek: 1..7, timeFilter:{fromDate, toDate}}: the week
 *   (Monday to Sunday, {@link ViewQueries#WEEK_START}) holding today.</li>
 * <li>POST private/mobile/gettimesheets {typeName, queryName, viewId, userId?, timeFilter?, searchFilter?,
 *   filters?, sorting?, paging} → {entities, paging, daysTotal:[{fieldName:"DAY1".."DAY7", value:Duration}],
 *   weekTotal:{value:Duration}}. Whose timesheet: userId ("/User/…"; the caller when absent), which the
 *   caller may see when it is their own, they are a super user or the user's direct manager. The week:
 *   timeFilter, or the current week when null. Rows: the work items of the type on which the user
 *   reported time that week, and the open work items the user is a resource of; filtered, sorted,
 *   searched and paged like getitems. Each row carries the view's fields, State, {@code canReport}
 *   (the caller may add timesheets to it) and for each day with entries "DAY&lt;n&gt;": the entries
 *   [{id, Duration, State, Overtime, Comment}]. Totals add up all the user's entries of the week, in hours.</li>
 * <li>POST private/mobile/objectpermissions {entityId, methods:[s]} → {permissions:["true"|"false"]}, one per
 *   method: whether the caller may run it on the entity ({@link PersonalDataEndpoints#authorizedMethods}).</li>
 * <li>executeaction "SubmitTimesheets" {timeFilter:{fromDate, toDate}, viewId, userId}: the user's entries of
 *   those days whose State may go to Submitted by the Timesheet lifecycle are submitted; none → an error.</li>
 * <li>executeaction "TimesheetReminder" {userIds:[id], startDate}: reminds each user to submit the timesheet of
 *   the week starting startDate (their own, or, for a super user or direct manager, others'); the reminder is
 *   kept as an entry of the user's {@code TimesheetReminders} and the confirmation names the users.</li>
 * </ul>
 */
public final class TimesheetEndpoints implements Endpoints {
    public static final int DEFAULT_PAGE_SIZE = 20;
    private static final String SUBMITTED = "/State/Submitted";

    @Override
    public void register(Router r) {
        r.post(Router.P + "currentweek", this::currentWeek);
        r.post(Router.P + "gettimesheets", this::timesheets);
        r.post(Router.P + "objectpermissions", this::objectPermissions);
        ActionEndpoints.register("SubmitTimesheets", TimesheetEndpoints::submit);
        ActionEndpoints.register("TimesheetReminder", TimesheetEndpoints::remind);
    }

    // ---------------------------------------------------------------- requests

    private JsonElement currentWeek(Call c) {
        LocalDate today = LocalDate.now();
        LocalDate from = weekStart(today);
        return Json.obj("currentDayInWeek", (int) ChronoUnit.DAYS.between(from, today) + 1,
                "timeFilter", Json.obj("fromDate", from.toString(), "toDate", from.plusDays(6).toString()));
    }

    private JsonElement timesheets(Call c) {
        String typeName = c.required("typeName");
        FieldChecks.checkType(c.store, typeName);
        String user = c.str("userId") == null ? "/User/" + c.userId() : c.str("userId");
        checkMayAct(c, user, "see the timesheet of");
        JsonObject timeFilter = c.object("timeFilter");
        LocalDate from = timeFilter == null ? weekStart(LocalDate.now()) : LocalDate.parse(day(Json.str(timeFilter, "fromDate")));
        LocalDate to = timeFilter == null ? from.plusDays(6) : LocalDate.parse(day(Json.str(timeFilter, "toDate")));
        String viewId = c.str("viewId");
        JsonObject def = viewId == null ? null : c.store.viewDefinition(viewId, c.userId());
        if (viewId != null && def == null) throw ApiError.invalidArgument("No mobile view for type " + typeName + ": view " + viewId + " does not exist");

        List<JsonObject> entries = entries(c.store, user, from, to);
        Set<String> rows = new LinkedHashSet<>();
        for (JsonObject e : entries) rows.add(DataStore.refId(e.get("WorkItem")));
        for (JsonObject link : c.store.query(new Query("ResourceLink").where("Resource", Query.Op.IN, user)).items) {
            JsonObject item = c.store.get(DataStore.refId(link.get("WorkItem")));
            if (item != null && !isClosed(item)) rows.add(Json.str(item, "id"));
        }

        Query q = new Query(typeName).filter(e -> rows.contains(Json.str(e, "id")));
        JsonArray filters = c.array("filters");
        JsonArray sorting = c.array("sorting");
        ViewQueries.applyFilters(q, filters != null ? filters : ViewQueries.filtersOf(def), c.store, c.userId());
        ViewQueries.applySorting(q, sorting != null ? sorting : ViewQueries.sortingOf(def));
        q.search(c.str("searchFilter"));
        Paging paging = Paging.of(c.json(), DEFAULT_PAGE_SIZE);
        Query.Page page = c.store.query(paging.applyTo(q));

        List<String> fields = ViewQueries.moduleFields(c.store, Json.object(def, "mobileView"), typeName);
        if (!fields.contains("State")) fields.add("State");
        List<String> entryFields = List.of("Duration", "State", "Overtime", "Comment");
        JsonArray out = new JsonArray();
        for (JsonObject item : page.items) {
            JsonObject row = c.store.project(item, fields);
            row.addProperty("canReport", PersonalDataEndpoints.authorizedMethods(c.store, c.userId(), item).contains("AddTimesheets"));
            for (JsonObject e : entries) {
                if (!Json.str(item, "id").equals(DataStore.refId(e.get("WorkItem")))) continue;
                String dayKey = "DAY" + (ChronoUnit.DAYS.between(from, LocalDate.parse(day(Json.str(e, "ReportedDate")))) + 1);
                if (!row.has(dayKey)) row.add(dayKey, new JsonArray());
                row.getAsJsonArray(dayKey).add(c.store.project(e, entryFields));
            }
            out.add(row);
        }

        JsonObject org = c.store.organization();
        double[] hours = new double[(int) Math.max(0, ChronoUnit.DAYS.between(from, to) + 1)];
        for (JsonObject e : entries) {
            hours[(int) ChronoUnit.DAYS.between(from, LocalDate.parse(day(Json.str(e, "ReportedDate"))))] += hours(e.get("Duration"), org);
        }
        JsonArray daysTotal = new JsonArray();
        double week = 0;
        for (int i = 0; i < hours.length; i++) {
            daysTotal.add(Json.obj("fieldName", "DAY" + (i + 1), "value", inHours(hours[i])));
            week += hours[i];
        }
        return Json.obj("entities", out, "paging", paging.answer(page), "daysTotal", daysTotal, "weekTotal", Json.obj("value", inHours(week)));
    }

    private JsonElement objectPermissions(Call c) {
        String id = c.required("entityId");
        JsonObject stored = RelationEndpoints.existing(c.store, id);
        List<String> allowed = PersonalDataEndpoints.authorizedMethods(c.store, c.userId(), stored);
        JsonArray permissions = new JsonArray();
        for (String method : c.strings("methods")) permissions.add(String.valueOf(allowed.contains(method)));
        return Json.obj("permissions", permissions);
    }

    private static JsonObject submit(Call c, List<String> ids, JsonObject params) {
        JsonObject timeFilter = Json.object(params, "timeFilter");
        String user = Json.str(params, "userId");
        if (timeFilter == null || user == null) throw ApiError.missingArgument(timeFilter == null ? "timeFilter" : "userId");
        checkMayAct(c, user, "submit the timesheet of");
        LocalDate from = LocalDate.parse(day(Json.str(timeFilter, "fromDate")));
        LocalDate to = LocalDate.parse(day(Json.str(timeFilter, "toDate")));
        int submitted = 0;
        for (JsonObject e : entries(c.store, user, from, to)) {
            if (!canGo(c.store, DataStore.refId(e.get("State")), SUBMITTED)) continue;
            c.store.update(Json.str(e, "id"), Json.obj("State", SUBMITTED));
            submitted++;
        }
        String days = from.equals(to) ? dayName(from) : "the week of " + dayName(from);
        if (submitted == 0) {
            return Json.obj("errors", Json.arr(List.of("There are no hours to submit for " + days)));
        }
        return ActionEndpoints.answer((submitted == 1 ? "1 time entry" : submitted + " time entries") + " submitted for " + days, null);
    }

    private static JsonObject remind(Call c, List<String> ids, JsonObject params) {
        List<String> users = Json.strings(params, "userIds");
        String startDate = Json.str(params, "startDate");
        if (users.isEmpty() || startDate == null) throw ApiError.missingArgument(users.isEmpty() ? "userIds" : "startDate");
        String week = dayName(LocalDate.parse(day(startDate)));
        List<String> names = new ArrayList<>();
        for (String user : users) {
            checkMayAct(c, user, "remind");
            JsonObject u = c.store.get(user);
            JsonArray reminders = Json.array(u, "TimesheetReminders");
            JsonArray kept = reminders == null ? new JsonArray() : reminders;
            kept.add(Json.obj("week", day(startDate), "by", "/User/" + c.userId()));
            c.store.update(user, Json.obj("TimesheetReminders", kept));
            names.add(c.store.displayValue(u));
        }
        return ActionEndpoints.answer("A reminder to submit the timesheet for the week of " + week + " was sent to " + String.join(", ", names), null);
    }

    // ---------------------------------------------------------------- helpers

    /** The first day of the week holding the day. */
    public static LocalDate weekStart(LocalDate day) {
        return day.with(TemporalAdjusters.previousOrSame(ViewQueries.WEEK_START));
    }

    /** The user's ("/User/…") time entries reported on the days from..to. */
    private static List<JsonObject> entries(DataStore store, String user, LocalDate from, LocalDate to) {
        return store.query(new Query("Timesheet").where("ReportedBy", Query.Op.IN, user)
                .between("ReportedDate", from.toString(), to.toString()).orderBy("ReportedDate", true)).items;
    }

    /** The caller may act on the user's timesheet: their own, or as a super user or the user's direct manager. */
    private static void checkMayAct(Call c, String user, String what) {
        JsonObject u = c.store.get(user);
        if (u == null || !"User".equals(DataStore.typeOf(user))) throw ApiError.notFound(user);
        String me = "/User/" + c.userId();
        if (!me.equals(user) && !Json.bool(c.user(), "superUser", false) && !me.equals(DataStore.refId(u.get("DirectManager")))) {
            throw ApiError.bad(ApiError.UNAUTHORIZED, "You may not " + what + " " + c.store.displayValue(u));
        }
    }

    /** Whether the Timesheet lifecycle leads from the state to the target state. */
    private static boolean canGo(DataStore store, String state, String target) {
        for (JsonElement lc : store.lifecycles()) {
            if (!"Timesheet".equals(Json.str(lc.getAsJsonObject(), "typeName"))) continue;
            for (JsonObject rule : Json.objects(lc.getAsJsonObject(), "rules")) {
                if (!DataStore.valueOf(state).equals(Json.str(rule, "fromState"))) continue;
                for (JsonObject d : Json.objects(rule, "destinations")) {
                    if (DataStore.valueOf(target).equals(Json.str(d, "stateName"))) return true;
                }
            }
        }
        return false;
    }

    private static boolean isClosed(JsonObject item) {
        String state = DataStore.refId(item.get("State"));
        return "/State/Completed".equals(state) || "/State/Cancelled".equals(state);
    }

    /** A stored Duration in hours (working days of the organization's hoursInDay; "c" units by the clock). */
    static double hours(JsonElement duration, JsonObject org) {
        Double amount = DataStore.number(duration);
        if (amount == null || !duration.isJsonObject()) return 0;
        String unit = Json.str(duration.getAsJsonObject(), "unit", "Hours");
        boolean calendar = unit.startsWith("c") && unit.length() > 1 && Character.isUpperCase(unit.charAt(1));
        String u = calendar ? unit.substring(1) : unit;
        double dayHours = calendar ? 24 : Json.integer(org, "hoursInDay", 8);
        switch (u) {
            case "Minutes": return amount / 60;
            case "Hours": return amount;
            case "Weeks": return amount * dayHours * (calendar ? 7 : Json.integer(org, "daysInWeek", 5));
            case "Months": return amount * dayHours * (calendar ? 30 : Json.integer(org, "daysInMonth", 21));
            default: return amount * dayHours;
        }
    }

    /** A Duration of so many hours, to two decimals. */
    static JsonObject inHours(double hours) {
        return Json.obj("value", Math.round(hours * 100) / 100.0, "unit", "Hours", "durationType", "Default");
    }

    private static String day(String date) {
        if (date == null) throw ApiError.missingArgument("fromDate/toDate");
        return date.length() > 10 ? date.substring(0, 10) : date;
    }

    private static String dayName(LocalDate day) {
        return day.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US));
    }
}
