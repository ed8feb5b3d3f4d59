/*
 * Offers the lifecycle state changes the user may make on the selected entities and sends the
 * chosen one to the server. calculateAuthorizedDestinationsForEntities fills and caches
 * destinations from the first entity's State value and its authorized methods.
 * isEnabledForSelectedItems and handleWithObjectPersonalData both rely on that cache, and
 * onBeforeRebuild clears it. The handle step turns the destinations into an action sheet, and a
 * clicked index picks the target state for a LifeCycleRequest; its success, error, question and
 * resend callbacks all end the waiting state.
 */
package com.solvaza.clarizen.actionHandlers;

import android.view.View;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.controls.controls.actionsSheet.ActionsSheet;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.data.actionSheet.ActionSheetData;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.metadata.describeEntityLifeCycle.LifeCycleDestination;
import com.solvaza.clarizen.data.metadata.describeMetadata.PickupValueDescription;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.network.actions.LifeCycleRequest;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.QuestionListener;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.valueTypes.PickupValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LifeCycleActionHandler extends BaseActionHandler implements ActionsSheet.ActionSheetListener, LifeCycleRequest.LifeCycleListener, QuestionListener {

    /**
     * Cached list of authorized targets: null means not yet calculated, and an empty list means
     * none are allowed. Its order matches the action sheet rows, so a clicked index maps straight
     * to an entry.
     */
    private List<LifeCycleDestination> destinations;
    private ActionsSheet actionSheet;

    @Override
    public boolean personalDataRequired() {
        return true;
    }

    @Override
    public List<String> fieldsToRetrieve() {
        List<String> fields = super.fieldsToRetrieve();
        // State is added to the inherited fields so the entity carries the current state that the
        // destinations are derived from.
        fields.add("State");
        return fields;
    }

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> objectPersonalData) {
        List<GenericEntity> entities = (List<GenericEntity>)this.invokeMethodByNameWithParams("actionHandlerGetEntities", this);
        GenericEntity entity = entities.get(0);
        String superClassName = APP.metadata().getSuperClassForType(GenericEntityHelper.typeNameFromId(entity.id()));
        // Reuses the cache when isEnabledForSelectedItems already filled it; the method only
        // computes when destinations is null.
        calculateAuthorizedDestinationsForEntities(entities, objectPersonalData);
        // For these three super classes, each row shows the destination's methodDisplay text with
        // no header. For all others, each row shows the target state's pickup display value under
        // "Mark As".
        boolean methodDisplayForState = superClassName.equals("ExpenseSheet") || superClassName.equals("Timesheet") || superClassName.equals("Customer");
        List<String> dataList = new ArrayList<String>();
        for (LifeCycleDestination dest : this.destinations) {
            if (methodDisplayForState) {
                dataList.add(dest.methodDisplay);
            } else {
                PickupValueDescription pickup = APP.metadata().getPickupValue("State", dest.stateName);
                dataList.add(pickup.displayValue);
            }
        }
        this.actionSheet = new ActionsSheet();
        this.actionSheet.listener = this;
        String header = methodDisplayForState ? "" : "Mark As";
        ActionSheetData data = new ActionSheetData(header, dataList);
        View view = this.actionSheet.getActionSheetView(data);
        this.invokeMethodByNameWithParams("actionHandlerDidCreateActionSheetView", this, view);
    }

    @Override
    public boolean isEnabledForSelectedItems(List<GenericEntity> entities, Object container, List<ObjectPersonalResponseData> objectPersonalData) {
        calculateAuthorizedDestinationsForEntities(entities, objectPersonalData);
        // A null list (no State value or no personal data) or an empty one disables the action.
        return this.destinations != null && this.destinations.size() > 0;
    }

    @Override
    public void onActionSheetItemClicked(int index) {
        this.invokeMethodByNameWithParams("actionHandlerDidStartWaiting", this);
        LifeCycleRequest request = new LifeCycleRequest(this, this.getObjectIds(), this.destinations.get(index).state);
        request.questionListener = this;
        APP.dataAccess().retrieve(request);
    }

    @Override
    public void onBeforeRebuild() {
        // Clearing the cache forces the next check or handle to recompute destinations for the new
        // selection.
        this.destinations = null;
    }

    private void calculateAuthorizedDestinationsForEntities(List<GenericEntity> entities, List<ObjectPersonalResponseData> objectPersonalData) {
        // Only the first entity is examined. Its super class and current State select the
        // available destinations, and a destination is kept only when its method appears in the
        // first personal-data item's authorizedMethods. For example, available methods A, B and C
        // with only B authorized gives one destination.
        if (this.destinations == null && entities != null && !entities.isEmpty()) {
            GenericEntity entity = entities.get(0);
            String superClassName = APP.metadata().getSuperClassForType(GenericEntityHelper.typeNameFromId(entity.id()));
            PickupValue pickup = entity.valueAs(PickupValue.class, "State");
            // Without a State value or personal data, the cache stays null, so a later call tries
            // again.
            if (pickup != null && objectPersonalData != null) {
                List<String> authorizedMethods = objectPersonalData.get(0).authorizedMethods;
                List<LifeCycleDestination> tempDestinations = new ArrayList<LifeCycleDestination>();
                List<LifeCycleDestination> availableDestinations = APP.metadata().getAvailableLifeCycleDestinations(superClassName, pickup.getValue());
                if (availableDestinations != null) {
                    Iterator<LifeCycleDestination> iterator = availableDestinations.iterator();
                    while (iterator.hasNext()) {
                        LifeCycleDestination dest = iterator.next();
                        if (authorizedMethods.contains(dest.method)) {
                            tempDestinations.add(dest);
                        }
                    }
                }
                this.destinations = tempDestinations;
            }
        }
    }

    @Override
    public void getLifeCycleRequestSuccess(LifeCycleRequest request) {
        this.invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);
        // The label comes from the type of the first id, giving a message of the form "<type
        // label> updated".
        String typeLabel = APP.metadata().getTypeLabel(GenericEntityHelper.typeNameFromId(request.ids.get(0)));
        this.invokeMethodByNameWithParams("actionHandlerDidFinishedExecuteAction", this, true, typeLabel + " updated");

    }

    @Override
    public void getLifeCycleRequestError(LifeCycleRequest request, ResponseError error) {
        this.invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);
        new ErrorMessage(getAppContext()).initWithError(error).show();

    }

    @Override
    public void willDisplayQuestion(Object question) {

        this.invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);
    }

    @Override
    public void requestWillBeResend(BaseRequest request) {

        this.invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);
    }
}
