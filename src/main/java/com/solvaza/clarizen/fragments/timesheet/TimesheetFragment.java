/*
 * Shows one user's weekly timesheet: a week header with daily totals above a paged list of
 * work-item rows, each row holding per-day time entries under the keys "DAY1" to "DAY7". A single
 * bulk request loads the mobile view definition, the timesheet query for `currentWeek` and, while
 * no week is known yet, a current-week lookup. `bulkExecuteRequestSuccess` tells its replies apart
 * by comparing the request with `refreshCellRequest` and `newlyAddedEntitiesRequest`. Header week
 * and day changes update `currentWeek` and `currentDay`, which then key every request and row
 * lookup. Tapping a day cell either retrieves the existing entry to edit it or opens add-new with
 * defaults, and the action-handler callbacks then patch, flash or reload rows. `init` is expected
 * before the view is created, since `onCreateView` sends the first request with `typeName` and
 * `viewId`.
 */
package com.solvaza.clarizen.fragments.timesheet;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.FetchingList.FetchingListView;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.actionHandlers.EditActionHandler;
import com.solvaza.clarizen.actionHandlers.LifeCycleActionHandler;
import com.solvaza.clarizen.actionHandlers.StopWatchActionHandler;
import com.solvaza.clarizen.actionHandlers.TimesheetReminderActionHandler;
import com.solvaza.clarizen.activities.BaseActivity;
import com.solvaza.clarizen.adapters.list.BaseListAdapter;
import com.solvaza.clarizen.adapters.timeSheet.TimesheetAdapter;
import com.solvaza.clarizen.addEdit.EntityDefaultData;
import com.solvaza.clarizen.callbacks.SnackbarCallback;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.controls.controls.timesheet.TimesheetWeekControl;
import com.solvaza.clarizen.data.actions.ObjectPermissionsRequestData;
import com.solvaza.clarizen.data.bulk.BulkResponseItem;
import com.solvaza.clarizen.data.dataObjects.DataMultipleRetrieveResponseData;
import com.solvaza.clarizen.data.dataObjects.DataObjectsResponseData;
import com.solvaza.clarizen.data.query.GetTimesheetData;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.data.timeSheet.DayTotalData;
import com.solvaza.clarizen.data.timeSheet.WeekData;
import com.solvaza.clarizen.data.timeSheet.WeekTotalData;
import com.solvaza.clarizen.data.view.CurrentWeekResponseData;
import com.solvaza.clarizen.data.view.MobileDefinitionResponseData;
import com.solvaza.clarizen.data.view.definitions.TimeFilter;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.data.view.definitions.roots.ObjectPropertiesViewDefinition;
import com.solvaza.clarizen.data.view.definitions.roots.SubsystemViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.data.view.definitions.units.MobileSortInfo;
import com.solvaza.clarizen.dataObjects.OverlayActionsData;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;
import com.solvaza.clarizen.entityRightSideView.TimeEntryCellView;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;
import com.solvaza.clarizen.fragments.form.AddEditFragment;
import com.solvaza.clarizen.handlers.AddNewHandler;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.helpers.ViewDefinitionsHelper;
import com.solvaza.clarizen.network.actions.ObjectPermissionsRequest;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.network.bulk.RestRequest;
import com.solvaza.clarizen.network.dataObjects.DataMultipleRetrieveRequest;
import com.solvaza.clarizen.network.dataObjects.DataObjectsRequest;
import com.solvaza.clarizen.network.query.GetTimesheetRequest;
import com.solvaza.clarizen.network.view.CurrentWeekRequest;
import com.solvaza.clarizen.network.view.MobileDefinitionRequest;
import com.solvaza.clarizen.valueConverters.DateTime;
import com.solvaza.clarizen.valueTypes.ListValue;
import com.solvaza.clarizen.valueTypes.permissions.PermissionsValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as listener for the list, the week header, the add-new handler and both request kinds.
 * The action-handler methods near the end are plain public methods reached by handlers whose
 * listener is this fragment, as set up in `dataRetrieveRequestSuccess`.
 */
public class TimesheetFragment extends Fragment implements FetchingListView.FetchingListListener, AddNewHandler.Listener, FetchingListView.FetchingListDataListener, BulkExecuteRequest.Listener, TimesheetWeekControl.TimesheetWeekListener, DataObjectsRequest.Listener, AddNewHandler.OptionalListener {
    /**
     * Callbacks the host supplies: search, filters, sorting, user id, request codes and
     * view-definition updates, plus notices of clicks, date changes and executed actions.
     */
    public interface TimesheetFragmentListener {
        void timesheetFragmentAddNewHandlerIsReady(AddNewHandler handler);
        void timesheetFragmentDidChangeDate();
        void timesheetFragmentOnItemClick(GenericEntity item, int position);
        void timesheetFragmentOnLongPresses(GenericEntity item, int position);
        void timesheetFragmentOnLongPressesRemoved();
        void timesheetFragmentOnStartScrolling();
        void timesheetFragmentOnFetchingListReloaded();
        String timesheetFragmentGetCurrentUserId();
        String timesheetFragmentGetSearchString();
        List<MobileFieldFilter> timesheetFragmentGetCurrentFilters();
        List<MobileSortInfo> timesheetFragmentGetCurrentSorting();
        void timesheetFragmentActionHandlerReadyForExecute(BaseActionHandler handler);
        void timesheetFragmentFinishedWithView(Fragment fragment, View view);
        Integer timesheetFragmentGetActivityResultRequestCode();
        void timesheetFragmentUpdateViewDefinition(TimesheetFragment fragment, Object viewDefinition);
        DataMultipleRetrieveRequest timesheetFragmentCreateDataMultipleRetrieveRequest(List<GenericEntity> entities);
        ModuleViewDefinition timesheetFragmentGetHeadersViewDefinition();
        boolean timesheetFragmentFiltersViewHasActiveFilters();
        void timesheetFragmentActionHandlerDidFinishedExecuteDelete();
    }
    /**
     * Set by the host. `sendBulkRequest` checks it for null, but most other paths call it
     * directly, so it must be set before list, add-new or action callbacks arrive.
     */
    public TimesheetFragmentListener listener;

    private String typeName;
    private String viewId;

    private FetchingListView fetchingList;
    private TimesheetWeekControl weekControl;
    private AddNewHandler addNewTimesheetHandler;

    /**
     * Pending retrieve for a tapped time entry. It is matched by identity in
     * `dataRetrieveRequestSuccess` and cleared there.
     */
    private DataObjectsRequest timeEntryRequest;
    /**
     * The "Timesheet" view definition, fetched lazily from the add-new handler and reused as the
     * edit form definition.
     */
    private ObjectPropertiesViewDefinition timesheetWizard;
    /**
     * Latest single-row refresh. Each new refresh overwrites it, so only the most recent reply is
     * recognised.
     */
    private BaseRequest refreshCellRequest;
    /**
     * Non-null while the fetch that follows an add is in flight. `onAddDone` ignores new adds
     * until success or error clears it.
     */
    private BulkExecuteRequest newlyAddedEntitiesRequest;

    public String currentUser;
    /**
     * A "DAYn" string naming the selected weekday. It is the key into each row's field values, for
     * example "DAY3" for the third day.
     */
    public String currentDay;
    /**
     * Null until the server's current week arrives or the header changes week. While it is null,
     * `sendBulkRequest` appends a `CurrentWeekRequest`.
     */
    public TimeFilter currentWeek = null;
    /**
     * Copied into every bulk request. It becomes true after a delete in editing mode, and nothing
     * here sets it back.
     */
    public boolean ignoreCache;

    /**
     * Work item of the most recently tapped cell. It fills the WorkItem default for add-new and
     * rebuilds WorkItem on a retrieved entry.
     */
    private String selectedWIIdent;
    private String selectedWIDisplay;

    private Context context;
    private View view;

    /**
     * Seven totals that carry only the field names DAY1 to DAY7. They are built once and reused on
     * every week change, so the header shows blank totals until the new week's data arrives.
     */
    private List<DayTotalData> emptyDaysTotal = null;

    /**
     * Stores the entity type and view id that every bulk request sends, so it must run before
     * `onCreateView`.
     */
    public void init(String typeName, String viewId){
        this.typeName = typeName;
        this.viewId = viewId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the progress overlays that action handlers start later.
        this.context = inflater.getContext();

        this.view = inflater.inflate(R.layout.fragment_timesheet, container, false);
        // Covers the whole fragment until `bulkExecuteRequestSuccess` or `bulkExecuteRequestError`
        // removes it.
        UIHelper.showWaitingProgressView(context, (ViewGroup)view);
        currentUser = APP.userSettings().getUserFullId();

        weekControl = (TimesheetWeekControl)view.findViewById(R.id.timesheet_header);
        weekControl.listener = this;

        fetchingList = (FetchingListView)view.findViewById(R.id.fetching_list_view);
        fetchingList.listener = this;
        fetchingList.dataListener = this;
        // `fetchingListGetAdapter` hands out a fresh `TimesheetAdapter` as well, so both paths use
        // the same adapter type.
        fetchingList.adapter = new TimesheetAdapter();

        addNewTimesheetHandler = new AddNewHandler();
        addNewTimesheetHandler.listener = this;
        addNewTimesheetHandler.optionalListener = this;
        // New timesheets get linked through WorkItem to the `masterId` that `handleTimeEntryId`
        // sets from the tapped cell.
        addNewTimesheetHandler.masterField = "WorkItem";
        addNewTimesheetHandler.initWithType("Timesheet", null);

        // Null paging means the first page of the default size. Because `currentWeek` is still
        // null, this load also asks for the current week.
        sendBulkRequest(null);

        return view;
    }

    /* TimesheetFragment public methods */
    public void setRowAsLongPressSelected(GenericEntity selectedItem, int itemIndex){
        fetchingList.toggleRowLongPressSelectedMode(selectedItem, itemIndex, true);
    }

    public void removeLongPressSelection(){
        fetchingList.removeLongPressSelection();
    }

    public void refreshFetchingList() {
        // Only the list area is covered here. The overlay is removed when the bulk reply arrives.
        UIHelper.showWaitingProgressView(getActivity(), (ViewGroup)view.findViewById(R.id.list_container));
        fetchingList.refresh();
    }

    /* AddNewHandler Listener Methods */
    public void onAddDone(List<GenericEntity> entities) {
        if (newlyAddedEntitiesRequest == null) {
            List<BaseRequest> requests = new ArrayList<>();

            requests.add(listener.timesheetFragmentCreateDataMultipleRetrieveRequest(entities));

            for (GenericEntity entity : entities) {
                requests.add(createObjectPermissionRequestForEntityId(entity.id()));
            }

            newlyAddedEntitiesRequest = new BulkExecuteRequest(this, requests, false);
            APP.network().sendRequest(newlyAddedEntitiesRequest);
        }
    }

    public void onFinishUpdateEntity() {
        // With a null handler this takes the headers-view field list from the host.
        List<String> fieldsToRetrieve = getFieldsForCellRefreshOnFinishActionHandler(null);
        GenericEntity selectedItem = fetchingList.getSelectedItem();
        // Only the selected row is re-fetched when a selection exists. Otherwise the whole list
        // reloads.
        if (fetchingList.getSelectedPosition() > -1 && selectedItem != null) {
            refreshRowInPosition(fetchingList.getSelectedPosition(), selectedItem.id(), fieldsToRetrieve);
        } else {
            fetchingList.refresh();
        }
    }

    /**
     * The reply's first permission string later becomes the row's "canReport" flag.
     */
    private ObjectPermissionsRequest createObjectPermissionRequestForEntityId(String entityId) {
        List<String> methods = new ArrayList<>();
        ObjectPermissionsRequest request = new ObjectPermissionsRequest(null);
        request.entityId = entityId;
        methods.add("AddTimesheets");
        request.methods = methods;
        return request;
    }

    @Override
    public void addNewHandlerIsReady(AddNewHandler handler) {
        listener.timesheetFragmentAddNewHandlerIsReady(handler);
    }

    @Override
    public void addNewHandlerDidCancel(AddNewHandler handler) {
        // empty method
    }

    /* AddNewHandler.OptionalListener methods */
    @Override
    public void addNewHandler_entitiesCreated(AddNewHandler handler, List<GenericEntity> entities) {
        // Reloads only when at least one entity was created. Null or empty results leave the list
        // untouched.
        if (entities != null && entities.size() > 0) {
            fetchingList.refresh();
        }
    }

    @Override
    public List<EntityDefaultData> addNewHandler_specialObjectDefaults(AddNewHandler handler, AddEditFragment addEditFragment) {
        List<EntityDefaultData> specialDefaults = new ArrayList<>();

        Date dayDate = DateTime.parseDate(currentWeek.fromDate);
        // Combines the selected "DAYn" with the week's start date to get the date to report on.
        Date selectedDay = TimesheetWeekControl.reportedDateForDay(currentDay, dayDate);

        EntityDefaultData timesheetDefault = new EntityDefaultData();
        timesheetDefault.fieldApiName = "ReportedDate";
        timesheetDefault.classApiName = "Timesheet";
        timesheetDefault.value = DateTime.toServerString(selectedDay);
        timesheetDefault.permissions = PermissionsValue.FieldPermissions.Read;
        specialDefaults.add(timesheetDefault);

        EntityDefaultData reportedBy = new EntityDefaultData();
        reportedBy.fieldApiName = "ReportedBy";
        reportedBy.classApiName = "Timesheet";
        Map<String, Object> reportedByValues = new HashMap<>();
        reportedByValues.put("id", currentUser);
        reportedBy.value = new GenericEntity(reportedByValues);
        reportedBy.permissions = PermissionsValue.FieldPermissions.Read;
        specialDefaults.add(reportedBy);

        // WorkItem is prefilled only when add-new was opened from a row with a work item id. Its
        // Name comes from the same tap, stored in `selectedWIDisplay`.
        if (addEditFragment.masterId != null && !addEditFragment.masterId.isEmpty()) {
            EntityDefaultData workItem = new EntityDefaultData();
            workItem.fieldApiName = "WorkItem";
            workItem.classApiName = "Timesheet";
            Map<String, Object> workItemValues = new HashMap<>();
            workItemValues.put("id", addEditFragment.masterId);
            workItemValues.put("Name", selectedWIDisplay);
            workItem.value = new GenericEntity(workItemValues);
            workItem.permissions = PermissionsValue.FieldPermissions.Read;
            specialDefaults.add(workItem);
        }

        return specialDefaults;
    }

    @Override
    public List<BaseRequest> addNewHandler_additionalRequests(AddNewHandler handler, GenericEntity entity) {
        return null;
    }

    @Override
    public List<EntityDefaultData> addNewHandler_formSelectionField_specialObjectDefaults(AddNewHandler handler, FormBaseField selectionField){
        return null;
    }

    @Override
    public List<BaseRequest> addNewHandler_formSelectionField_additionalRequests(AddNewHandler handler, FormBaseField selectionField, GenericEntity entity) {
        return null;
    }

    @Override
    public void addNewHandler_requestCreated(AddNewHandler handler, BulkExecuteRequest request) {
        // The handler builds the save request, and the fragment only sends it.
        APP.network().sendRequest(request);
    }

    @Override
    public void addNewHandler_requestFailed(AddNewHandler handler, BulkExecuteRequest request) {
        // empty method
    }

    /* FetchingList Listener Methods */
    @Override
    public void fetchWithPaging(Paging paging, boolean fromStart) {
        // Every page goes through the same bulk request as the first load, so each page also
        // re-fetches the view definition and week totals.
        sendBulkRequest(paging);
    }

    public void fetchingListOnItemClick(GenericEntity item, int position, View view) {
        listener.timesheetFragmentOnItemClick(item, position);
    }

    @Override
    public boolean isItemSelected(GenericEntity item) {
        return false;
    }

    public boolean fetchingListOnLongItemClick(GenericEntity item, int position, View view) {
        listener.timesheetFragmentOnLongPresses(item, position);
        return true;
    }

    public void fetchingListOnLongClickRemoved() {
        listener.timesheetFragmentOnLongPressesRemoved();
    }

    public void onStartScrolling() {
        listener.timesheetFragmentOnStartScrolling();
    }

    @Override
    public void fetchingListDidSelectEntityCellDetailView(FetchingListView list, EntityCellDetailView cell, int position) {
        //ONLY TIME ENTRY IS SUPPORTED
        if (cell instanceof TimeEntryCellView) {

            TimeEntryCellView timeEntryCell = (TimeEntryCellView)cell;
            // The entry id is empty for a day with no entry, and that sends `handleTimeEntryId`
            // down the add-new path.
            handleTimeEntryId(timeEntryCell.entityId, cell.getEntityIdentifier(), cell.getEntityDisplay());
        }
    }

    @Override
    public Object fetchingListGetAdditionalDataForDetailView(EntityCellDetailView cell) {
        // Cells receive the selected day so they can show that day's entry.
        return currentDay;
    }

    @Override
    public View fetchingListGetHeaderView(FetchingListView list) {
        return null;
    }

    @Override
    public BaseListAdapter fetchingListGetAdapter(FetchingListView list) {
        return new TimesheetAdapter();
    }

    /* BulkExecuteRequest Listener Methods */
    @Override
    public void bulkExecuteRequestError(BulkExecuteRequest request, ResponseError simpleError) {
        // Clearing this lets the next `onAddDone` send again.
        if (request.equals(newlyAddedEntitiesRequest)) {
            newlyAddedEntitiesRequest = null;
        }
        UIHelper.removeWaitingProgressView();
        // The error appears only when one was given and the fragment is still attached to an
        // activity.
        if (simpleError != null && getActivity() != null) {
            new ErrorMessage(getActivity()).initWithError(simpleError).show();
        }
    }

    @Override
    public void bulkExecuteRequestSuccess(BulkExecuteRequest request, List<BulkResponseItem> responses, boolean fromCache) {
        // Three reply kinds are handled: a single-row refresh, the fetch after an add, and
        // anything else, which is treated as the main list load.
        if (request.equals(refreshCellRequest)) {
            // `externalData` carries the row index. Reply 0 is the entity's data and reply 1 its
            // permission check.
            if (request.externalData != null && (request.externalData instanceof Integer)) {
                BulkResponseItem response = responses.get(0);

                if (response.success) {
                    DataObjectsResponseData data = (DataObjectsResponseData)response.body;
                    GenericEntity workItemEntity = data.convertEntity();

                    BulkResponseItem canReportResponse = responses.get(1);
                    if (canReportResponse.success) {
                        ObjectPermissionsRequestData permissionsData = (ObjectPermissionsRequestData)canReportResponse.body;
                        // For example, a first permission of "true" gives true, and any other
                        // string gives false, by `Boolean.parseBoolean`.
                        workItemEntity.setValue("canReport", Boolean.parseBoolean(permissionsData.permissions.get(0)));
                    }

                    Integer row = (Integer)request.externalData;

                    replaceRowInPositionWithEntity(row, workItemEntity);
                }
            }
        } else if (request.equals(newlyAddedEntitiesRequest)) {
            // Reply 0 is the multiple retrieve. The remaining replies are the permission checks,
            // in the same order as their requests.
            BulkResponseItem response = responses.get(0);
            if (response != null && response.success) {
                DataMultipleRetrieveResponseData data = (DataMultipleRetrieveResponseData)response.body;
                List<GenericEntity> entities = data.convertEntities();

                List<GenericEntity> entitiesToInsert = new ArrayList<>();
                for (GenericEntity entity : entities) {
                    // The entity is paired with its permission reply through the entity id stored
                    // on each permission request.
                    ObjectPermissionsRequestData permissionsData = permissionsRequestsDataForEntityId(request.requests, responses, entity.id());
                    if (permissionsData != null) {
                        entity.setValue("canReport", Boolean.parseBoolean(permissionsData.permissions.get(0)));
                    }

                    // An entity is inserted even without permission data, in which case
                    // "canReport" stays unset.
                    entitiesToInsert.add(entity);
                }

                fetchingList.insertNewEntities(entitiesToInsert);
            }

            // Cleared whether or not the retrieve succeeded.
            newlyAddedEntitiesRequest = null;
        } else {
            // The main load puts the view definition at index 0, the timesheet query at 1 and,
            // when present, the current week at 2, matching the order in `sendBulkRequest`.
            SubsystemViewDefinition viewDefinition = null;
            BulkResponseItem mobileViewResponse = responses.get(0);
            if (mobileViewResponse.success && mobileViewResponse.body instanceof MobileDefinitionResponseData) {
                MobileDefinitionResponseData definitionResponse = (MobileDefinitionResponseData)mobileViewResponse.body;

                // The definition request is read back from the bulk request because it knows how
                // to convert its own reply.
                BaseRequest baseRequest = request.requests.get(0).requestWrapper.getRequest();

                MobileDefinitionRequest mobileRequest = (MobileDefinitionRequest)baseRequest;
                Object definition = mobileRequest.convertDefinition(definitionResponse);

                viewDefinition = changeDetailFieldInDefinition(definition);
                // Stores the definition reply with the data-access layer, keyed by its request.
                APP.dataAccess().storeResult(definitionResponse, mobileRequest);
                listener.timesheetFragmentUpdateViewDefinition(this, viewDefinition);
            }

            // check if we have Current Week Response
            if (request.requests.size() == 3) {
                BulkResponseItem currentWeekResponse = responses.get(2);
                if (currentWeekResponse.success) {
                    CurrentWeekResponseData response = (CurrentWeekResponseData)currentWeekResponse.body;
                    currentWeek = response.timeFilter;
                    currentDay = dayStringFromWeekDay(response.currentDayInWeek);
                }
            }

            List<GenericEntity> items = new ArrayList<>();
            // These defaults stand when the query fails, so the list reloads empty from the first
            // page.
            Paging paging = new Paging(0, Constants.DEFAULT_TIMESHEET_PAGING_SIZE);
            BulkResponseItem getTimesheetResponse = responses.get(1);
            if (getTimesheetResponse.success) {
                GetTimesheetData body = (GetTimesheetData) getTimesheetResponse.body;
                items = body.convertEntities();
                paging = body.paging;

                if (body.daysTotal != null) {
                    updateWeekViewWithDaysTotal(body.daysTotal, body.weekTotal);
                }

            } else {
                ErrorMessage errorMessage = new ErrorMessage(getActivity());
                if (getTimesheetResponse.error != null) {
                    errorMessage.initWithError(getTimesheetResponse.error).show();
                } else if ((getTimesheetResponse.body instanceof  ResponseError)) {
                    errorMessage.initWithError((ResponseError)getTimesheetResponse.body).show();
                }
            }

            // When the definition reply failed, the list reloads with a null mobile view.
            fetchingList.reloadWithFetchedItems(items, paging, viewDefinition != null ? viewDefinition.mobileView : null, getActivity(), false);
            listener.timesheetFragmentOnFetchingListReloaded();

            // The header is made visible once a main load has completed.
            weekControl.setVisibility(View.VISIBLE);
            UIHelper.removeWaitingProgressView();
        }
    }

    /**
     * Scans the bulk request's requests, using the same index to read the matching reply. It stops
     * at the first permission request for the id and returns null when there is no match or that
     * reply failed.
     */
    private ObjectPermissionsRequestData permissionsRequestsDataForEntityId(List<RestRequest> requests, List<BulkResponseItem> responses, String entityId) {
        ObjectPermissionsRequestData result = null;

        for (int i = 0; i < requests.size(); i++) {
            RestRequest request = requests.get(i);
            BaseRequest baseRequest = request.requestWrapper.getRequest();
            if (baseRequest instanceof ObjectPermissionsRequest) {
                ObjectPermissionsRequest objectPermissionsRequest = (ObjectPermissionsRequest)baseRequest;
                if (objectPermissionsRequest.entityId.equals(entityId)) {
                    BulkResponseItem response = responses.get(i);
                    if (response.success) {
                        result = (ObjectPermissionsRequestData)response.body;
                    }
                    break;
                }
            }
        }

        return result;
    }

    /* Timesheet Week Control Listener Methods */
    @Override
    public void timesheetWeekChanged(String fromDate, String toDate, TimesheetWeekControl.ChangeTimesheetWeekType changeType, int dayIndex) {

        // A header change clears any long-press selection and tells the host before anything is
        // reloaded.
        UIHelper.showWaitingProgressView(getActivity(), (ViewGroup)view.findViewById(R.id.list_container));
        fetchingList.removeLongPressSelection();
        listener.timesheetFragmentDidChangeDate();

        //change date
        if (changeType.equals(TimesheetWeekControl.ChangeTimesheetWeekType.ChangeTimesheetWeekDate)) {
            currentDay = dayStringFromWeekDay(dayIndex);
            Paging currentPaging = new Paging(0, Constants.DEFAULT_TIMESHEET_PAGING_SIZE);
            currentPaging.hasMore = false;
            fetchingList.reloadWithFetchedItems(new ArrayList<GenericEntity>(), currentPaging, null, getActivity(), true);
        }
        //change week
        else {
            // For a week change, the header is first filled with blank totals for the new start
            // date. The real totals arrive with the refresh.
            WeekData weekData = new WeekData();
            weekData.startDate = fromDate;
            weekData.currentDay = currentDay;

            if (emptyDaysTotal == null){
                emptyDaysTotal = new ArrayList<>();
                DayTotalData zeroTotal = new DayTotalData();
                zeroTotal.fieldName = "DAY1";
                emptyDaysTotal.add(zeroTotal);

                zeroTotal = new DayTotalData();
                zeroTotal.fieldName = "DAY2";
                emptyDaysTotal.add(zeroTotal);

                zeroTotal = new DayTotalData();
                zeroTotal.fieldName = "DAY3";
                emptyDaysTotal.add(zeroTotal);

                zeroTotal = new DayTotalData();
                zeroTotal.fieldName = "DAY4";
                emptyDaysTotal.add(zeroTotal);

                zeroTotal = new DayTotalData();
                zeroTotal.fieldName = "DAY5";
                emptyDaysTotal.add(zeroTotal);

                zeroTotal = new DayTotalData();
                zeroTotal.fieldName = "DAY6";
                emptyDaysTotal.add(zeroTotal);

                zeroTotal = new DayTotalData();
                zeroTotal.fieldName = "DAY7";
                emptyDaysTotal.add(zeroTotal);
            }
            weekData.daysTotal = emptyDaysTotal;

            if (changeType.equals(TimesheetWeekControl.ChangeTimesheetWeekType.ChangeTimesheetWeekNext)) {
                weekControl.fillWithData(weekData);
            } else {
                weekControl.fillWithData(weekData);
            }
        }

        // A new filter replaces `currentWeek`, so later bulk requests no longer include the
        // current-week lookup.
        TimeFilter tmp = new TimeFilter();
        tmp.fromDate = fromDate;
        tmp.toDate = toDate;
        currentWeek = tmp;

        fetchingList.refresh();
    }

    /**
     * Builds and sends the main load. The order the requests are added in is the reply order that
     * `bulkExecuteRequestSuccess` reads by index.
     */
    private void sendBulkRequest(Paging requestedPaging){

        if (requestedPaging == null){
            requestedPaging = new Paging(0, Constants.DEFAULT_TIMESHEET_PAGING_SIZE);
        }

        List<BaseRequest> requests = new ArrayList<>();

        MobileDefinitionRequest mobileDefinitionsRequest = new MobileDefinitionRequest(null, viewId, null);
        requests.add(mobileDefinitionsRequest);

        GetTimesheetRequest getTimesheetRequest = new GetTimesheetRequest(null);
        getTimesheetRequest.paging = requestedPaging;
        getTimesheetRequest.typeName = typeName;
        getTimesheetRequest.queryName = "Timesheets";
        getTimesheetRequest.viewId = viewId;
        getTimesheetRequest.timeFilter = currentWeek;

        // Search, user, filters and sorting come from the host only when a listener is set.
        // Otherwise they stay unset.
        if (listener != null) {
            getTimesheetRequest.searchFilter = listener.timesheetFragmentGetSearchString();
            getTimesheetRequest.userId = listener.timesheetFragmentGetCurrentUserId();
            getTimesheetRequest.filters = listener.timesheetFragmentGetCurrentFilters();
            getTimesheetRequest.sorting = listener.timesheetFragmentGetCurrentSorting();
        }

        requests.add(getTimesheetRequest);

        if (currentWeek == null) {
            CurrentWeekRequest currentWeekRequest = new CurrentWeekRequest(null);
            requests.add(currentWeekRequest);
        }

        BulkExecuteRequest bulkRequest = new BulkExecuteRequest(this, requests, false);
        bulkRequest.ignoreCache = this.ignoreCache;
        // Goes through data access rather than straight to the network, so cached replies are
        // possible unless `ignoreCache` is set.
        APP.dataAccess().retrieve(bulkRequest);
    }

    /**
     * Parses the number after "DAY". For example, "DAY5" splits into "" and "5", giving 5. A
     * string without "DAY" throws an index error, and a non-numeric suffix throws
     * `NumberFormatException`.
     */
    private int getDayIndex(String day){
        String[] componentsSeparatedByString = day.split("DAY");
        return Integer.parseInt(componentsSeparatedByString[1]);
    }

    /**
     * Does nothing when the "Timesheet" definition is unavailable. With an entry id, it retrieves
     * the fields in the definition's headers, and `dataRetrieveRequestSuccess` opens the edit
     * form. Without one, it prepares add-new with the tapped work item as master.
     */
    private void handleTimeEntryId(String timeEntryId, String workItemIdent, String workItemDisplay) {
        if (timesheetWizard == null) {
            timesheetWizard = addNewTimesheetHandler.getViewDefinitionForType("Timesheet");
        }

        if (timesheetWizard != null) {
            selectedWIDisplay = workItemDisplay;
            selectedWIIdent = workItemIdent;

            if (timeEntryId != null && !timeEntryId.isEmpty()) {
                Map<String, List<String>> fieldsAndRelations = GenericEntityHelper.fieldsAndRelationsForRetrieve(timesheetWizard.mobileView.headers);
                timeEntryRequest = new DataObjectsRequest(this);
                timeEntryRequest.entityId = timeEntryId;
                timeEntryRequest.operation = DataObjectsRequest.Operation.Retrieve;
                timeEntryRequest.fields = fieldsAndRelations.get("fields");
                APP.dataAccess().retrieve(timeEntryRequest);
            } else {
                // SHOW ADD NEW
                addNewTimesheetHandler.masterId = workItemIdent;
                addNewTimesheetHandler.prepare("Timesheet");
            }
        }
    }

    @Override
    public void timesheetWeekDayChanged(String dayString) {
        UIHelper.showWaitingProgressView(getActivity(), (ViewGroup)view.findViewById(R.id.list_container));

        // both day strings are parsed, so a malformed one fails here
        String prevDay = currentDay;
        getDayIndex(prevDay);
        getDayIndex(dayString);

        currentDay = dayString;
        fetchingList.notifyAdapterDataSetChanged();
        UIHelper.removeWaitingProgressView();
    }

    /**
     * Reads `currentWeek.fromDate`, so it must run only after `currentWeek` is set.
     */
    private void updateWeekViewWithDaysTotal(List<DayTotalData> days, WeekTotalData weekTotal){
        WeekData weekData = new WeekData();
        weekData.startDate = currentWeek.fromDate;
        weekData.currentDay = currentDay;
        weekData.daysTotal = days;
        weekData.weekTotal = weekTotal;

        weekControl.fillWithData(weekData);
    }

    /**
     * For example, 2 gives "DAY2", the key format that `getDayIndex` parses and rows use.
     */
    private String dayStringFromWeekDay(int day) {
        return "DAY" + day;
    }

    /**
     * Returns null for any other definition type, which leaves the list without a mobile view and
     * passes null to the host.
     */
    private SubsystemViewDefinition changeDetailFieldInDefinition(Object definition) {
        SubsystemViewDefinition timesheetDefinition = null;
        if (definition instanceof SubsystemViewDefinition) {
            timesheetDefinition = (SubsystemViewDefinition) definition;
            MobileHeader dummyHeader = new MobileHeader();
            dummyHeader.fieldApiName = "TimeEntry";
            dummyHeader.isDummy = true;
            // Whatever detail field the definition named, every row's detail field becomes a
            // placeholder header for "TimeEntry".
            timesheetDefinition.mobileView.detailField = dummyHeader;
        }

        return timesheetDefinition;
    }

    /* DataObjectsRequest Listener Methods */
    @Override
    public void dataObjectsRequestSuccess(DataObjectsRequest request) {

    }

    @Override
    public void dataObjectsRequestError(DataObjectsRequest request, ResponseError error) {

    }

    @Override
    public void dataCreateRequestSuccess(DataObjectsRequest request, String entityId) {

    }

    @Override
    public void dataRetrieveRequestSuccess(DataObjectsRequest request, GenericEntity entity) {
        // Handles two cases: the retrieve for a tapped entry opens the edit form, and a row
        // refresh merges the retrieved entity into that row.
        if (timeEntryRequest != null && timeEntryRequest.equals(request)) {
            Map<String, Object> workItemValues = new HashMap<>();
            workItemValues.put("id", selectedWIIdent);
            workItemValues.put("Name", selectedWIDisplay);
            // The retrieved entry gets the tapped cell's WorkItem, so the edit form shows it.
            entity.setValue("WorkItem", workItemValues);

            EditActionHandler editHandler = new EditActionHandler();
            editHandler.listener = this;
            // The edit form runs as an activity for result, using the host's request code.
            editHandler.activityForResult = true;
            editHandler.activityCode = listener.timesheetFragmentGetActivityResultRequestCode();
            editHandler.initEditHandler(timesheetWizard, entity, "Edit", null);
            listener.timesheetFragmentActionHandlerReadyForExecute(editHandler);
            // Cleared so that a later retrieve is not mistaken for this one.
            timeEntryRequest = null;
        } else if (refreshCellRequest != null && refreshCellRequest.equals(request)) {

            if (request.externalData != null) {
                // The row index is read back through `toString`. For example, an `Integer` 4 gives
                // 4.
                int row = Integer.parseInt(request.externalData.toString());

                GenericEntity replaceEntity = fetchingList.getItemForRow(row);
                // The retrieved entity becomes the row's value for the selected day, and the row
                // is then merged and redrawn.
                replaceEntity.setValue(currentDay, entity);
                replaceRowInPositionWithEntity(row, replaceEntity);
            }
            refreshCellRequest = null;

        }
    }

    /* ActionHandler Helper Methods */
    private List<String> getFieldsForCellRefreshOnFinishActionHandler(BaseActionHandler actionHandler) {
        // Action handlers that work on timesheets refresh only Duration, State and Overtime. Every
        // other case, including a null handler, uses the header fields of the host's view
        // definition.
        List<String> fieldsToRetrieve = new ArrayList<>();
        if (actionHandler != null && actionHandler.timesheetHandling) {
            fieldsToRetrieve.add("Duration");
            fieldsToRetrieve.add("State");
            fieldsToRetrieve.add("Overtime");
        } else {
            fieldsToRetrieve = ViewDefinitionsHelper.headersViewFieldsForSuperType(listener.timesheetFragmentGetHeadersViewDefinition(), null);
        }

        return fieldsToRetrieve;
    }

    private void setListEditing(boolean listEditing){

    }

    /**
     * Retrieves the listed fields for one entity, tagging the request with the row index that
     * `dataRetrieveRequestSuccess` reads back.
     */
    private void refreshRowInPosition(int row, String entityId, List<String> fieldsToRetrieve){
        DataObjectsRequest request = new DataObjectsRequest(this);
        request.entityId = entityId;
        request.fields = fieldsToRetrieve;
        request.operation = DataObjectsRequest.Operation.Retrieve;
        request.externalData = row;
        refreshCellRequest = request;
        APP.dataAccess().retrieve(refreshCellRequest);
    }

    /**
     * Copies each retrieved field onto the existing row object rather than replacing it, so fields
     * that were not retrieved keep their values.
     */
    private void replaceRowInPositionWithEntity(int row, GenericEntity entity){
        GenericEntity item = fetchingList.getItemForRow(row);

        for (String key : entity.getFieldValues().keySet()) {
            item.setValue(key, entity.getValue(key));
        }

        fetchingList.replaceRowInPositionWithItem(row, item);
    }

    /**
     * Removes only the selected day's entry from the row and redraws it. For example, with
     * `currentDay` "DAY2", only the DAY2 value goes.
     */
    private void onRowDelete(Object externalData){
        Integer row = (Integer)externalData;
        fetchingList.flashCellHighlightedAtPosition(row);
        GenericEntity item = fetchingList.getItemForRow(row);
        if (item != null) {
            Map map = item.getFieldValues();
            if (map != null && map.containsKey(currentDay)) {
                map.remove(currentDay);
            }
            fetchingList.replaceRowInPositionWithItem(row, item);
        }
    }

    /** OnAfterActionHandlerDidFinishedExecuteAction run on ActionHandler listener method
     * actionHandlerDidFinishedExecuteAction
     */
    private void onAfterActionHandlerDidFinishedExecuteAction(BaseActionHandler actionHandler, boolean success, String message) {
        // 1. In Edit mode - after success exit edit mode
        // 2. In NOT edit
        //      row should update with the new values (if needed)
        //      row should be flash highlighted (if needed)
        // 3. After should refresh list (if should)
        if (fetchingList.isEditing) {
            if (success) {
                setListEditing(false);
            }
        } else {
            // Outside editing mode, a successful action on a known row flashes it. The row is
            // re-fetched only when the handler names fields, and those are extended with the
            // refresh fields.
            if (success && actionHandler.externalData != null) {
                int row = Integer.parseInt(actionHandler.externalData.toString());
                fetchingList.flashCellHighlightedAtPosition(row);

                List<String> fieldsToRetrieve = actionHandler.fieldsToRetrieve();
                if (!fieldsToRetrieve.isEmpty()) {
                    fieldsToRetrieve.addAll(getFieldsForCellRefreshOnFinishActionHandler(actionHandler));

                    List<GenericEntity> targets = actionHandlerGetEntities(actionHandler);
                    // An empty id is sent when the handler resolved no target entity.
                    String targetId = !targets.isEmpty() ? targets.get(0).id() : "";
                    refreshRowInPosition(row, targetId, fieldsToRetrieve);
                }
            }
        }

        // After any successful action except reminders and life-cycle changes, the whole list also
        // reloads, even after a row refresh.
        if (success && shouldRefreshOnActionHandlerDone(actionHandler)) {
            fetchingList.refresh();
        }
    }

    private boolean shouldRefreshOnActionHandlerDone(BaseActionHandler actionHandler) {
        boolean result = true;
        if (actionHandler instanceof TimesheetReminderActionHandler) {
            result = false;
        } else if (actionHandler instanceof LifeCycleActionHandler) {
            result = false;
        }
        return result;
    }

    /** OnAfterActionHandlerDidFinishedExecuteDelete run on ActionHandler listener method
     * actionHandlerDidFinishedExecuteDelete
     */
    private void onAfterActionHandlerDidFinishedExecuteDelete(BaseActionHandler actionHandler, String message) {
        // In editing mode, the list reloads past the cache. Otherwise, only the deleted day's
        // entry is removed from its row.
        if (fetchingList.isEditing) {
            this.ignoreCache = true;
            fetchingList.refresh();
        } else {
            onRowDelete(actionHandler.externalData);
        }
    }

    /**
     * Returns the selected day's entry of the handler's row. The result is empty in edit mode,
     * without a row index, or when the day has no entry.
     */
    private List<GenericEntity> getTimesheets(BaseActionHandler actionHandler){
        List<GenericEntity> result = new ArrayList<>();
        if (fetchingList.isInEditMode()){
            return result;
        }

        if (actionHandler.externalData != null) {
            int row = (Integer)actionHandler.externalData;
            GenericEntity timesheets = fetchingList.getItemForRow(row).valueAs(GenericEntity.class, currentDay);
            if (timesheets != null) {
                result.add(timesheets);
            }
        }

        return result;
    }

    /* ActionHandler listener methods */
    public List<GenericEntity> actionHandlerGetEntities(BaseActionHandler actionHandler){
        if (actionHandler.timesheetHandling){
            return getTimesheets(actionHandler);
        } else {
            if (fetchingList.isInEditMode()){
                return new ArrayList<>();
            }

            if (actionHandler.externalData != null) {
                int row = (Integer)actionHandler.externalData;
                List<GenericEntity> result = new ArrayList<>();
                result.add(fetchingList.getItemForRow(row));
                return result;
            }
            return new ArrayList<>();
        }
    }

    /**
     * The day's value may be a `ListValue`, a raw list of maps of which only the first becomes an
     * entity, or a single `GenericEntity`. Any other value gives an empty list.
     */
    public List<GenericEntity> actionHandlerGetTimesheets(BaseActionHandler actionHandler) {
        if (actionHandler.externalData != null) {
            GenericEntity row = fetchingList.getItemForRow((Integer)actionHandler.externalData);
            if (row != null) {
                Object value = row.getValue(currentDay);
                if (value != null) {
                    if (value instanceof ListValue) {
                        return ((ListValue)value).getEntities();
                    }
                    if (value instanceof ArrayList) {
                        List values = (List)value;
                        if (values.size() > 0) {
                            List<GenericEntity> result = new ArrayList<>();
                            result.add(new GenericEntity((Map)values.get(0)));
                            return result;
                        }
                    }
                    if (value instanceof GenericEntity) {
                        List<GenericEntity> result = new ArrayList<>();
                        result.add((GenericEntity)value);
                        return result;
                    }
                }
            }
        }

        return new ArrayList<>();
    }

    public OverlayActionsData getDataForOverlay(){
        OverlayActionsData overlayData = new OverlayActionsData();
        overlayData.typeName = "Timesheet";
        overlayData.hasActiveFilters = listener.timesheetFragmentFiltersViewHasActiveFilters();
        overlayData.isCurrentUser = isCurrentUser();
        return overlayData;
    }

    public boolean isCurrentUser(){
        // The stored full id is reduced by `valueFromId` before it is compared with the signed-in
        // user's id.
        return GenericEntityHelper.valueFromId(currentUser).equals(APP.userSettings().userId);
    }

    public void actionHandlerReadyForExecute(BaseActionHandler actionHandler) {
        listener.timesheetFragmentActionHandlerReadyForExecute(actionHandler);
    }

    public void actionHandlerDidFragment(BaseActionHandler actionHandler, Fragment fragment){
        // empty method
    }

    public void actionHandlerDidCreateActionSheetView(BaseActionHandler actionHandler, View view){
        listener.timesheetFragmentFinishedWithView(this, view);
    }

    public void actionHandlerDidFinishedExecuteAction(BaseActionHandler actionHandler, boolean success, String message) {
        // Activities above this one close on success and on failure alike. Only success shows the
        // message, as a toast for the stopwatch or a snackbar otherwise with the row and list
        // follow-up.
        if (success) {
            finishActivity();
            if (actionHandler instanceof StopWatchActionHandler) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            } else {
                UIHelper.showSnackbar(message, getView(), new SnackbarCallback((BaseActivity) getActivity()));
                onAfterActionHandlerDidFinishedExecuteAction(actionHandler, success, message);
            }
        } else {
            finishActivity();
        }
    }
    private void finishActivity() {
        ActivitiesDataManager.closeActivitiesAbove(getActivity());
    }
    /**
     * Tells the host first, then shows the message, then updates the list locally.
     */
    public void actionHandlerDidFinishedExecuteDelete(BaseActionHandler actionHandler, String message) {
        listener.timesheetFragmentActionHandlerDidFinishedExecuteDelete();
        UIHelper.showSnackbar(message, getView(), new SnackbarCallback((BaseActivity)getActivity()));
        onAfterActionHandlerDidFinishedExecuteDelete(actionHandler, message);
    }

    public void actionHandlerDidStartWaiting(BaseActionHandler actionHandler){
        UIHelper.showWaitingProgressView(context, (ViewGroup)view);
    }

    public void actionHandlerDidStartWaitingUploadCamera(BaseActionHandler actionHandler) {
        // Closes activities above this one before covering the fragment with the progress view.
        finishActivity();
        UIHelper.showWaitingProgressView(context, (ViewGroup)view);
    }

    public void actionHandlerDidFinishedWaiting(BaseActionHandler actionHandler){
        UIHelper.removeWaitingProgressView();
    }

    public View actionHandlerGetViewToShow(BaseActionHandler actionHandler){
        return view;
    }

    /**
     * Copies every field whose name does not contain "DAY", so per-day entries are dropped. For
     * example, Name is kept and DAY3 is not. The copy then goes to the list as a duplicate of that
     * row.
     */
    public void actionHandlerDuplicate(BaseActionHandler actionHandler){
        ActivitiesDataManager.closeActivitiesAbove(getActivity());

        if (actionHandler.externalData != null) {
            GenericEntity item = fetchingList.getItemForRow((Integer)actionHandler.externalData);
            GenericEntity duplicatedEntity = new GenericEntity();

            Map<String, Object> fieldValues = item.getFieldValues();
            for (String fieldName : fieldValues.keySet()) {
                if (!fieldName.contains("DAY")) {
                    duplicatedEntity.setValue(fieldName, fieldValues.get(fieldName));
                }
            }

            fetchingList.duplicateRow((Integer)actionHandler.externalData, duplicatedEntity);
        }
    }

    /**
     * Replays a tap on the row's detail cell, so the entry is opened for edit or add as if the
     * user had tapped it.
     */
    public void actionHandlerOnTimeEntryClick(BaseActionHandler actionHandler){
        Integer row = (Integer)actionHandler.externalData;
        EntityCellDetailView cell = fetchingList.getEntityCellDetailView(row);
        if (cell != null) {
            fetchingListDidSelectEntityCellDetailView(fetchingList, cell, row);
        }
    }
}
