/*
 * Marks the first selected contact as the main contact. fieldsToRetrieve adds MainContact so the
 * enabled check can read it, and the action stays available only while that value is not true.
 * Handling brackets a DataObjectsRequest Update with start and finish waiting notifications.
 * Success reports "Contact set as main", while an error shows an alert with the response message.
 */
package com.solvaza.clarizen.actionHandlers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.dataObjects.DataObjectsRequest;

import java.util.List;

public class SetAsMainContactActionHandler extends BaseActionHandler implements DataObjectsRequest.Listener
{
    @Override
    public List<String> fieldsToRetrieve()
    {
        // Appends MainContact to the base field list so the first entity carries it for
        // isEnabledForSelectedItems.
        List<String> fields = super.fieldsToRetrieve();

        fields.add("MainContact");

        return fields;
    }

    @Override
    public boolean isEnabledForSelectedItems(List<GenericEntity> entities, Object data, List<ObjectPersonalResponseData> availabilityData)
    {
        Object mainContactObj = entities.get(0).getValue("MainContact");
        // Only the first entity decides, and the base check and availability data are not
        // consulted. A null value or "false" enables the action, while "true" in any letter case
        // disables it.
        return mainContactObj == null || !Boolean.parseBoolean(mainContactObj.toString());
    }

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> availabilityData)
    {
        invokeMethodByNameWithParams("actionHandlerDidStartWaiting", this);

        // The update entity holds only MainContact, so no other field is sent.
        GenericEntity updateEntity = new GenericEntity();
        updateEntity.setValue("MainContact", true);

        DataObjectsRequest request = new DataObjectsRequest(this);
        // Only the first object id is updated, even when several items are selected.
        request.entityId = getObjectIds().get(0);
        request.operation = DataObjectsRequest.Operation.Update;
        request.entity = updateEntity;

        APP.dataAccess().retrieve(request);
    }

    @Override
    public void dataObjectsRequestSuccess(DataObjectsRequest request)
    {
        invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);
        invokeMethodByNameWithParams("actionHandlerDidFinishedExecuteAction", this, true, "Contact set as main");

    }

    @Override
    public void dataObjectsRequestError(DataObjectsRequest request, ResponseError error)
    {
        // Waiting ends on the error path too, before the alert is shown.
        invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);

        ErrorMessage errorMessage = new ErrorMessage(getAppContext());
        errorMessage.initWithErrorAndTitle(error.message, "Operation failed").show();
    }

    @Override
    public void dataRetrieveRequestSuccess(DataObjectsRequest request, GenericEntity responseEntity)
    {

    }

    @Override
    public void dataCreateRequestSuccess(DataObjectsRequest request, String entityId)
    {

    }
}
