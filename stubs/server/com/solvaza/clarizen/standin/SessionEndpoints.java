// Stands in for the app's server: who is signed in (user info, organization info, stopwatch state).
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * <ul>
 * <li>POST private/mobile/userinfo → {fullName, licenseType, addableClasses, landingPage, imageUrl, superUser, financial}.</li>
 * <li>POST private/mobile/organizationinfo → OrganizationInfo (organizationId as text, numericFormat 1-based).</li>
 * <li>POST private/mobile/stopwatch {action:"CurrentId"} → {currentId?, state?} of the user's stopwatch
 *   ({} when there is none); {action:"TimeEntries"} → {timeEntries:[{workItemId, date, duration}]}
 *   ({@link StopwatchEndpoints#timeEntries}). The stopwatch record lives in {@link DataStore#stopwatch}
 *   ({id, state, segments}, kept by {@link StopwatchEndpoints}).</li>
 * </ul>
 */
public final class SessionEndpoints implements Endpoints {
    @Override
    public void register(Router r) {
        r.post(Router.P + "userinfo", this::userInfo);
        r.post(Router.P + "organizationinfo", this::organizationInfo);
        r.post(Router.P + "stopwatch", this::stopwatch);
    }

    private JsonElement userInfo(Call c) {
        JsonObject u = c.user();
        String userId = c.userId();
        List<String> addable = new ArrayList<>();
        for (String t : Json.strings(u, "addableClasses")) {
            if (c.store.hasType(t) && !Json.bool(c.store.type(t), "disabled", false)) addable.add(t);
        }
        String imageUrl = Json.str(u, "image") != null ? c.store.imageUrl("/User/" + userId) : c.store.defaultUserIconUrl();
        return Json.obj(
                "fullName", c.store.fullName(userId),
                "licenseType", Json.str(u, "licenseType", "Full"),
                "addableClasses", addable,
                "landingPage", Json.str(u, "landingPage", ""),
                "imageUrl", imageUrl,
                "superUser", Json.bool(u, "superUser", false),
                "financial", Json.bool(u, "financial", false));
    }

    private JsonElement organizationInfo(Call c) {
        JsonObject o = c.store.organization();
        if (!o.has("managedCurrencies")) o.add("managedCurrencies", new JsonArray());
        return o;
    }

    private JsonElement stopwatch(Call c) {
        String action = c.required("action");
        JsonObject sw = c.store.stopwatch(c.userId());
        switch (action) {
            case "CurrentId":
                if (sw == null) return new JsonObject();
                return Json.obj("currentId", Json.str(sw, "id"), "state", Json.str(sw, "state"));
            case "TimeEntries": {
                JsonArray entries = sw == null ? null : StopwatchEndpoints.timeEntries(c.store, sw);
                return Json.obj("currentId", sw == null ? null : Json.str(sw, "id"),
                        "state", sw == null ? null : Json.str(sw, "state"),
                        "timeEntries", entries == null ? new JsonArray() : entries);
            }
            default:
                throw ApiError.invalidArgument("Unknown stopwatch action " + action);
        }
    }
}
