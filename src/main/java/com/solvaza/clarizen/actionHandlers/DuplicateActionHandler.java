/*
 * Passes the action straight to the listener's actionHandlerDuplicate method without using the
 * personal data.
 */
package com.solvaza.clarizen.actionHandlers;

import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;

import java.util.List;

public class DuplicateActionHandler extends BaseActionHandler {

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> responseData) {
        invokeMethodByNameWithParams("actionHandlerDuplicate", this);
    }
}
