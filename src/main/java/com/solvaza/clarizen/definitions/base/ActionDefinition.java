/*
 * Describes one UI action, covering icon, title, toggle variants, display mode and a parameter
 * map, and builds the handler object that carries it out. The handler class is found by reflection
 * from the handler name, constructed with the data map when that map is non-empty, given the
 * definition's flags, and cached for later calls.
 */
package com.solvaza.clarizen.definitions.base;

import com.solvaza.clarizen.actionHandlers.BaseActionHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class ActionDefinition
{
    public enum ActionType
    {
        ActionsTypeModuleOverlay,
        ActionsTypeModuleEditOverlay,
        ActionsTypeModuleRowOverlay,
        ActionsTypeItemOverlay,
        ActionsTypeModuleDelegate,
        ActionsTypeItemDelegate,
        ActionsTypeNone
    }

    public int id;
    public int order;
    /**
     * Passed to the handler's Map constructor when non-empty; an empty map selects the no-argument
     * constructor instead.
     */
    public Map<String, Object> data = new HashMap<>();
    public int icon;
    public int toggleIcon;
    public String title = "";
    public String toggleTitle = "";
    public boolean disabled;
    public int showAsAction;
    public boolean timesheetHandling;
    public String handler = "";
    public boolean linksHandling;
    public ActionType   moreActionType = ActionType.ActionsTypeNone;
    public boolean toggleStateUsed;

    /**
     * Set only after a successful reflective creation; stays null while every attempt falls back.
     */
    private BaseActionHandler actionHandler;

    /**
     * Creates the handler once and caches it. The class is resolved by name, e.g. handler "Add"
     * gives com.solvaza.clarizen.actionHandlers.AddActionHandler.
     */
    public BaseActionHandler createHandler()
    {
        if (actionHandler == null)
        {
            String className = "com.solvaza.clarizen.actionHandlers." + handler + "ActionHandler";
            Class<?> actionHandlerClass;
            try
            {
                actionHandlerClass = Class.forName(className);
            }
            catch (ClassNotFoundException e)
            {
                // Fallback handlers are not cached, so each call retries the lookup and returns a
                // new BaseActionHandler without the flags copied onto it.
                return new BaseActionHandler();
            }
            try
            {
                if (data.isEmpty())
                    actionHandler = (BaseActionHandler) actionHandlerClass.newInstance();
                else
                    actionHandler = (BaseActionHandler) actionHandlerClass.getConstructor(Map.class).newInstance(data);
            }
            catch (InstantiationException e)
            {
                return new BaseActionHandler();
            }
            catch (IllegalAccessException e)
            {
                return new BaseActionHandler();
            }
            catch (InvocationTargetException e)
            {
                return new BaseActionHandler();
            }
            catch (NoSuchMethodException e)
            {
                return new BaseActionHandler();
            }

            // Flags are copied only on first creation; later changes to timesheet, links or
            // more-action type do not reach the cached handler.
            actionHandler.timesheetHandling = timesheetHandling;
            actionHandler.linksHandling = linksHandling;
            actionHandler.moreActionType = moreActionType;
            actionHandler.toggledStateUsed = toggleStateUsed;
        }
        else
        {
            // Toggle state is the only flag refreshed on every call.
            actionHandler.toggledStateUsed = toggleStateUsed;
        }
        return actionHandler;
    }
}
