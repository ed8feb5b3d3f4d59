/*
 * Turns a stopwatch entity into a state-based menu and, once stopped, into saved timesheets.
 * showMenu fetches the elapsed time, state and work item name, and the reply builds an action
 * sheet: Stop and Pause while running, Done and Resume while paused. Picks either send a
 * "StopWatch" action with a "case" parameter or fetch the stopwatch's time entries. Each entry is
 * then shown as a timesheet form through one AddNewHandler, whose saved requests pile up in
 * pendingRequests until the last form, when a Cancel action is added and all go out as one bulk
 * request. The listener hears of waiting, state changes, sheets, confirmations and forms;
 * timeEntries, currentEntryIndex and pendingRequests are set in stopWatchRequestSuccess, which
 * must run before the form callbacks.
 */
package com.solvaza.clarizen.stopWatch;

import android.view.View;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.addEdit.EntityDefaultData;
import com.solvaza.clarizen.controls.controls.actionsSheet.ActionsSheet;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.controls.controls.alerts.QuestionView;
import com.solvaza.clarizen.data.actionSheet.ActionSheetData;
import com.solvaza.clarizen.data.actions.ExecuteActionData;
import com.solvaza.clarizen.data.userInfo.StopWatchResponseData;
import com.solvaza.clarizen.data.userInfo.StopwatchTimeEntry;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;
import com.solvaza.clarizen.fragments.form.AddEditFragment;
import com.solvaza.clarizen.handlers.AddNewHandler;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.GoogleAnalyticsHelper;
import com.solvaza.clarizen.network.actions.ExecuteActionRequest;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.network.bulk.RestRequest;
import com.solvaza.clarizen.network.dataObjects.DataObjectsRequest;
import com.solvaza.clarizen.network.userInfo.StopWatchRequest;
import com.solvaza.clarizen.valueTypes.DurationValue;
import com.solvaza.clarizen.valueTypes.PickupValue;
import com.solvaza.clarizen.valueTypes.permissions.PermissionsValue;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Registers itself as the callback target of every request, sheet, form handler and question it
 * creates, so all replies come back into this one object.
 */
public class StopWatch implements DataObjectsRequest.Listener, ActionsSheet.ActionSheetListener, AddNewHandler.OptionalListener, ExecuteActionRequest.ExecuteActionListener, StopWatchRequest.Listener, AddNewHandler.Listener, QuestionView.QuestionViewListener {

    /**
     * Callbacks to the hosting screen; every call in this class is skipped when listener is null.
     */
    public interface StopWatchListener {
        void stopWatchChanged(StopWatch stopWatch);
        void stopWatchDidCreateActionSheet(View actionSheetView);
        void stopWatchDidChangeWaiting(StopWatch stopWatch);
        void stopWatchDidCreateConfirmation(String text);
        void stopWatchDidCreateAddTimesheetFragment(AddNewHandler addHandler);
        void stopWatchAddTimesheetActivity(boolean wasSuccess);
    }

    // The screen on top; null once the last one is gone, and then what it would be told is dropped.
    public StopWatchListener listener;

    /**
     * Id sent as the only object id in each action; cleared after a failed retrieve, an action
     * reply with no state, or created timesheets.
     */
    public String currentId;
    public String wiDisplay;
    /**
     * True only from showMenu until its retrieve succeeds or fails.
     */
    public boolean isWaiting;
    /**
     * Stopwatch state from the last successful action reply; a null value also clears currentId.
     */
    public String state;

    /**
     * Tag 1 marks the running sheet (Stop, Pause), tag 2 the paused sheet (Done, Resume);
     * onActionSheetItemClicked branches on it.
     */
    private ActionsSheet actionsSheet;

    /**
     * Created on the first showMenu and reused for every timesheet form after that.
     */
    private AddNewHandler addNewTimesheetHandler;

    private List<StopwatchTimeEntry> timeEntries;
    private List<BaseRequest> pendingRequests;
    /**
     * Position in timeEntries of the form now open; it also picks which entry
     * addNewHandler_specialObjectDefaults reads.
     */
    private int currentEntryIndex;
    /**
     * Set when Stop is picked so that the Pause action's success goes on to fetch time entries;
     * cleared on success or failure.
     */
    private boolean isStopped;

    public void showMenu() {
        // The handler is set up once here, so the Done and Stop paths depend on showMenu having
        // run first, which the sheet flow ensures.
        if (addNewTimesheetHandler == null) {
            addNewTimesheetHandler = new AddNewHandler(this, "Timesheet");
            addNewTimesheetHandler.masterField = "WorkItem";
            addNewTimesheetHandler.optionalListener = this;
            addNewTimesheetHandler.listener = this;
        }

        DataObjectsRequest request = new DataObjectsRequest(this);
        request.entityId = this.currentId;

        List<String> fields = new ArrayList<String>();
        fields.add("ElapsedTime");
        fields.add("State");
        // Builds the path "WorkItem.Name" so the reply carries the work item's name for the sheet
        // title.
        fields.add(String.format("%s.%s", "WorkItem", "Name"));
        request.fields = fields;

        request.operation = DataObjectsRequest.Operation.Retrieve;
        request.permissions = GenericEntity.PermissionsOptions.None;

        // The flag is raised before the retrieve is sent, so the screen can show progress until
        // dataRetrieveRequestSuccess or dataObjectsRequestError lowers it.
        this.isWaiting = true;
        if (this.listener != null)
            this.listener.stopWatchDidChangeWaiting(this);
        APP.dataAccess().retrieve(request);
    }

    public void stopWatchCreated() {
        if (this.listener != null)
            this.listener.stopWatchChanged(this);
        GoogleAnalyticsHelper.trackEvent(ActivitiesDataManager.getAppContext(), "Creation", "Stopwatch created");
    }

    @Override
    public void onActionSheetItemClicked(int position) {
        if ((int) actionsSheet.getTag() == 1) { //Stop, Pause
            // Positions 0 and 1 both send the Pause case; Stop differs only by isStopped, which
            // makes the success reply fetch time entries.
            if (position < 2) {
                isStopped = position == 0;
                ExecuteActionRequest request = new ExecuteActionRequest(this, getObjectIds());
                request.action = "StopWatch";
                request.params = getActionParams("Pause");
                APP.network().sendRequest(request);
            }
        } else if ((int)actionsSheet.getTag() == 2) { // Done, Resume
            // Done fetches time entries at once, because the stopwatch is already paused.
            if (position == 0) {
                StopWatchRequest request = new StopWatchRequest(this, StopWatchRequest.STOPWATCH_ACTION_TIME_ENTRIES);
                APP.dataAccess().retrieve(request);
            } else if (position == 1) {
                ExecuteActionRequest request = new ExecuteActionRequest(this, getObjectIds());
                request.action = "StopWatch";
                request.params = getActionParams("Resume");
                APP.network().sendRequest(request);
            }
        }
    }

    @Override
    public void dataRetrieveRequestSuccess(DataObjectsRequest request, GenericEntity entity) {
        this.isWaiting = false;
        if (this.listener != null)
            this.listener.stopWatchDidChangeWaiting(this);
        // Both values come back as maps; the state's "id" string and the elapsed time's "value"
        // number decide the buttons and the title.
        String stateId = ((LinkedTreeMap)entity.getValue("State")).get("id").toString();
        double value = (double)((LinkedTreeMap)entity.getValue("ElapsedTime")).get("value");
        // The elapsed value counts days; times 24 gives hours. For 0.1 days: 2.4 hours, so hours
        // 2, decimalMinutes about 24.0, minutes 24, decimalSeconds near 0, giving "2:24:00".
        value *= 24;
        int hours = (int) value;
        double decimalMinutes = (value - hours) * 60;
        int minutes = (int) decimalMinutes;
        double decimalSeconds = (decimalMinutes - minutes) * 60;

        String hour = String.format("%s", hours);
        // Padding is decided on the fractional value, so 9.99 minutes becomes minutes 9, shown as
        // "09"; hours are never padded.
        String min = String.format(decimalMinutes < 10 ? "0%s" : "%s", minutes);
        String sec = String.format(decimalSeconds < 10 ? "0%s" : "%s", (int) decimalSeconds);
        String timeString = String.format("%s:%s:%s", hour, min, sec);
        this.wiDisplay = ((LinkedTreeMap)entity.getValue("WorkItem")).get("Name").toString();

        this.actionsSheet = new ActionsSheet();
        this.actionsSheet.listener = this;
        List<String> buttons = new ArrayList<String>();
        // Only the Running and Paused states build a sheet; any other state leaves the screen with
        // just the waiting change.
        if (stateId.equals("/StopwatchState/Running")) {
            buttons.add("Stop");
            buttons.add("Pause");
            View activeView = this.actionsSheet.getActionSheetView(new ActionSheetData(String.format("%s for %s", timeString, this.wiDisplay), buttons));
            if (this.listener != null)
                this.listener.stopWatchDidCreateActionSheet(activeView);
            // The tag is set after the view is built but before any click can come in, and it
            // routes the first branch of onActionSheetItemClicked.
            this.actionsSheet.setTag(1);
        } else if (stateId.equals("/StopwatchState/Paused")) {
            buttons.add("Done");
            buttons.add("Resume");
            View activeView = this.actionsSheet.getActionSheetView(new ActionSheetData(String.format("%s for %s", timeString, this.wiDisplay), buttons));
            if (this.listener != null)
                this.listener.stopWatchDidCreateActionSheet(activeView);
            this.actionsSheet.setTag(2);
        }
    }

    @Override
    public void dataCreateRequestSuccess(DataObjectsRequest request, String id) {

    }

    @Override
    public void dataObjectsRequestError(DataObjectsRequest request, ResponseError error) {
        this.isWaiting = false;
        if (this.listener != null)
            this.listener.stopWatchDidChangeWaiting(this);
        // A failed retrieve is read as no stopwatch: currentId is cleared and the screen refreshed
        // without an error dialog; other operations show one.
        if (request.operation == DataObjectsRequest.Operation.Retrieve) {
            this.currentId = null;
            if (this.listener != null)
                this.listener.stopWatchChanged(this);
        }  else {
            ErrorMessage errorMessage = new ErrorMessage(ActivitiesDataManager.getAppContext());
            errorMessage.initWithErrorAndTitle(error.message, "Operation Failed");
            errorMessage.show();
        }
    }

    @Override
    public void dataObjectsRequestSuccess(DataObjectsRequest request) {

    }

    @Override
    public void executeActionRequestSuccess(ExecuteActionRequest request, ExecuteActionData response) {
        // Success needs a null or empty error list; otherwise the errors are joined with "\r" into
        // one dialog.
        if (response.errors == null || response.errors.isEmpty()) {
            // Checked before confirmations, so on the Stop path confirmations are not shown and
            // the time entries fetch starts instead.
            if (this.isStopped) {
                this.isStopped = false;
                StopWatchRequest timeEntriesRequest = new StopWatchRequest(this, StopWatchRequest.STOPWATCH_ACTION_TIME_ENTRIES);
                APP.dataAccess().retrieve(timeEntriesRequest);
            } else if (response.confirmations != null && !response.confirmations.isEmpty()) {
                if (this.listener != null)
                    this.listener.stopWatchDidCreateConfirmation(StringUtils.join(response.confirmations, "\r"));
            }
            // A reply with no state means the stopwatch is gone, so currentId is dropped before
            // the screen is told.
            this.state = response.data.state;
            if (this.state == null) {
                this.currentId = null;
            }
            if (this.listener != null)
                this.listener.stopWatchChanged(this);
        } else {
            ErrorMessage errorMess = new ErrorMessage(ActivitiesDataManager.getAppContext());
            errorMess.initWithErrorAndTitle(StringUtils.join(response.errors, "\r"), "Operation failed");
            errorMess.show();
        }
    }

    @Override
    public void executeActionRequestFailed(ExecuteActionRequest request, ResponseError e) {
        // Cleared so a failed Stop does not make a later Pause start the timesheet flow.
        this.isStopped = false;
        ErrorMessage errorMess = new ErrorMessage(ActivitiesDataManager.getAppContext());
        errorMess.initWithErrorAndTitle(e.message, "Operation failed");
        errorMess.show();

    }

    @Override
    public void stopWatchRequestSuccess(StopWatchRequest request, StopWatchResponseData response) {
        // Each fetch restarts the walk: index 0, the new entries and an empty pending list.
        currentEntryIndex = 0;
        timeEntries = response.timeEntries;
        pendingRequests = new ArrayList<BaseRequest>();
        // masterId is set once from the first entry and kept for every later form in this walk.
        addNewTimesheetHandler.masterId = timeEntries.get(0).workItemId;
        // With more than one entry the next form opens on its own, so save-and-new is turned off.
        addNewTimesheetHandler.disableSaveAndNew = timeEntries.size() > 1;
        addNewTimesheetHandler.prepare("Timesheet");
    }

    @Override
    public void stopWatchRequestError(StopWatchRequest request, ResponseError e) {
        ErrorMessage errorMess = new ErrorMessage(ActivitiesDataManager.getAppContext());
        errorMess.initWithErrorAndTitle(e.message, "Operation failed");
        errorMess.show();

    }

    @Override
    public void addNewHandlerIsReady(AddNewHandler addNewHandler) {
        if (this.listener != null)
            this.listener.stopWatchDidCreateAddTimesheetFragment(addNewHandler);
    }

    @Override
    public void addNewHandler_entitiesCreated(AddNewHandler addNewHandler, List<GenericEntity> createdEntities) {
        // An empty list changes nothing; any created entity ends the stopwatch on this side and
        // reports success.
        if (createdEntities.size() > 0) {
            this.currentId = null;
            if (this.listener != null)
                this.listener.stopWatchAddTimesheetActivity(true);
        }
    }

    @Override
    public void addNewHandlerDidCancel(AddNewHandler addNewHandler) {
        // Cancelling a form asks before the stopwatch is discarded.
        this.didTapBack();
    }

    public void didTapBack() {
        QuestionView view = new QuestionView(ActivitiesDataManager.getAppContext());
        // Button order matters: "Cancel" is index 0 and "Ok" index 1 in onButtonClicked.
        view.initWithTextAndButtons("Are you sure you want to delete your Stopwatch and not save any time to your Timesheet?",new ArrayList<String>() {{add("Cancel");add("Ok");}});
        view.listener = this;
        view.show();
    }

    @Override
    public List<EntityDefaultData> addNewHandler_formSelectionField_specialObjectDefaults(AddNewHandler addNewHandler, FormBaseField aField) {
        return null;
    }

    @Override
    public List<BaseRequest> addNewHandler_formSelectionField_additionalRequests(AddNewHandler addNewHandler, FormBaseField aField, GenericEntity aOwner) {
        return null;
    }

    /**
     * Fills the form from the entry at currentEntryIndex: date, duration, creator type and work
     * item, all read-only except duration.
     */
    @Override
    public List<EntityDefaultData> addNewHandler_specialObjectDefaults(AddNewHandler addNewHandler, AddEditFragment aForm) {
        List<EntityDefaultData> items = new ArrayList<EntityDefaultData>();
        EntityDefaultData item = new EntityDefaultData();
        item.fieldApiName = "ReportedDate";
        item.classApiName = "Timesheet";
        item.value = timeEntries.get(currentEntryIndex).date;
        item.permissions = PermissionsValue.FieldPermissions.Read;
        items.add(item);

        DurationValue value = timeEntries.get(currentEntryIndex).duration;

        Map<String, Object> durationValue = new HashMap<String, Object>();
        // Durations are floored at 0.01, so an entry of 0 is offered as 0.01 in its own unit.
        durationValue.put("value", Math.max(value.getValue().doubleValue(), 0.01));
        durationValue.put("unit", value.getUnit().toString());

        item = new EntityDefaultData();
        item.fieldApiName = "Duration";
        item.classApiName = "Timesheet";
        item.value = durationValue;
        item.permissions = PermissionsValue.FieldPermissions.ReadWrite;
        items.add(item);

        item = new EntityDefaultData();
        item.fieldApiName = "CreatorType";
        item.classApiName = "Timesheet";
        item.value = new PickupValue("id", "/CreatorType/Stopwatch");
        item.permissions = PermissionsValue.FieldPermissions.Read;
        items.add(item);

        item = new EntityDefaultData();
        item.fieldApiName = "WorkItem";
        item.classApiName = "Timesheet";
        Map<String, Object> workItem = new HashMap<String, Object>();
        // The work item uses the form's masterId with the name shown on the sheet, so the picker
        // needs no lookup.
        workItem.put("id", aForm.masterId);
        workItem.put("Name", this.wiDisplay);
        item.value = workItem;
        item.permissions = PermissionsValue.FieldPermissions.Read;

        items.add(item);

        return items;
    }

    @Override
    public List<BaseRequest> addNewHandler_additionalRequests(AddNewHandler addNewHandler, GenericEntity aEntity) {
        return null;
    }

    @Override
    public void addNewHandler_requestCreated(AddNewHandler addNewHandler, BulkExecuteRequest bulkRequest) {
        // Saving a form does not send its bulk request here. Its wrapped requests are unwrapped
        // and added to pendingRequests instead.
        pendingRequests.addAll(addLocalRequestsFromBulkRequests(bulkRequest.requests));
        // With 3 entries, saves one and two leave the index at 1 and 2, below 3, so another form
        // opens; save three makes it 3 and the bulk is sent.
        currentEntryIndex++;
        if (timeEntries.size() > currentEntryIndex) {
            if (this.listener != null)
                this.listener.stopWatchAddTimesheetActivity(true);
            addNewTimesheetHandler.prepare("Timesheet");
        } else {
            // Reset before sending, so a later walk starts from the first entry again.
            currentEntryIndex = 0;
            ExecuteActionRequest cancelRequest = new ExecuteActionRequest(this, getObjectIds());
            cancelRequest.action = "StopWatch";
            cancelRequest.params = getActionParams("Cancel");
            pendingRequests.add(cancelRequest);
            // All gathered form requests plus the Cancel action replace the bulk request's list,
            // so the timesheets and the cancel go out together.
            bulkRequest.requests = convertRequestsToRestRequests(pendingRequests);
            APP.network().sendRequest(bulkRequest);
        }
    }

    /**
     * Takes back the request each RestRequest wraps, so later forms can be merged with it before
     * one send.
     */
    private List<BaseRequest> addLocalRequestsFromBulkRequests(List<RestRequest> restRequests) {
        List<BaseRequest> requests = new ArrayList<BaseRequest>();
        for (RestRequest restRequest : restRequests) {
            requests.add(restRequest.requestWrapper.getRequest());
        }
        return requests;
    }

    /**
     * Each url starts from an empty base, then gets the message path and parameters, keeping it
     * relative for the bulk call; method and body are copied as they are.
     */
    private List<RestRequest> convertRequestsToRestRequests(List<BaseRequest> requests) {
        List<RestRequest> restRequests = new ArrayList<RestRequest>();
        for (BaseRequest request : requests) {
            RestRequest restRequest = new RestRequest(request);
            String baseUrl = request.addMessagePathToUrl("");
            baseUrl = request.addParamsToUrl(baseUrl);
            restRequest.url = baseUrl;
            restRequest.method = request.getMethodStr();
            restRequest.body = request.getBody();

            restRequests.add(restRequest);
        }
        return restRequests;
    }

    @Override
    public void addNewHandler_requestFailed(AddNewHandler addNewHandler, BulkExecuteRequest bulkRequest) {
        // With several entries the screen is told of failure; with one, the index and pending list
        // are reset so a retry starts clean.
        if (timeEntries.size() > 1) {
            if (this.listener != null)
                this.listener.stopWatchAddTimesheetActivity(false);
        } else {
            currentEntryIndex = 0;
            pendingRequests = new ArrayList<BaseRequest>();
        }
    }

    @Override
    public void onButtonClicked(QuestionView view, int buttonIndex, String buttonTitle) {
        // Cancel only closes the flow; Ok also sends the Cancel action, which drops the stopwatch
        // without timesheets, and both report false.
        if (buttonIndex == 0) { //cancel
            if (this.listener != null)
                this.listener.stopWatchAddTimesheetActivity(false);
        } else { //ok
            ExecuteActionRequest cancelRequest = new ExecuteActionRequest(this, getObjectIds());
            cancelRequest.action = "StopWatch";
            cancelRequest.params = getActionParams("Cancel");
            APP.network().sendRequest(cancelRequest);
            if (this.listener != null)
                this.listener.stopWatchAddTimesheetActivity(false);
        }
    }

    /**
     * One-element list holding currentId, which may be null after a cleared stopwatch.
     */
    private List<String> getObjectIds() {
        List<String> ids = new ArrayList<String>();
        ids.add(this.currentId);
        return ids;
    }

    /**
     * The action case ("Pause", "Resume" or "Cancel") travels under the single key "case".
     */
    private Map<String, Object> getActionParams(String param) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("case", param);
        return data;
    }
}
