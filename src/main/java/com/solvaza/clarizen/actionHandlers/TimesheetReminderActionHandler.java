/*
 * Runs the "TimesheetReminder" action, using parameters taken entirely from the host's
 * "actionHandlerGetParamsForHandle" hook instead of the base parameters.
 */
package com.solvaza.clarizen.actionHandlers;

import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;

import java.util.List;
import java.util.Map;

public class TimesheetReminderActionHandler extends BaseActionHandler{

    @Override
    public void handleWithObjectPersonalData( List<ObjectPersonalResponseData> personalResponseDatas ) {
        actionName = "TimesheetReminder";
        execute();
    }

    @Override
    public Map<String, Object> getActionParams() {

        // Whatever map the host returns is sent as is, and no keys are added here.
        @SuppressWarnings("unchecked")
        final Map<String, Object> params = (Map<String, Object>) invokeMethodByNameWithParams(
                "actionHandlerGetParamsForHandle", this);

        return params;
    }

}
