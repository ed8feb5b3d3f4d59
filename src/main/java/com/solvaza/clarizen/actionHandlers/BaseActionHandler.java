/*
 * Provides the shared base for action handlers: it runs a named server action on the listener's
 * selected entities and reports progress back. All calls to the listener go through reflection,
 * using the method names in ActionHandlersMethods, so the listener only needs public methods with
 * those names. execute sends DidStartWaiting, then an ExecuteActionRequest with the object ids,
 * params and action name. The success or failure callback then sends DidFinishedWaiting and shows
 * errors in an ErrorMessage, or reports completion. Subclasses change behaviour by overriding the
 * hook methods, such as the data, activity, fragment, parameter and enablement methods.
 */
package com.solvaza.clarizen.actionHandlers;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.data.actions.ExecuteActionData;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.activities.SelectionActivityData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.ReflectionHelper;
import com.solvaza.clarizen.interfaces.AddEditHandlerInterface;
import com.solvaza.clarizen.network.actions.ExecuteActionRequest;
import com.solvaza.clarizen.network.base.ResponseError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BaseActionHandler extends BroadcastReceiver implements ExecuteActionRequest.ExecuteActionListener, ErrorMessage.ErrorMessageListener {
    public ActionDefinition.ActionType moreActionType;
    //Listener
    public final class ActionHandlersMethods {
        public final static String DidStartWaiting = "actionHandlerDidStartWaiting";
        public final static String DidFinishedWaiting = "actionHandlerDidFinishedWaiting";
        public final static String DidStartWaitingUploadCamera = "actionHandlerDidStartWaitingUploadCamera";
        public final static String DidFinishedExecuteAction = "actionHandlerDidFinishedExecuteAction";
        public final static String DidFinishedExecuteDelete = "actionHandlerDidFinishedExecuteDelete";
        public final static String DoneWithChangeUser = "actionHandlerChangeUserDone";
        public final static String GetEntities = "actionHandlerGetEntities";
        public final static String GetListenerContext = "actionHandlerGetListenerContext";
        public final static String GetTimesheets = "actionHandlerGetTimesheets";
        public final static String DidCreateSortingView = "actionHandlerDidCreateSortingView";
        public final static String GetSortingData = "actionHandlerGetSortingViewData";
        public final static String NewEntityCreated =  "actionHandlerEntityCreated";
        public final static String ReadyForExecute =  "actionHandlerReadyForExecute";
        public final static String GetViewToShow =  "actionHandlerGetViewToShow";
        public final static String NewReportableCreated =  "actionHandlerReportableCreated";
        public final static String ExpandFileViewerActionHandlerShowExpendedView =  "expandFileViewerActionHandlerShowExpendedView";
        public final static String ExpandFileViewerOpenInExternalApp =  "expandFileViewerOpenInExternalApp";
        public final static String ExpandFileViewerGetData =  "expandFileViewerActionHandlerGetData";
        public final static String DidTapLogout =  "didTapLogout";
        public final static String OnLogOutDone =  "onLogOutDone";
        public final static String OnActivityDone =  "actionHandlerOnActivityDone";
        public final static String AddRelatedHandlerDone =  "actionHandlerAddRelatedHandlerDone";
        public final static String DuplicateRow =  "actionHandlerDuplicate";
        public final static String DidCreateActionSheetView =  "actionHandlerDidCreateActionSheetView";
        public final static String DidCreateFragment =  "actionHandlerDidFragment";
        public final static String OpenSelectionActivity =  "actionHandlerOpenSelectionActivity";
        public final static String OnTimeEntry =  "actionHandlerOnTimeEntryClick";
        public final static String GetParamsForHandler =  "actionHandlerGetParamsForHandle";
        public final static String EditActionClicked =  "actionHandlerEditActionClicked";
        public final static String MoreActionHandlerModuleOverlayActions =  "moreActionHandlerModuleOverlayActions";
        public final static String MoreActionHandlerItemOverlayActions =  "moreActionHandlerItemOverlayActions";
        public final static String GetDataForFilter =  "getDataForFilter";
        public final static String GetDataForSearch =  "getDataForSearch";
        public final static String GetDataForOverlay =  "getDataForOverlay";

    }

    public BaseActionHandler() {

    }

    public BaseActionHandler(Map<String, Object> params) {
        super();
    }

    /**
     * The object every invokeMethodByNameWithParams call is sent to. It must be set before
     * execute, getObjectIds or any subclass callback that talks to the listener runs.
     */
    public Object listener;
    public String actionName;
    public String viewId;
    public Object availabilityData;
    public Object customData;
    public Object externalData;
    public boolean timesheetHandling;
    public boolean linksHandling;
    public boolean toggledStateUsed;

    /**
     * Same as the method below, but it targets any given object instead of the stored listener.
     */
    protected <T> T invokeListenerMethodByNameWithParams(Object object, String methodName, Object... args) {
        return (T) ReflectionHelper.invokeMethodByNameWithParams(object, methodName, args);
    }

    protected <T> T invokeMethodByNameWithParams(String methodName, Object... args) {
        return (T) ReflectionHelper.invokeMethodByNameWithParams(this.listener, methodName, args);
    }

    /**
     * Lets subclasses check whether the listener has a method before calling it, as
     * AddRelationActionHandler does.
     */
    protected boolean isListenerImplementMethod(String methodName, Object... args) {
        return ReflectionHelper.isListenerImplementMethod(this.listener, methodName, args);
    }

    protected Context getAppContext() {
        return ActivitiesDataManager.getAppContext();
    }

    public List<String> fieldsToRetrieve() {
        return new ArrayList<>();
    }

    public boolean personalDataRequired() {
        return false;
    }

    protected boolean shouldUseActionToggleAttributes(List<ObjectPersonalResponseData> objectPersonalData) {
        return false;
    }

    public boolean isEnabledForSelectedItems(List<GenericEntity> entities, Object value, List<ObjectPersonalResponseData> objectPersonalData) {
        // An empty selection is enabled only if the handler does not need one. With the default
        // selectionRequired of true, an empty list gives false.
        if (entities.size() == 0) {
            return !selectionRequired();
        }

        boolean ret = true;
        // Timesheet handlers without personal data are enabled only when at least one entity has a
        // non-null value in the field named by value. If value is null, nothing matches and the
        // result is false.
        if (timesheetHandling) {
            if (objectPersonalData == null) {
                boolean hasDates = false;
                for (GenericEntity entity : entities) {
                    if (value != null) {
                        if (entity.getValue(value.toString()) != null) {
                            hasDates = true;
                            break;
                        }
                    }
                }
                ret = hasDates;
            }
        }

        return ret;
    }

    protected boolean selectionRequired() {
        return true;
    }

    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> objectPersonalData) {
    }

    public void execute() {
        invokeMethodByNameWithParams(ActionHandlersMethods.DidStartWaiting, this);
        // The object ids come from the listener's GetEntities answer, and the request reports back
        // to this instance as its ExecuteActionListener.
        ExecuteActionRequest executeActionRequest = new ExecuteActionRequest(this, getObjectIds());
        executeActionRequest.params = getActionParams();
        executeActionRequest.action = actionName;
        APP.dataAccess().retrieve(executeActionRequest);
    }

    public Map<String, Object> getActionParams() {
        return new HashMap<>();
    }

    public List<String> getObjectIds() {
        List<String> ids = new ArrayList<>();
        // Gives one id per entity, in the listener's order. The listener must return a list here,
        // since it is iterated directly.
        List<GenericEntity> entities = invokeMethodByNameWithParams(ActionHandlersMethods.GetEntities, this);
        for (GenericEntity entity : entities) {
            ids.add(entity.id());
        }
        return ids;
    }

    public Map<String, Object> getActionAttributes(ActionDefinition actionDefinition, Object selectedItem, List<ObjectPersonalResponseData> objectPersonalData) {
        Map<String, Object> actionElements = new HashMap<>();
        actionElements.put("disabled", actionDefinition.disabled);
        // The toggle icon and title are used only when the toggle title is non-empty, the toggle
        // icon is positive and the subclass hook agrees. The base hook returns false, so the base
        // always takes the default branch. Either branch records its choice in toggleStateUsed on
        // the shared definition object.
        if (!actionDefinition.toggleTitle.isEmpty() && actionDefinition.toggleIcon > 0 && shouldUseActionToggleAttributes(objectPersonalData)) {
            actionDefinition.toggleStateUsed = true;
            actionElements.put("icon", actionDefinition.toggleIcon);
            actionElements.put("text", actionDefinition.toggleTitle);
        } else {
            actionDefinition.toggleStateUsed = false;
            // An icon value of 0 or less is sent as null, meaning no icon.
            actionElements.put("icon", actionDefinition.icon > 0 ? actionDefinition.icon : null);
            actionElements.put("text", actionDefinition.title.isEmpty() ? "" : actionDefinition.title);
        }

        return actionElements;
    }

    private void onErrorDidPressOk() {

    }

    public boolean doActivityForResult() {
        return false;
    }

    public Class getActivityClassType() {
        return null;
    }

    public Integer activityCode = null;
    public Integer getActivityForResultRequestCode() {
        return null;
    }

    public AddEditHandlerInterface getAddNewHandler() {
        return null;
    }

    public SelectionActivityData getSelectionActivityData() {
        SelectionActivityData selectionActivityData = new SelectionActivityData();
        return selectionActivityData;
    }

    public Fragment getPreparedFragment() {
        return null;
    }

    public void notifyOnActivityDone() {

    }

    @Override
    public void executeActionRequestSuccess(ExecuteActionRequest request, ExecuteActionData result) {
        // Waiting ends and the subclass hook sees the result data before any message is shown.
        invokeMethodByNameWithParams(ActionHandlersMethods.DidFinishedWaiting, this);
        handleExecutionResultData(result.data);
        // When there are both errors and confirmations, the confirmations are appended to the
        // errors list itself. Everything is shown under one message joined with carriage returns,
        // with tag 2.
        if (result.errors != null && !result.errors.isEmpty() && result.confirmations != null && !result.confirmations.isEmpty()) {
            ErrorMessage errorMessage = new ErrorMessage(getAppContext());
            result.errors.addAll(result.confirmations);
            errorMessage.initWithErrorAndTitle(StringUtils.join(result.errors, '\r'), "Completed with error");
            errorMessage.listener = this;
            errorMessage.tag = 2;
            errorMessage.show();
        } else if (result.errors != null && !result.errors.isEmpty()) {
            ErrorMessage errorMessage = new ErrorMessage(getAppContext());
            errorMessage.initWithErrorAndTitle(StringUtils.join(result.errors, '\r'), "Operation failed");
            errorMessage.listener = this;
            errorMessage.tag = 1;
            errorMessage.show();
        } else {
            // With no errors, the action is reported as successful and the confirmations, joined
            // with carriage returns, serve as its message.
            invokeMethodByNameWithParams(ActionHandlersMethods.DidFinishedExecuteAction, this, true, StringUtils.join(result.confirmations, '\r'));
        }
    }

    protected void handleExecutionResultData(ExecuteActionData.ExecuteActionDataData data) {

    }

    @Override
    public void executeActionRequestFailed(ExecuteActionRequest request, ResponseError error) {
        invokeMethodByNameWithParams(ActionHandlersMethods.DidFinishedWaiting, this);
        ErrorMessage errorMessage = new ErrorMessage(getAppContext());
        errorMessage.initWithErrorAndTitle(error.message, "Error");
        errorMessage.listener = this;
        // Tag 3 marks a failed request. On done it falls into the else branch below and reports
        // failure.
        errorMessage.tag = 3;
        errorMessage.show();
    }

    @Override
    public void errorMessageOnDoneButtonClick(ErrorMessage errorMessage) {
        // The tag decides the outcome. Tag 1 stays local, tag 2 reports success and tag 3 reports
        // failure, each time with an empty message.
        if (errorMessage.tag == 1) {
            onErrorDidPressOk();
        } else {
            invokeMethodByNameWithParams(ActionHandlersMethods.DidFinishedExecuteAction, this, errorMessage.tag == 2, "");
        }
    }

    public void onBeforeRebuild() {

    }
    public String getTitleToUpdate() {
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
