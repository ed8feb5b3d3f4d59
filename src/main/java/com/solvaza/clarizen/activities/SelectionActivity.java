/*
 * Shows a searchable, paged list of one entity type for the user to pick from, fetched through
 * auto-complete requests, and offers an add button and a long-press property preview. onCreate
 * wires the hierarchy list and toolbar to this activity, then init reads the SelectionActivityData
 * passed in the intent and requests page 0. The success callback stores every returned entity in
 * searchedItems, along with stub entities built from assigned links, and then reloads the list.
 * Search text changes, the clear button and list paging all go back through sendRequest with the
 * current filter. Action handlers are handed to other activities by storing them in
 * ActivitiesDataManager under their hash code, which travels in the intent.
 */
package com.solvaza.clarizen.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.FetchingList.HierarchyListView;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.adapters.list.BaseListAdapter;
import com.solvaza.clarizen.controls.controls.floatingActionButton.FloatingActionButtonControl;
import com.solvaza.clarizen.controls.controls.selectionProperties.SelectionItemProperties;
import com.solvaza.clarizen.controls.controls.toolbar.CustomToolbar;
import com.solvaza.clarizen.data.activities.SelectionActivityData;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.data.view.definitions.roots.SubsystemViewDefinition;
import com.solvaza.clarizen.dataObjects.FABControlData;
import com.solvaza.clarizen.dataObjects.OverlayActionsData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.AddActionsDefinitionHelper;
import com.solvaza.clarizen.handlers.AddNewHandler;
import com.solvaza.clarizen.handlers.AddNewHandlerHelper;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.KeyboardUtil;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.helpers.ViewDefinitionsHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.query.GetAutoCompleteItemsRequest;
import com.solvaza.clarizen.network.query.GetItemsRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Several hooks return fixed defaults here so subclasses can change behaviour:
 * existingIdsForRequest, excludeExisting, showDoneButton, customizeHierarchyListView,
 * initialItemsRetrieved and hierarchyListViewOnItemClick.
 */
public class SelectionActivity extends BaseSecondStageActivity
        implements
            GetAutoCompleteItemsRequest.Listener,
            AddNewHandler.Listener,
            SelectionItemProperties.SelectionItemPropertiesListener,
            FloatingActionButtonControl.FloatingActionButtonListener,
            CustomToolbar.CustomToolbarListener,
            CustomToolbar.CustomToolbarSearchListener,
            HierarchyListView.HierarchyListViewDataSourceListener,
            HierarchyListView.HierarchyListViewListener {

    /**
     * Loaded lazily by getActivityData. sendRequest reads this field directly, so getActivityData
     * must run first, which init does before its first request.
     */
    protected SelectionActivityData activityData;
    protected Context context;
    protected BaseActionHandler actionHandler;
    /**
     * Row index of the last long-pressed item. The property panel and its Add button read it later
     * to find the same entity again.
     */
    protected int cellPropertiesIndexPath;
    protected ActionDefinition rowAction;
    protected String typeName;
    /**
     * One-shot flag. When true, the next successful response passes its assigned items to
     * initialItemsRetrieved, and the flag is then cleared.
     */
    protected boolean retrieveAssigned;
    /**
     * Keyed by entity id. Entries from every page and every search are added here and are not
     * removed in this class.
     */
    protected Map<String, GenericEntity> searchedItems = new HashMap<>();

    protected SelectionActivityData getActivityData () {
        if (activityData == null) {
            // Cached after the first read, so later calls return the same object even if the
            // intent changes.
            activityData = (SelectionActivityData) getIntent().getSerializableExtra("selectionData");
        }

        return activityData;
    }

    @Override
    public void addNewHandlerIsReady(AddNewHandler handler) {
        // The hash code serves as the lookup key. The receiving activity gets the same Integer
        // under "Extra Object" and uses it to fetch the handler from ActivitiesDataManager.
        Integer number = handler.hashCode();
        ActivitiesDataManager.storeObjectForKey(number, handler);

        Intent intent = new Intent(this, AddEditActivity.class);
        intent.putExtra("Extra Object", number);
        startActivity(intent);
    }


    /**
     * Same handoff as addNewHandlerIsReady, except the target activity class is supplied by the
     * handler itself.
     */
    public void actionHandlerReadyForExecute(BaseActionHandler actionHandler) {
        Integer number = actionHandler.hashCode();
        ActivitiesDataManager.storeObjectForKey(number, actionHandler);

        Class activityType = actionHandler.getActivityClassType();
        Intent intent = new Intent(this, activityType);
        intent.putExtra("Extra Object", number);
        startActivity(intent);

    }


    protected String relation,sourceId;

    /**
     * Returning null leaves request.existingIds unset. Subclasses can supply ids that go out with
     * every request.
     */
    public ArrayList<String> existingIdsForRequest() {
        return null;
    }

    protected Object getDataForAvailability() {
        return null;
    }

    @Override
    public Object customToolbarGetItemActionListener() {
        return this;
    }


    /**
     * The listener field of this type is dereferenced without a null check in getDataForOverlay,
     * actionHandlerDidCreateActionSheetView and getFieldsForCellRefreshOnFinishActionHandler, so
     * it must be set before those run.
     */
    protected interface ListListener{
        void actionHandlerReadyForExecute(BaseActionHandler actionHandler);
        void onItemClick(GenericEntity entity);
        boolean filtersViewHasActiveFilters();
        void fragmentFinishedWithView(Activity activity, View view);
        ModuleViewDefinition getHeadersViewDefinition();
    }
    protected HierarchyListView hierarchyListView;

    public ListListener listener;




    /*
     * Activity Lifecycle
     * */
    @Override
    protected void setUpFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_selection_list;
    }

    @Override
    protected int getHomeIcon() {
        return R.drawable.action_bar_close;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // super.onCreate must run first because it inflates getLayoutId's layout and sets up
        // toolbar, and both are used below.
        super.onCreate(savedInstanceState);

        hierarchyListView = (HierarchyListView) findViewById(R.id.hierarchy_list_view);
        // The list is wired to this activity before init sends the first request, because the
        // response reloads hierarchyListView and later pages come back through
        // hierarchyListViewFetchWithPaging.
        hierarchyListView.dataSource = this;
        hierarchyListView.listener=this;

        toolbar.setToolbarViewBackgroundColor(R.color.c_gray_e);
        toolbar.listener = this;

        init();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean result = super.onCreateOptionsMenu(menu);

        // Exactly one of the two toolbar button layouts is created, depending on showDoneButton.
        if (showDoneButton()){
            createRightSearchDoneButtons();
        }else {
            createRightSearchButton();
        }

        return result;
    }

    protected boolean showDoneButton() {
        return true;
    }



    /*
     * Prepare data and send Request
     * */
    private String searchText;
    public void init() {
        // The progress view stays up until getAutoCompleteItemsRequestSuccess or
        // getAutoCompleteItemsRequestError removes it.
        UIHelper.showWaitingProgressView(this, getActivityContentView());

        // typeName must be set before sendRequest and setupAddButton, because both read it.
        typeName = getActivityData().typeName;
        setTitle(getActivityData().titleStr);
        // Starts at offset 0 with the auto-complete page size. Later pages are requested by the
        // list through hierarchyListViewFetchWithPaging.
        sendRequest(new Paging(0, Constants.AUTO_COMPLETE_PAGING_SIZE));

        customizeHierarchyListView();

        setupAddButton();

    }

    protected void customizeHierarchyListView(){

    }

    /**
     * Builds the floating add menu. "Document" gets three fixed actions when upload is allowed and
     * only a web link otherwise. Most other types get generated actions when showFab is set, while
     * report, dashboard, folder and "Data" types get none. The button is only initialised when
     * there is at least one action.
     */
    protected void setupAddButton(){
        FABControlData fabData = new FABControlData();

        if (typeName.equals("Document")){

            if (APP.userSettings().allowUpload){
                fabData.actionsDefinition = new ArrayList<>();

                ActionDefinition actionTakePhoto = new ActionDefinition();
                actionTakePhoto.icon = R.drawable.ic_camera_white;
                actionTakePhoto.handler = "TakePhoto";
                actionTakePhoto.title = "Take Photo";
                actionTakePhoto.data.put("typeName", "Document");
                fabData.actionsDefinition.add(actionTakePhoto);

                ActionDefinition actionWebLink = new ActionDefinition();
                actionWebLink.icon = R.drawable.ic_file_web_white;
                actionWebLink.handler = "WebPageLink";
                actionWebLink.title = "Web Page Link";
                actionWebLink.data.put("typeName", "Document");
                fabData.actionsDefinition.add(actionWebLink);

                ActionDefinition actionExistingPhoto = new ActionDefinition();
                actionExistingPhoto.icon = R.drawable.ic_file_image_white;
                actionExistingPhoto.handler = "ChooseExistingPhoto";
                actionExistingPhoto.title = "Choose Existing Photo";
                actionExistingPhoto.data.put("typeName", "Document");
                fabData.actionsDefinition.add(actionExistingPhoto);


            }else {
                fabData.actionsDefinition = new ArrayList<>();

                new ActionDefinition();

                // Without upload permission only web links can be added
                ActionDefinition actionWebLink = new ActionDefinition();
                actionWebLink.handler = "WebPageLink";
                actionWebLink.title = "Web Page Link";
                actionWebLink.data.put("typeName", "Document");
                fabData.actionsDefinition.add(actionWebLink);
            }

        } else if (getActivityData().showFab && !typeName.equals("Dashboard") && !typeName.equals("Report") && !typeName.equals("ReportAndDashboard") && !typeName.equals("FolderForReport") && !typeName.equals("Data")) {

            // Gets the type names that can be added for typeName, then turns each into an
            // ActionDefinition.
            List<String> typeNames = AddNewHandlerHelper.getTypeNames(typeName, null);
            fabData.actionsDefinition = AddActionsDefinitionHelper.createDefinitionsForTypes(typeNames, typeName);
        }

        // This handler is used here only to ask whether any type may be added. It is built even
        // when no FAB will be shown.
        addNewHandler = new AddNewHandler(null, typeName);

        // If this check fails, fabControl stays unassigned and getFloatingActionButtonControl
        // returns null.
        if (addNewHandler.hasAllowedTypes() && fabData.actionsDefinition != null && fabData.actionsDefinition.size() > 0) {

            for (ActionDefinition actionDefinition : fabData.actionsDefinition) {

                // Each action's data must hold "typeName". The metadata display field of that type
                // is stored as "displayValue", so a "Document" action gets the display field name
                // of Document.
                actionDefinition.data.put("displayValue", APP.metadata().getTypeDisplayField(actionDefinition.data.get("typeName").toString()));

            }

            fabData.menuChangeIconOnOpen = true;
            fabData.mainTypeName = typeName;
            fabControl = (FloatingActionButtonControl) findViewById(R.id.fabControl);
            fabControl.initWithFABData(fabData);
            fabControl.listener = this;

        }


    }

    /*
     * End Preparing Data
      * */

    /*
     * Search
     * */
    @Override
    public void onBackPressed() {

        // Back is consumed in order: first by closing an open search bar, then by the list (each
        // returns true when it handled the press), and only then does it close the activity.
        if (toolbar.hideSearchBar()) return;

        if (hierarchyListView.onDeviceBackClicked()) return;

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the item titled "Search" is handled here. Others go to the superclass, but true is
        // returned either way.
        if (item.getTitle() != null && item.getTitle().equals("Search")) {
            onSearchMenuItemClicked();
        } else {
            super.onOptionsItemSelected(item);
        }

        return true;
    }

    protected void onSearchMenuItemClicked() {

        // Registering searchListener sends text changes and clears to
        // customToolbarOnSearchTextChange and customToolbarDidPressClearButton.
        toolbar.searchListener = this;
        toolbar.toggleFloatingSearchBar(this,true, false);

    }



    /*
     * Hierarchy List Methods (Requests, Click Listeners, Cell Properties)
     * */
    private void sendRequest(Paging paging) {

        // Results arrive asynchronously through this activity's
        // GetAutoCompleteItemsRequest.Listener methods.
        GetAutoCompleteItemsRequest request = new GetAutoCompleteItemsRequest(this);
        request.paging = paging;
        request.typeName = typeName;
        request.queryName = activityData.queryName;
        // Null until the user first types or clears the search, after which it holds the current
        // filter.
        request.searchFilter = searchText;

        request.existingIds = existingIdsForRequest();
        // Whether existingIds excludes those items is decided by the subclass hook, which is false
        // by default.
        request.excludeExisting = excludeExisting();
        request.sourceId = activityData.sourceId;
        request.relation = activityData.relation;
        request.allowedLeafClasses = activityData.allowedLeafClasses;

        APP.dataAccess().retrieve(request);

    }

    public Boolean excludeExisting() {

        return false;
    }

    /**
     * May return null. The success callback then passes a null mobile view to the list.
     */
    protected SubsystemViewDefinition getViewDefinition() {

        return ViewDefinitionsHelper.getSelectionSubsystemViewDefinition(typeName);

    }

    @Override
    public void getAutoCompleteItemsRequestSuccess(GetAutoCompleteItemsRequest request, List<GenericEntity> items, List<GenericEntity> assignedItems, Paging paging, boolean isCachedResponse) {

        // Both branches add assigned items before the loop below. A returned item with the same id
        // therefore replaces the stub that addAssignedItems built.
        if (retrieveAssigned) {
            retrieveAssigned = false;
            // This branch assumes assignedItems is non-null, unlike the else branch, which checks
            // for null.
            initialItemsRetrieved(assignedItems);
            for (int i = 0; i < assignedItems.size(); i++) {
                GenericEntity entity = assignedItems.get(i);
                addAssignedItems(entity);
            }
        } else {
            if (assignedItems != null) {
                for (int i = 0; i < assignedItems.size(); i++) {
                    GenericEntity entity = assignedItems.get(i);
                    addAssignedItems(entity);
                }
            }
        }

        for (int i = 0; i < items.size(); i++) {

            GenericEntity entity = items.get(i);

            String entityId = entity.id();

            // The type is derived from the entity id, and the displayValue is copied into that
            // type's display field. Returned items and assigned stubs can then both be read
            // through the same field name.
            String typeNameFromId = GenericEntityHelper.typeNameFromId(entityId);

            String typeDisplayName = APP.metadata().getTypeDisplayField(typeNameFromId);

            entity.setValue(typeDisplayName, entity.displayValue());

            // put replaces any earlier entry for the id, so the latest page wins.
            searchedItems.put(entityId, entity);

        }

        SubsystemViewDefinition subsystemViewDefinition = getViewDefinition();

        Log.i("XXXXXXXX", "Time before Reload: " + System.currentTimeMillis());
        // The list receives the paging object back, so it can tell which page these items fill.
        // The cached-response flag is passed through unchanged.
        hierarchyListView.reloadWithFetchingItems(items, paging, subsystemViewDefinition == null ? null : subsystemViewDefinition.mobileView, this, isCachedResponse);
        Log.i("XXXXXXXX", "Time After Reload: " + System.currentTimeMillis());

        UIHelper.removeWaitingProgressView();
    }

    protected void initialItemsRetrieved(List<GenericEntity> assignedItems){

    }

    private void addAssignedItems(GenericEntity entity) {

        // Assigned entries are link records. relatedEntityId identifies the real entity, and
        // displayName carries its label.
        String entityId = (String) entity.getValue("relatedEntityId");

        // Skipped when the id is already known, so a full entity from an earlier response is not
        // replaced by this two-field stub.
        if (!searchedItems.containsKey(entityId)) {

            String typeNameFromId = GenericEntityHelper.typeNameFromId(entityId);
            String typeDisplayName = APP.metadata().getTypeDisplayField(typeNameFromId);

            GenericEntity genericEntity = new GenericEntity();
            genericEntity.setValue("id", entityId);
            genericEntity.setValue(typeDisplayName, entity.getValue("displayName"));
            searchedItems.put(entityId, genericEntity);
        }
    }

    @Override
    public void getAutoCompleteItemsRequestError(GetAutoCompleteItemsRequest request, ResponseError error) {
        // On failure only the progress view is removed. The list keeps whatever it showed before.
        UIHelper.removeWaitingProgressView();
        Log.i("SelectionActivity", error.message + "");
    }

    private void setListEditing (boolean editing) {

    }
    protected boolean addHierarchyIndicator() {
        return false;
    }

    /*
     * Paging
     * */

    @Override
    public void hierarchyListViewFetchWithPaging(HierarchyListView hierarchyList, Paging paging, boolean resumeFetch) {

        // The list asks for the next page. The current searchText is reused, so the extra pages
        // match the active filter.
        sendRequest(paging);
    }


    /*
     * FAB / Add
     * */
    private FloatingActionButtonControl fabControl;
    private AddNewHandler addNewHandler;

    @Override
    public FloatingActionButtonControl getFloatingActionButtonControl() {
        return fabControl;
    }

    @Override
    public void onMenuToggle(boolean open) {

    }

    /**
     * The handler's callbacks, such as actionHandlerReadyForExecute and
     * actionHandlerEntityCreated, come back to this activity. The menu is closed even when no
     * definition was supplied.
     */
    @Override
    public void onFabButtonClick(View clickedView, String handlerName, String title, ActionDefinition actionDefinition) {
        if (actionDefinition != null) {
            BaseActionHandler handler = actionDefinition.createHandler();
            handler.listener = this;
            handler.handleWithObjectPersonalData(null);
        }
        fabControl.closeMenu(false);
    }



    @Override
    public void addNewHandler_entitiesCreated(AddNewHandler handler, List<GenericEntity> entities) {
    }

    @Override
    public void addNewHandlerDidCancel(AddNewHandler addNewHandler) {

    }

    /**
     * A null entity produces an empty list rather than being skipped. The null handler is passed
     * on to addNewHandler_entitiesCreated, which does nothing here unless overridden.
     */
    public void actionHandlerEntityCreated(BaseActionHandler actionHandler, GenericEntity entity) {

        List<GenericEntity> entities = new ArrayList<>();

        if (entity!=null)
            entities.add(entity);

        addNewHandler_entitiesCreated(null, entities);


    }

    public OverlayActionsData getDataForOverlay(){

        OverlayActionsData overlayActionsData = new OverlayActionsData();
        overlayActionsData.typeName = typeName;
        overlayActionsData.hasActiveFilters = listener.filtersViewHasActiveFilters();
        return overlayActionsData;


    }

    /**
     * Returns null while the list is in edit mode or when the handler has no externalData.
     * Otherwise externalData is the row index, so externalData 3 gives a one-item list holding row
     * 3's entity.
     */
    public List<GenericEntity> actionHandlerGetEntities(BaseActionHandler actionHandler) {
        if(hierarchyListView.isInEditMode()){
            return null;
        }if(actionHandler.externalData!=null){
            int position = (Integer) actionHandler.externalData;
            List<GenericEntity> entityList = new ArrayList<>();
            entityList.add(hierarchyListView.getItemForRow(position));
            return entityList;
        }else return null;
    }

    public void actionHandlerDidCreateActionSheetView(BaseActionHandler actionHandler,View actionSheetView){
        listener.fragmentFinishedWithView(this,actionSheetView);
    }

    public void actionHandlerDidFinishedExecuteAction(BaseActionHandler actionHandler,boolean success,String text){

        // A snackbar and the row refresh only happen on success.
        if(success) {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content).getRootView(), text, Snackbar.LENGTH_LONG);

            snackbar.show();
            onAfterActionHandlerDidFinishedExecuteAction(actionHandler, success, text);
        }

        // In both the success and failure cases, the activity reported as top by
        // ActivitiesDataManager is cast to BaseActivity and finished when non-null.
        BaseActivity baseActivity = (BaseActivity) ActivitiesDataManager.getTopActivity();
        if (baseActivity != null)
            baseActivity.finish();
    }

    /**
     * In edit mode, a success leaves edit mode. Otherwise externalData is parsed as a row index
     * through toString, so either an Integer or a numeric String works, and that row flashes.
     */
    private void onAfterActionHandlerDidFinishedExecuteAction(BaseActionHandler actionHandler,boolean success,String text){
        if(hierarchyListView.isEditing()) {
            if (success) {
                setListEditing(false);
            }
        }else {
            int position = Integer.parseInt(actionHandler.externalData.toString());
            hierarchyListView.flashCellHighlightedAtPosition(position);

            if(success) {
                List<String> fieldsToRetrieve = actionHandler.fieldsToRetrieve();

                // Header fields are added only when the handler itself asked for at least one
                // field, so an empty list stays empty.
                if (!fieldsToRetrieve.isEmpty()) {
                    fieldsToRetrieve.addAll(getFieldsForCellRefreshOnFinishActionHandler(actionHandler));
                }
            }
        }
    }

    private List<String> getFieldsForCellRefreshOnFinishActionHandler(BaseActionHandler actionHandler){
        // The actionHandler argument is not used. The fields come from the listener's headers view
        // definition with no super type.
        return ViewDefinitionsHelper.headersViewFieldsForSuperType(listener.getHeadersViewDefinition(),null);
    }

    private boolean entityIsSupportedForPreview(GenericEntity entity) {

        // Preview is refused for "Profile" and "Data" entities, as judged by the type encoded in
        // the id.
        String uiTypeName = GenericEntityHelper.typeNameFromId(entity.id());


        return !("Profile".equals(uiTypeName) || "Data".equals(uiTypeName));
    }

    public void actionHandlerDidStartWaiting(BaseActionHandler actionHandler){
        UIHelper.showWaitingProgressView(this);
    }

    public void actionHandlerDidFinishedWaiting(BaseActionHandler actionHandler){
        UIHelper.removeWaitingProgressView();
    }

    /*
     * Actions Menu
     * */
    @Override
    public void customToolbarOnHomeButtonClicked() {
    }

    @Override
    public void customToolbarDidPressBackButton() {

    }

    @Override
    public void selectionItemPropertiesDidAdd(SelectionItemProperties selectionItemProperties) {
        // The properties panel's Add button behaves like a normal click on the row that was
        // long-pressed to open it.
        hierarchyListViewOnItemClick(hierarchyListView.getItemForRow(cellPropertiesIndexPath), cellPropertiesIndexPath);
    }

    @Override
    public void customToolbarOnSearchTextChange(String text) {
        // Each text change restarts at page 0 with the new filter, sending one request per change.
        searchText = text;

        sendRequest(new Paging(0, Constants.AUTO_COMPLETE_PAGING_SIZE));
    }

    @Override
    public void customToolbarDidPressClearButton() {
        // Clearing sets an empty string rather than null, so later requests carry an empty filter.
        searchText = "";
        sendRequest(new Paging(0, Constants.AUTO_COMPLETE_PAGING_SIZE));
    }

    @Override
    public void hierarchyListViewOnStartScrolling() {

        KeyboardUtil.hideKeyboard(this);
    }

    @Override
    public void customToolbarActionsBarRemoved() {
        hierarchyListView.removeLongPressSelection();
    }

    /**
     * Long press selects only previewable entities. It stores the row for the properties panel,
     * marks it and shows a single preview action in the toolbar. Returning false leaves
     * unsupported rows to the list's default handling.
     */
    @Override
    public boolean hierarchyListOnLongItemClick(final GenericEntity entity, final int cellPropertiesIndexPath, final View view) {

        if (entityIsSupportedForPreview(entity)) {
            this.cellPropertiesIndexPath = cellPropertiesIndexPath;
            hierarchyListView.toggleRowLongPressSelectedMode(entity, cellPropertiesIndexPath, true);

            toolbar.onLongItemPressedWithExternalActions(entity, cellPropertiesIndexPath, new ArrayList<Integer>() {{
                add(R.drawable.ic_show_white);
            }});

            return  true;
        }

        return false;
    }

    @Override
    public void hierarchyListOnLongClickRemoved() {

        toolbar.hideActionsBar();
    }

    @Override
    public void onOverlayClicked() {

    }

    @Override
    public void customToolbarOnPredefinedActionClicked(int actionId) {

        // actionId is not inspected, since the long press offers exactly one action.
        UIHelper.showWaitingProgressView(this);
        final SelectionItemProperties selectionItemProperties = new SelectionItemProperties(SelectionActivity.this);
        selectionItemProperties.listener = SelectionActivity.this;
        Animation anim = AnimationUtils.loadAnimation(SelectionActivity.this, R.anim.enter_from_buttom);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The selection is cleared and the panel filled only once the enter animation
                // ends. The entity is looked up again from cellPropertiesIndexPath at that moment.
                SelectionActivity.this.hierarchyListView.removeLongPressSelection();
                SelectionActivity.this.toolbar.hideActionsBar(false);
                selectionItemProperties.init(SelectionActivity.this.hierarchyListView.getItemForRow(SelectionActivity.this.cellPropertiesIndexPath));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        selectionItemProperties.setAnimation(anim);
        addViewInTopActivity(selectionItemProperties);
    }

    /**
     * Does nothing here, so a tap has no effect unless a subclass overrides it.
     */
    @Override
    public void hierarchyListViewOnItemClick(GenericEntity entity, int cellPropertiesIndexPath) {

    }

    /**
     * Nothing is marked selected by default, so no row shows a selected state.
     */
    @Override
    public boolean hierarchyListViewIsItemSelected(GenericEntity entity) {
        return false;
    }

    /**
     * No parent or child adapter is provided, so this list stays flat.
     */
    @Override
    public GenericEntity hierarchyListViewParentData(HierarchyListView hierarchyList) {
        return null;
    }

    @Override
    public BaseListAdapter hierarchyListViewGetChildrenAdapter(HierarchyListView hierarchyList) {
        return null;
    }

    @Override
    public void hierarchyListViewShowParentWithData(HierarchyListView hierarchyList, GenericEntity parent) {

    }

    /**
     * Returning false here reports that GetItemsRequest results were not handled, since this list
     * is filled through auto-complete requests instead.
     */
    @Override
    public boolean hierarchyListViewGetItemsRequestSuccess(HierarchyListView hierarchyList, GetItemsRequest request, List<GenericEntity> items, Paging paging) {
        return false;
    }

    @Override
    public void hierarchyListViewDidChangeParent(HierarchyListView hierarchyList, GenericEntity parent) {

    }





}
