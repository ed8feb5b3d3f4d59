/*
 * Parameters for showing overlay actions: link id, type name, listener, params map, and filter,
 * custom-action and current-user flags.
 */
package com.solvaza.clarizen.dataObjects;

import java.util.Map;

public class OverlayActionsData
{
    public String linkId;
    public String typeName;
    public Object listener;
    public boolean hasActiveFilters;
    public Map<String, Object> params;
    public boolean useTypeForCustomActions;
    public boolean isCurrentUser;
}
