/*
 * Moves the selected entities to the Completed state with one LifeCycleRequest. State is added to
 * the retrieved fields so that isEnabledForSelectedItems can read it. Handling starts a waiting
 * state and sends the request for the ids from getObjectIds; the success or error callback ends
 * the waiting state and shows a message.
 */
package com.solvaza.clarizen.actionHandlers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.metadata.enums.StateType;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.network.actions.LifeCycleRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.valueTypes.PickupValue;

import java.util.List;

public class MarkCompletedActionHandler extends BaseActionHandler implements LifeCycleRequest.LifeCycleListener {

    @Override
    public List<String> fieldsToRetrieve() {
        List<String> fields = super.fieldsToRetrieve();
        fields.add("State");
        return fields;
    }

    @Override
    public boolean isEnabledForSelectedItems(List<GenericEntity> entities, Object container, List<ObjectPersonalResponseData> objectPersonalData) {
        // Only the first selected entity decides: the action is off when that entity has no State
        // value or its State already reads "/State/Completed", so a mixed selection is judged by
        // its first item.
        GenericEntity entity = entities.get(0);
        PickupValue pickup = entity.valueAs(PickupValue.class, "State");
        return pickup != null && !pickup.toString().equals("/State/Completed");
    }

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> objectPersonalData) {
        this.invokeMethodByNameWithParams("actionHandlerDidStartWaiting", this);
        LifeCycleRequest request = new LifeCycleRequest(this, this.getObjectIds(), StateType.Completed);
        APP.dataAccess().retrieve(request);
    }

    @Override
    public void getLifeCycleRequestSuccess(LifeCycleRequest request) {
        this.invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);
        // The message uses the type label of the first id, for example "<label> completed".
        String typeLabel = APP.metadata().getTypeLabel(GenericEntityHelper.typeNameFromId(request.ids.get(0)));
        this.invokeMethodByNameWithParams("actionHandlerDidFinishedExecuteAction", this, true, typeLabel + " completed");
    }

    @Override
    public void getLifeCycleRequestError(LifeCycleRequest request, ResponseError error) {
        this.invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);
        new ErrorMessage(getAppContext()).initWithErrorAndTitle(error.message, "Operation failed").show();
    }
}
