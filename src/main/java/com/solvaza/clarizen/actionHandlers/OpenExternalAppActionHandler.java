/*
 * Handling ignores its availability data and asks by name, through invokeMethodByNameWithParams,
 * for the file to be opened in an external app.
 */
package com.solvaza.clarizen.actionHandlers;

import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;

import java.util.List;

public class OpenExternalAppActionHandler extends BaseActionHandler
{
    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> availabilityData)
    {
        invokeMethodByNameWithParams("expandFileViewerOpenInExternalApp", this);
    }
}
