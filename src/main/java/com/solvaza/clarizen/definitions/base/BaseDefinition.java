/*
 * Default per-type definitions: each hook returns a new empty list or null, and the two overlay
 * methods derive their lists from the item and module actions, so a subclass that overrides those
 * gets matching overlays.
 */
package com.solvaza.clarizen.definitions.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The BaseDefinition class supplies shared definitions for all types.
 * Specific definitions should be implemented per type by inheriting from this class and overriding definition methods.
 */
public class BaseDefinition {

    /**
     * A fresh list on each call lets subclasses append to the super result, as
     * CustomObjectDefinitions does.
     */
    public List<ActionDefinition> moduleActions() {
        return new ArrayList<>();
    }

    public List<ActionDefinition> moduleEditActions() {
        return new ArrayList<>();
    }

    public List<ActionDefinition> moduleRowActions(boolean isSelectMode) {
        return new ArrayList<>();
    }

    public List<ActionDefinition> moduleRowOverlayActionsWithParams(Map<String, Object> params) {
        return new ArrayList<>();
    }

    public List<String> itemVisiblePanels() {
        return new ArrayList<>();
    }

    public List<ActionDefinition> itemActionsWithParams(Map<String, Object> params, boolean isSelectMode) {
        return new ArrayList<>();
    }

    public List<ActionDefinition> itemOverlayActionsWithParams(Map<String, Object> params) {
        // Overlay actions are the item actions built with select mode off, minus any that use the
        // More handler.
        List<ActionDefinition> actions = itemActionsWithParams(params, false);
        List<ActionDefinition> overlayActions = new ArrayList<>();
        for (ActionDefinition action : actions) {
            if(action.handler.equals("More"))
                continue;
            overlayActions.add(action);
        }
        return overlayActions;
    }

    public List<ActionDefinition> moduleOverlayActions() {
        List<ActionDefinition> actions = moduleActions();
        for (ActionDefinition action : actions) {
            if (action.handler.equals("Add")) {
                Map<String, Object> data = new HashMap<>();
                data.put("typeName", action.data.get("typeName"));
                data.put("isDark", true);
                // Replaces each Add action's data with only typeName and isDark set to true,
                // dropping any other keys; the actions returned by moduleActions are changed in
                // place.
                action.data = data;
            }
        }
        return actions;
    }

    /**
     * No add definition by default, so callers get null.
     */
    public ActionDefinition getModuleAddDefinition(Map<String, Object> data) {
        return null;
    }
}
