/*
 * Passes time-entry clicks to the host hook and enables the action only for items that can report
 * time.
 */
package com.solvaza.clarizen.actionHandlers;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;

import java.util.List;

public class TimeEntryActionHandler extends BaseActionHandler {

    @Override
    public void handleWithObjectPersonalData( List<ObjectPersonalResponseData> personalResponseDatas ) {
        invokeMethodByNameWithParams("actionHandlerOnTimeEntryClick", this);
    }

    @Override
    public boolean isEnabledForSelectedItems( List<GenericEntity> selectedEntities, Object sender, List<ObjectPersonalResponseData> personalResponseDatas ) {

        boolean enabledForItems = super.isEnabledForSelectedItems(selectedEntities, sender, personalResponseDatas);

        // With no selection, canReport stays true and only the base result counts. Otherwise the
        // first item's value is parsed as text, so Boolean true or the string "TRUE" enables it,
        // while a missing value disables it.
        boolean canReport = true;
        if (selectedEntities != null && !selectedEntities.isEmpty()) {
            GenericEntity entity = selectedEntities.get(0);
            Object val = entity.getValue("canReport");
            if (val != null) {
                String valStr = val.toString();
                canReport = Boolean.parseBoolean(valStr);
            }
            else {
                canReport = false;
            }
        }

        return enabledForItems && canReport;
    }
}
