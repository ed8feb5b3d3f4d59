/*
 * Hosts the weekly timesheet screen: it loads the mobile view definition, adds a TimesheetFragment
 * to the container and acts as that fragment's listener, the toolbar search listener and the
 * callback target for the action handlers it starts. The activity owns the shared state the
 * fragment reads back through callbacks: the user whose timesheet is shown, that user's display
 * name, the search text and the filters, sorting and headers definitions. Action handlers come
 * from the floating add menu or the fragment and call back into the actionHandler methods for
 * parameters, entities and results. Results of screens started for a result are routed through
 * onActivityResult, which decides when the fragment's list is fetched again.
 */
package com.solvaza.clarizen.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.actionHandlers.ExistingReportableItemActionHandler;
import com.solvaza.clarizen.actionHandlers.NewReportableItemActionHandler;
import com.solvaza.clarizen.actionHandlers.SubmitTimesheetsActionHandler;
import com.solvaza.clarizen.actionHandlers.TimesheetReminderActionHandler;
import com.solvaza.clarizen.controls.controls.toolbar.CustomToolbar;
import com.solvaza.clarizen.data.metadata.enums.LicenseType;
import com.solvaza.clarizen.data.view.definitions.collections.FiltersViewDefinition;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.data.view.definitions.collections.SortingViewDefinition;
import com.solvaza.clarizen.data.view.definitions.roots.SubsystemViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.data.view.definitions.units.MobileSortInfo;
import com.solvaza.clarizen.dataAccess.ReferencedObjectsCache;
import com.solvaza.clarizen.dataObjects.FABControlData;
import com.solvaza.clarizen.dataObjects.FilterActionData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.fragments.module.BaseListFragment;
import com.solvaza.clarizen.fragments.timesheet.TimesheetFragment;
import com.solvaza.clarizen.handlers.AddNewHandler;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.dataObjects.DataMultipleRetrieveRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every list reload goes through timesheetFragment.refreshFetchingList, so that field must be set
 * by fillContainer before any callback or toolbar event that refreshes.
 */
public class TimesheetActivity extends EntitiesActivity implements BaseListFragment.ListListener,
        TimesheetFragment.TimesheetFragmentListener, ReferencedObjectsCache.Listener, CustomToolbar.CustomToolbarSearchListener {
    /**
     * currentUser starts as the signed-in user and changes when another user is picked;
     * selfUserDisplay keeps the signed-in user's display name so it can be restored, while
     * currentUserDisplay follows whichever user is shown.
     */
    private String currentUser, currentUserDisplay, searchString, selfUserDisplay;
    private TimesheetFragment timesheetFragment;
    private String userDisplayField;
    private boolean ignoreCache;

    @Override
    public void onBackPressed() {
        // When the toolbar reports that it closed an open search bar, the press is consumed; only
        // otherwise does the activity handle back normally.
        if (toolbar.hideSearchBar()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void fillContainer(Object viewDefinition) {
        // The listener is set before init and before the fragment is added, so its callbacks reach
        // this activity from the first lifecycle step.
        timesheetFragment = new TimesheetFragment();
        timesheetFragment.listener = this;
        timesheetFragment.init("WorkItem", this.viewId);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, timesheetFragment);
        fragmentTransaction.commit();
        showProgressBar(false);
        // The definition must be a SubsystemViewDefinition; the cast in updateMobileDefinition
        // fails for any other type.
        updateMobileDefinition(viewDefinition);
        currentUser = APP.userSettings().getUserFullId();
        // Prefetches the current user's referenced object with this activity as listener;
        // onComplete then reads the cached display value into currentUserDisplay and
        // selfUserDisplay.
        APP.referencedObjectsCache().prefetchReferencedObjects(new ArrayList<String>() {{
            add(currentUser);
        }}, this);
        // The User type's display field name is kept to read display values from picked user
        // entities and is passed on to reportable-item handlers.
        userDisplayField = APP.metadata().getTypeDisplayField("User");
        updateFiltersIcon();
    }

    private void updateMobileDefinition(Object viewDefinition) {
        SubsystemViewDefinition subsystemViewDefinition = (SubsystemViewDefinition) viewDefinition;
        filtersView = subsystemViewDefinition.mobileFiltersView;
        sortingView = subsystemViewDefinition.mobileSortingView;
        headersView = subsystemViewDefinition.mobileView;
    }

    @Override
    protected void onMenuItemCreated() {
        this.updateFiltersIcon();
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_hamburger);
        }
        // Tags toolbar actions with the Timesheet type rather than the WorkItem type the fragment
        // lists.
        this.toolbar.externalTypeForActions = "Timesheet";
    }

    @Override
    protected void setupAddButton() {
        if (this.fabControl.isFABEnable()) {
            // Only Limited licenses consult the setting; there the item is hidden when it equals
            // 2. Example: Limited and 2.0 gives false, Limited and 1.0 gives true, any other
            // license gives true without reading the setting.
            boolean showNewActionHandler = LicenseType.Limited.equals(APP.userSettings().licenseType)
                    ? (Double) APP.systemSettings().valueAs("Allow time and expense users to add reportable tasks") == 2 ? false : true : true;
            // Unlike the new-item action, this setting applies to every license: a value of 2
            // hides the existing-item action.
            boolean showExistingActionHandler = (Double) APP.systemSettings().valueAs("Allow users to report time on existing unassigned work") == 2 ? false : true;

            FABControlData fabControlData = new FABControlData();
            List<ActionDefinition> actions = new ArrayList<>();

            // When both settings hide their actions, the FAB is still initialised, with an empty
            // action list.
            if (showNewActionHandler) {
                ActionDefinition newReportableActionDefinition = new ActionDefinition();
                newReportableActionDefinition.title = "New Reportable Item";
                newReportableActionDefinition.handler = "NewReportableItem";
                newReportableActionDefinition.icon = R.drawable.ic_time_sheet_white;
                actions.add(newReportableActionDefinition);
            }
            if (showExistingActionHandler) {
                ActionDefinition existingReportableActionDefinition = new ActionDefinition();
                existingReportableActionDefinition.title = "Existing Reportable Item";
                existingReportableActionDefinition.handler = "ExistingReportableItem";
                existingReportableActionDefinition.icon = R.drawable.ic_time_sheet_white;
                actions.add(existingReportableActionDefinition);
            }

            fabControlData.actionsDefinition = actions;
            fabControlData.menuChangeIconOnOpen = true;
            fabControlData.mainTypeName = "Timesheet";
            this.fabControl.initWithFABData(fabControlData);
        }
    }

    @Override
    protected void onAddButtonClicked(View sender, String externalType, String actionName, ActionDefinition actionDefinition) {
        // The menu is closed first, even when no action definition came with the click and nothing
        // else happens.
        this.fabControl.closeMenu(false);
        if (actionDefinition != null) {
            // The handler reports back through this activity, which supplies its parameters in
            // actionHandlerGetParamsForHandle and receives results through the actionHandler
            // callbacks below.
            BaseActionHandler actionHandler = actionDefinition.createHandler();
            actionHandler.listener = this;
            actionHandler.viewId = this.viewId;
            actionHandler.customData = actionDefinition.data;
            // Always REQUEST_CODE_ADD_EDIT, from timesheetFragmentGetActivityResultRequestCode.
            actionHandler.activityCode = this.timesheetFragmentGetActivityResultRequestCode();
            actionHandler.handleWithObjectPersonalData(null);
        }
    }

    @Override
    public void didFinishUpdate() {
        // Update callbacks can arrive after the activity is finished or before the fragment
        // exists, so both are checked before forwarding.
        if (UIHelper.isActivityAlive(TimesheetActivity.this) && this.timesheetFragment != null) {
            this.timesheetFragment.onFinishUpdateEntity();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is matched by its title text; every other item goes to the base class, and true
        // is returned for all items.
        if ("Search".equals(item.getTitle())) {
            onSearchMenuItemClicked();
        } else {
            super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void onSearchMenuItemClicked() {
        // Registering as search listener before showing the bar routes typed text to
        // customToolbarOnSearchTextChange.
        this.toolbar.searchListener = this;
        this.toolbar.toggleFloatingSearchBar(this, true, false);
    }

    @Override
    protected void removeLongPressSelection() {
        // Undoes timesheetFragmentOnLongPresses, which hid the FAB when a row was long-pressed.
        getFloatingActionButtonControl().show();
        timesheetFragment.removeLongPressSelection();
    }

    @Override
    protected Object getItemActionListener() {
        return this.timesheetFragment;
    }

    @Override
    public void dataMultipleRetrieveRequestSuccess(DataMultipleRetrieveRequest request, List<GenericEntity> entities) {
        // A result with no entities leaves the list as it is.
        if (entities != null && entities.size() > 0) {
            timesheetFragment.refreshFetchingList();
        }
    }

    // TimesheetFragmentListener
    @Override
    public void timesheetFragmentOnItemClick(GenericEntity selection, int index) {
        // The row index is not used; only the selected entity is passed on.
        onItemSelected(selection, null);
    }

    @Override
    public void timesheetFragmentActionHandlerReadyForExecute(BaseActionHandler actionHandler) {
        // The intent carries only this integer key; the handler object itself is kept in
        // ActivitiesDataManager under it, keyed by its hash code.
        Integer objectId = actionHandler.hashCode();
        ActivitiesDataManager.storeObjectForKey(objectId, actionHandler);
        Class activityClassType = actionHandler.getActivityClassType();
        Intent intent = new Intent(this, activityClassType);
        intent.putExtra("Extra Object", objectId);
        // Started for a result only when the handler asks for it and supplies a request code;
        // otherwise the result cannot come back to onActivityResult.
        if (actionHandler.doActivityForResult() && actionHandler.getActivityForResultRequestCode() != null) {
            startActivityForResult(intent, actionHandler.getActivityForResultRequestCode());
        } else {
            startActivity(intent);
        }
    }

    @Override
    public Integer timesheetFragmentGetActivityResultRequestCode() {
        // Always REQUEST_CODE_ADD_EDIT, the same code the add-new flow uses. onActivityResult has
        // no branch for it, so those results cause no refresh here.
        return Constants.REQUEST_CODE_ADD_EDIT;
    }

    @Override
    public void timesheetFragmentAddNewHandlerIsReady(AddNewHandler addNewHandler) {
        Integer objectId = addNewHandler.hashCode();
        ActivitiesDataManager.storeObjectForKey(objectId, addNewHandler);

        Intent intent = new Intent(this, AddEditActivity.class);
        intent.putExtra("Extra Object", objectId);
        // SINGLE_TOP reuses an AddEditActivity already at the top of the task instead of stacking
        // another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, Constants.REQUEST_CODE_ADD_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 5 is ignored before the result code is looked at.
        if (requestCode == 5) {
            return;
        }
        // REQUEST_CODE_FILTER, REQUEST_CODE_SORT and REQUEST_CODE_EDIT_HANDLER refresh only on
        // RESULT_OK. ITEM_DETAIL refreshes only when the result is not OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.REQUEST_CODE_FILTER) {
                // The filter screen returns the full filters definition, which replaces the stored
                // one before the list reloads and the filter icon is redrawn.
                filtersView = (FiltersViewDefinition) data.getSerializableExtra("filtersViewDefinition");
                timesheetFragment.refreshFetchingList();
                updateFiltersIcon();
            } else if (requestCode == Constants.REQUEST_CODE_SORT) {
                timesheetFragment.refreshFetchingList();
                sortingView = (SortingViewDefinition) data.getSerializableExtra("sortingViewDefinition");
            } else if (requestCode == Constants.REQUEST_CODE_EDIT_HANDLER) {
                timesheetFragment.refreshFetchingList();
            }
        } else if (requestCode == Constants.ITEM_DETAIL) {
            timesheetFragment.refreshFetchingList();
        }
    }

    @Override
    public void timesheetFragmentFinishedWithView(Fragment timesheetFragment, View view) {
        // Shown above the whole activity, not inside the fragment; the action sheet callback uses
        // the same path.
        this.addViewInTopActivity(view);
    }

    @Override
    public ModuleViewDefinition timesheetFragmentGetHeadersViewDefinition() {
        return this.headersView;
    }

    @Override
    public void timesheetFragmentActionHandlerDidFinishedExecuteDelete() {
        ActivitiesDataManager.closeActivitiesAbove(this);
    }

    @Override
    public void timesheetFragmentOnStartScrolling() {
        // Scrolling the list hides the soft keyboard, for example one opened by the search bar.
        UIHelper.hideKeyboard(this, null);
    }

    @Override
    public void timesheetFragmentOnLongPresses(GenericEntity object, int position) {
        // A long press marks the row, hides the FAB and shows row actions in the toolbar;
        // removeLongPressSelection and the actions-bar callbacks undo these steps.
        timesheetFragment.setRowAsLongPressSelected(object, position);
        getFloatingActionButtonControl().hide();
        this.toolbar.onLongItemPressed(object, position);
    }

    @Override
    public void timesheetFragmentOnLongPressesRemoved() {
        this.toolbar.hideActionsBar();
    }

    @Override
    public void timesheetFragmentOnFetchingListReloaded() {
        UIHelper.removeWaitingProgressView();
    }

    @Override
    public void timesheetFragmentUpdateViewDefinition(TimesheetFragment timesheetFragment, Object viewDefinition) {
        // The fragment can push a new definition, which replaces filters, sorting and headers
        // together.
        updateMobileDefinition(viewDefinition);
    }

    @Override
    public String timesheetFragmentGetSearchString() {
        // Null when no search is active; the toolbar callbacks reset it.
        return searchString;
    }

    @Override
    public String timesheetFragmentGetCurrentUserId() {
        return this.currentUser;
    }

    @Override
    public DataMultipleRetrieveRequest timesheetFragmentCreateDataMultipleRetrieveRequest(List<GenericEntity> objects) {
        return createMultipleRequest(objects);
    }

    @Override
    public void timesheetFragmentDidChangeDate() {
        this.toolbar.hideActionsBar();
    }

    @Override
    protected DataMultipleRetrieveRequest createMultipleRequest(List<GenericEntity> objects) {
        // Entity ids are copied in list order, so an empty list gives an empty id array.
        String[] objectIds = new String[objects.size()];
        for (int index = 0; index < objects.size(); index++) {
            objectIds[index] = objects.get(index).id();
        }
        return createMultipleRequest(objectIds);
    }

    @Override
    public void onComplete() {
        // Both names get the same value here; only currentUserDisplay changes when another user is
        // picked later.
        this.currentUserDisplay = APP.referencedObjectsCache().cachedDisplayValueFor(this.currentUser);
        this.selfUserDisplay = this.currentUserDisplay;
    }

    /**
     * Per-object completion needs no handling; the whole prefetch is handled in onComplete.
     */
    @Override
    public void onCompleteFor(List<String> objectsIds) {

    }

    @Override
    public boolean timesheetFragmentFiltersViewHasActiveFilters() {
        return false; // Filters are not used on this screen.
    }

    @Override
    public List<MobileFieldFilter> timesheetFragmentGetCurrentFilters() {
        return null; // Filters are not used on this screen.
    }

    @Override
    public List<MobileSortInfo> timesheetFragmentGetCurrentSorting() {
        return null; // Sorting is not used on this screen.
    }

    public Object actionHandlerGetParamsForHandle(BaseActionHandler baseActionHandler) {
        // Each handler type gets its own keys; an unlisted handler type gets an empty map.
        Map params = new HashMap();
        if (baseActionHandler instanceof TimesheetReminderActionHandler) {
            // Without a loaded week the reminder gets no parameters; otherwise it gets a one-item
            // list with the shown user and the week's start date.
            if (timesheetFragment.currentWeek != null) {
                List userIds = new ArrayList();
                userIds.add(this.currentUser);
                params.put("userIds", userIds);
                params.put("startDate", timesheetFragment.currentWeek.fromDate);
            }
        } else if (baseActionHandler instanceof NewReportableItemActionHandler || baseActionHandler instanceof ExistingReportableItemActionHandler) {
            // Until onComplete has stored a display name, reportable-item handlers get an empty
            // map rather than a user without a name.
            if (this.currentUserDisplay == null || currentUserDisplay.isEmpty()) {
                return params;
            }
            params.put("currentUser", this.currentUser);
            params.put("userDisplayField", this.userDisplayField);
            params.put("currentUserDisplay", this.currentUserDisplay);
        } else if (baseActionHandler instanceof SubmitTimesheetsActionHandler) {
            // Submission parameters are sent only once the fragment has a current week; the view
            // id and shown user go with the day and week.
            if (this.timesheetFragment.currentWeek != null) {
                params.put("currentDay", this.timesheetFragment.currentDay);
                params.put("currentWeek", this.timesheetFragment.currentWeek);
                params.put("viewId", this.viewId);
                params.put("userId", this.currentUser);
            }
        }
        return params;
    }

    public void actionHandlerReportableCreated(BaseActionHandler baseActionHandler, boolean reportableCreated, List<GenericEntity> newReportables) {
        // The waiting view is removed whether or not creation succeeded; the fragment only adds
        // rows when it did.
        UIHelper.removeWaitingProgressView();
        if (reportableCreated) {
            this.timesheetFragment.onAddDone(newReportables);
        }
    }

    public void actionHandlerDidCreateActionSheetView(BaseActionHandler baseActionHandler, View view) {
        // No fragment is passed, as the view came from a handler; the view is added the same way
        // as the fragment's views.
        this.timesheetFragmentFinishedWithView(null, view);
    }

    public List<GenericEntity> actionHandlerGetEntities(BaseActionHandler baseActionHandler) {
        return this.timesheetFragment.actionHandlerGetEntities(baseActionHandler);
    }

    public void actionHandlerDidFinishedExecuteAction(BaseActionHandler baseActionHandler, boolean success, String text) {
        this.timesheetFragment.actionHandlerDidFinishedExecuteAction(baseActionHandler, success, text);
    }

    public void actionHandlerOpenSelectionActivity(BaseActionHandler baseActionHandler, IntentFilter intentFilter) {
        // Only the handler's selection data goes with the intent, and the activity is not started
        // for a result.
        Intent intent = new Intent(this, baseActionHandler.getActivityClassType());
        intent.putExtra("selectionData", baseActionHandler.getSelectionActivityData());
        startActivity(intent);
    }

    public void actionHandlerChangeUserDone(BaseActionHandler baseActionHandler, Object selectedUser) {
        GenericEntity selectedUserEntity = null;
        // A null selection means switching back to the signed-in user, rebuilt from the settings
        // id and the display name stored in selfUserDisplay.
        if (selectedUser == null) {
            selectedUserEntity = new GenericEntity();
            selectedUserEntity.setValue("id", APP.userSettings().getUserFullId());
            selectedUserEntity.setValue(APP.metadata().getTypeDisplayField("User"), selfUserDisplay);
        } else if (selectedUser instanceof GenericEntity) {
            selectedUserEntity = (GenericEntity) selectedUser;
        }

        // A selection that is neither null nor a GenericEntity keeps the current user, but the
        // fragment below is still refreshed with it.
        if (selectedUserEntity != null) {
            currentUser = selectedUserEntity.id();
            Object displayValue = selectedUserEntity.getValue(userDisplayField);
            // If the entity has no value for the display field, the display name becomes null.
            currentUserDisplay = displayValue != null ? displayValue.toString() : null;
        }
        timesheetFragment.currentUser = currentUser;
        timesheetFragment.ignoreCache = true; //don't use cache since we changed the user but did not change the viewId
        timesheetFragment.refreshFetchingList();
        // The plain title is used when the fragment shows the signed-in user; otherwise the shown
        // user's name is prefixed, as in "Dana's Timesheet" for a user displayed as Dana.
        if (timesheetFragment.isCurrentUser()) {
            this.setTitle(R.string.title_activity_timesheet);
        } else {
            this.setTitle(currentUserDisplay + "'s " + this.getResources().getString(R.string.title_activity_timesheet));
        }
    }

    @Override
    public FilterActionData getDataForFilter() {
        // The filter screen works on WorkItem records with the Timesheets query and this view's
        // id, starting from the current filters definition.
        FilterActionData data = new FilterActionData();
        data.typeName = "WorkItem";
        data.viewId = this.viewId;
        data.queryName = "Timesheets";
        data.filtersView = filtersView;

        return data;
    }

    public Context actionHandlerGetListenerContext(BaseActionHandler baseActionHandler) {
        return this;
    }

    @Override
    public void customToolbarOnSearchTextChange(String searchText) {
        // Each text change reloads the list, which reads the new text through
        // timesheetFragmentGetSearchString.
        searchString = searchText;
        timesheetFragment.refreshFetchingList();
    }

    @Override
    public void customToolbarDidPressBackButton() {
        // Back clears the search text without reloading, so the list keeps its last filtered rows
        // until the next refresh.
        searchString = null;
    }

    @Override
    public void customToolbarDidPressClearButton() {
        // Clearing resets the text and reloads at once so the full list returns.
        searchString = null;
        timesheetFragment.refreshFetchingList();
    }

    @Override
    public void stopWatchAddTimesheetActivity(boolean wasSuccess) {
        // The list is reloaded before the base class handles the stopwatch result.
        timesheetFragment.refreshFetchingList();
        super.stopWatchAddTimesheetActivity(wasSuccess);
    }
}
