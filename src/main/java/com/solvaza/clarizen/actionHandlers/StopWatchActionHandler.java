/*
 * Starts a stopwatch for the single selected item directly, without a selection screen. The action
 * is enabled only when the base check passes, exactly one item is selected, no stopwatch is
 * running (APP.stopWatch().currentId is null), and the user may start one. On execution the
 * returned id and state go into the app-wide stopwatch.
 */
package com.solvaza.clarizen.actionHandlers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.actions.ExecuteActionData;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;

import java.util.List;
import java.util.Map;

public class StopWatchActionHandler extends BaseActionHandler{

    @Override
    public boolean isEnabledForSelectedItems( List<GenericEntity> selectedEntities, Object sender, List<ObjectPersonalResponseData> personalResponseDatas ) {

            // The size()==1 test runs before canStartStopWatchForItemOnPersonalData, and &&
            // short-circuits, so that method's get(0) is never reached with an empty list.
            return super.isEnabledForSelectedItems(selectedEntities, sender, personalResponseDatas)
                    && selectedEntities.size() == 1 && APP.stopWatch().currentId == null
                    && canStartStopWatchForItemOnPersonalData(selectedEntities, personalResponseDatas);

    }

    /**
     * Any personal-data entry that lists "StopWatchAdd" allows the action at once. Otherwise the
     * item's "canReport" value decides, but only when it is a real Boolean: the String "true" or a
     * missing value gives false.
     */
    private boolean canStartStopWatchForItemOnPersonalData( List<GenericEntity> selectedEntities, List<ObjectPersonalResponseData> personalResponseDatas ) {

        boolean v = false;

        if (personalResponseDatas != null) {
            for (ObjectPersonalResponseData data : personalResponseDatas) {
                if (data.authorizedMethods.contains("StopWatchAdd")) {
                    return true;
                }
            }
        }

        GenericEntity entity = selectedEntities.get(0);

        Object canReport = entity.getValue("canReport");
        if (canReport != null && canReport instanceof Boolean) {
            v = (Boolean)canReport;
        }

        return v;
    }


    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> personalResponseDatas) {
        actionName = "StopWatch";
        execute();
    }

    @Override
    protected void handleExecutionResultData( ExecuteActionData.ExecuteActionDataData data ) {
        APP.stopWatch().currentId = data.currentId;
        APP.stopWatch().state = data.state;
        APP.stopWatch().stopWatchCreated();
    }

    @Override
    public Map<String, Object> getActionParams() {
        Map<String, Object> params = super.getActionParams();
        // "case" is "Add", the same value StartWorkActionHandler sends.
        params.put("case", "Add");
        return params;
    }


}
