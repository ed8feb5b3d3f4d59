/*
 * Lets the user set the State of the selected case to one of the CaseState pickup values from
 * metadata. An action sheet titled "Mark As" lists each pickup's display value. The clicked index
 * is mapped back into the same pickup list, and that pickup's value is written to State through an
 * Update request for the first object id. Every request callback ends the waiting state, but only
 * dataObjectsRequestSuccess also reports success.
 */
package com.solvaza.clarizen.actionHandlers;

import android.view.View;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.controls.controls.actionsSheet.ActionsSheet;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.data.actionSheet.ActionSheetData;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.metadata.describeMetadata.PickupValueDescription;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.dataObjects.DataObjectsRequest;

import java.util.ArrayList;
import java.util.List;

public class ChangeCaseStateActionHandler extends BaseActionHandler implements ActionsSheet.ActionSheetListener, DataObjectsRequest.Listener {

    private ActionsSheet actionSheet;

    /**
     * Adds "State" to the base fields so the current state is loaded with the object.
     */
    @Override
    public List<String> fieldsToRetrieve(){
        List<String> fields = super.fieldsToRetrieve();
        fields.add("State");
        return fields;
    }

    /**
     * Re-read from metadata on every call. The sheet labels and the click lookup each call it, so
     * both use the same list order.
     */
    private List<PickupValueDescription> caseStates() {
        return APP.metadata().getTypeDescription("CaseState").pickups;
    }

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> responseData) {
        List<String> fields = new ArrayList<String>();
        for (PickupValueDescription item : caseStates()) {
            fields.add(item.displayValue);
        }

        actionSheet = new ActionsSheet();
        actionSheet.listener = this;
        // The sheet is handed to the listener to display, along with this handler.
        View sheet = actionSheet.getActionSheetView(new ActionSheetData("Mark As", fields));
        invokeMethodByNameWithParams("actionHandlerDidCreateActionSheetView", this, sheet);
    }

    @Override
    public void onActionSheetItemClicked(int index) {
        // Indexes at or beyond the pickup count are ignored, so no request is sent and waiting
        // never starts. For example, with 3 states, index 3 does nothing.
        if (index < caseStates().size()) {
            invokeMethodByNameWithParams("actionHandlerDidStartWaiting", this);

            // The entity carries only the State value, set from the pickup's value rather than its
            // display text.
            GenericEntity entity = new GenericEntity();
            entity.setValue("State", caseStates().get(index).value);

            DataObjectsRequest request = new DataObjectsRequest(this);
            request.entity = entity;
            // Only the first object id is updated.
            request.entityId = getObjectIds().get(0);
            request.operation = DataObjectsRequest.Operation.Update;
            APP.dataAccess().retrieve(request);
        }
    }

    @Override
    public void dataRetrieveRequestSuccess(DataObjectsRequest dataObjectsRequest, GenericEntity entity) {
        invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);
    }

    @Override
    public void dataCreateRequestSuccess(DataObjectsRequest dataObjectsRequest, String s) {
        invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);
    }

    @Override
    public void dataObjectsRequestSuccess(DataObjectsRequest dataObjectsRequest) {
        invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);
        // The label comes from the type of the updated id, giving a message of the form "<type
        // label> updated".
        String typeLabel = APP.metadata().getTypeLabel(GenericEntityHelper.typeNameFromId(dataObjectsRequest.entityId));
        invokeMethodByNameWithParams("actionHandlerDidFinishedExecuteAction", this, true, typeLabel + " updated");
    }

    @Override
    public void dataObjectsRequestError(DataObjectsRequest dataObjectsRequest, ResponseError error) {
        // Waiting is ended before the error dialog is shown.
        invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);
        ErrorMessage errorMessage = new ErrorMessage(getAppContext());
        errorMessage.initWithErrorAndTitle(error.message, "Operation failed");
        errorMessage.show();
    }
}
