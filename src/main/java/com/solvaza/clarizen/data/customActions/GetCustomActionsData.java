/*
 * Wraps the list of custom action entities returned for a request.
 */
package com.solvaza.clarizen.data.customActions;

import com.solvaza.clarizen.entities.CustomActionEntity;

import java.util.List;

public class GetCustomActionsData {
    public List<CustomActionEntity> actions;
}
