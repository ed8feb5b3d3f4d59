// Stands in for the app's server: navigation panel, current view ids, mobile view definitions, type capabilities.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * <ul>
 * <li>POST private/mobile/navigationpanel {includeCustomActions} → {navigationItems:[{navigationId, displayName, imageBytes?}]}
 *   (seed "navigation"; a missing displayName is the type's plural label).</li>
 * <li>POST private/mobile/currentviewid {typeName, viewType} → {id:"/&lt;viewType&gt;/&lt;value&gt;"}
 *   (first seed view of that kind whose typeNames hold the type).</li>
 * <li>POST private/mobile/mobileviewdefinition {viewId, sourceEntityId?} → {definition:{...}} (the user's
 *   saved sorting/filters laid over the seed definition). An unknown view id answers with a message
 *   holding "No mobile view for type", on which the client drops its cached view id and asks again.</li>
 * <li>POST private/mobile/typehascustomactions {typeName} → {hasCustomActions} (seed type "customActions" non-empty).</li>
 * <li>POST private/mobile/typehasaddaction {typeName} → {hasAddAction}: the user may add the type or one of its leaf types.</li>
 * </ul>
 */
public final class ViewEndpoints implements Endpoints {
    @Override
    public void register(Router r) {
        r.post(Router.P + "navigationpanel", this::navigation);
        r.post(Router.P + "currentviewid", this::currentViewId);
        r.post(Router.P + "mobileviewdefinition", this::definition);
        r.post(Router.P + "typehascustomactions", this::hasCustomActions);
        r.post(Router.P + "typehasaddaction", this::hasAddAction);
    }

    private JsonElement navigation(Call c) {
        JsonArray items = new JsonArray();
        for (JsonElement e : c.store.navigation()) {
            JsonObject item = e.getAsJsonObject();
            String id = Json.str(item, "navigationId");
            if (id == null) continue;
            if (!item.has("displayName")) {
                item.addProperty("displayName", c.store.hasType(id) ? c.store.labelPlural(id) : id);
            }
            items.add(item);
        }
        return Json.obj("navigationItems", items);
    }

    private JsonElement currentViewId(Call c) {
        String typeName = c.required("typeName");
        String viewType = c.required("viewType");
        String id = c.store.currentViewId(typeName, viewType);
        if (id == null) {
            throw ApiError.invalidArgument("No mobile view for type " + typeName + " (" + viewType + ")");
        }
        return Json.obj("id", id);
    }

    private JsonElement definition(Call c) {
        String viewId = c.required("viewId");
        JsonObject def = c.store.viewDefinition(viewId, c.userId());
        if (def == null) {
            String type = DataStore.typeOf(viewId);
            throw ApiError.invalidArgument("No mobile view for type: view " + viewId + " does not exist"
                    + (type == null ? "" : " (" + type + ")"));
        }
        return Json.obj("definition", def);
    }

    private JsonElement hasCustomActions(Call c) {
        String typeName = c.required("typeName");
        JsonArray actions = Json.array(c.store.type(typeName), "customActions");
        return Json.obj("hasCustomActions", actions != null && actions.size() > 0);
    }

    private JsonElement hasAddAction(Call c) {
        String typeName = c.required("typeName");
        List<String> addable = Json.strings(c.user(), "addableClasses");
        boolean has = false;
        if (c.store.hasType(typeName)) {
            for (String leaf : c.store.leafTypes(typeName)) {
                if (addable.contains(leaf) && !Json.bool(c.store.type(leaf), "disabled", false)) has = true;
            }
        }
        return Json.obj("hasAddAction", has || addable.contains(typeName));
    }
}
