/*
 * Gets the data for an expanded file view through the "expandFileViewerActionHandlerGetData" hook
 * and keeps it in expandViewerData, then fires the show hook. Because the data is stored first, it
 * is already in the field when the show hook runs; ExpendedViewerActivity is the activity class
 * reported.
 */
package com.solvaza.clarizen.actionHandlers;

import com.solvaza.clarizen.activities.ExpendedViewerActivity;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.dataObjects.ExpandViewerData;

import java.util.List;

public class ExpandFileViewerActionHandler extends BaseActionHandler {

    public ExpandViewerData expandViewerData;

    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> objectPersonalData){
        this.expandViewerData = (ExpandViewerData) this.invokeMethodByNameWithParams("expandFileViewerActionHandlerGetData", this);
        this.invokeMethodByNameWithParams("expandFileViewerActionHandlerShowExpendedView", this);

    }

    @Override
    public Class getActivityClassType() {
        return ExpendedViewerActivity.class;
    }
}
