/*
 * Lists entities of one type in a BaseListFragment and ties that list to the toolbar filter, sort,
 * search and overlay actions, the floating add button, and the add/edit and detail screens.
 * fillContainer creates the fragment and keeps the filters, sorting and headers definitions from
 * the SubsystemViewDefinition, and the getData and actionHandler methods expose those definitions.
 * Adding goes through an AddNewHandler that is parked in ActivitiesDataManager under its hash code
 * for AddEditActivity. The created ids come back in onActivityResult, are fetched with a
 * DataMultipleRetrieveRequest and are inserted at the top of the list. The methods that reach
 * baseListFragment rely on fillContainer having run first.
 */
package com.solvaza.clarizen.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.SerializableArrayList;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.data.customActions.TypeHasCustomActionsData;
import com.solvaza.clarizen.data.metadata.describeMetadata.FieldDescription;
import com.solvaza.clarizen.data.view.definitions.collections.FiltersViewDefinition;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.data.view.definitions.collections.SortingViewDefinition;
import com.solvaza.clarizen.data.view.definitions.roots.SubsystemViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.dataObjects.FABControlData;
import com.solvaza.clarizen.dataObjects.FilterActionData;
import com.solvaza.clarizen.dataObjects.OverlayActionsData;
import com.solvaza.clarizen.dataObjects.SearchActionData;
import com.solvaza.clarizen.dataObjects.SortingActionData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.AddActionsDefinitionHelper;
import com.solvaza.clarizen.fragments.module.BaseListFragment;
import com.solvaza.clarizen.handlers.AddNewHandler;
import com.solvaza.clarizen.handlers.AddNewHandlerHelper;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.helpers.ViewDefinitionsHelper;
import com.solvaza.clarizen.interfaces.ActivityItemInterface;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.dataObjects.DataMultipleRetrieveRequest;
import com.solvaza.clarizen.valueTypes.SortableItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class EntitiesActivity extends MainActivity implements BaseListFragment.ListListener , AddNewHandler.Listener, DataMultipleRetrieveRequest.Listener, View.OnClickListener, ActivityItemInterface {


    protected BaseListFragment baseListFragment;


    /**
     * Null until fillContainer runs; afterwards it is replaced by the definition returned from the
     * filter screen.
     */
    protected FiltersViewDefinition filtersView= null;//It is set in fillContainer but maybe later be reloaded...
    /**
     * Null until fillContainer runs; afterwards it is replaced when the sort screen returns.
     */
    protected SortingViewDefinition sortingView= null;//It is set in fillContainer but maybe later be reloaded...
    /**
     * Also chooses which fields are retrieved for new or refreshed rows and which fields can be
     * sorted.
     */
    protected ModuleViewDefinition headersView= null;//It is set in fillContainer

    /**
     * Row index and entity from the last tap, kept so that this row alone can be refreshed when
     * the detail screen returns; selectedEntity is cleared after that refresh.
     */
    private int selectedRow;
    private GenericEntity selectedEntity = null;

    @Override
    public void onStartScrolling() {
    }

    @Override
    protected void handleTypeHasCustomActionResponse(TypeHasCustomActionsData hasCustomActionsData) {
    }

    @Override
    protected void onAddButtonClicked(View v, String typeName, String viewId, ActionDefinition actionDefinition) {
        // A definition whose data carries a typeName overrides the type passed in, so each FAB
        // menu entry can create its own type.
        if (actionDefinition != null && actionDefinition.data.containsKey("typeName")) {
            typeName = actionDefinition.data.get("typeName").toString();
        }
        fabControl.closeMenu(false);
        // This activity is passed as the handler's listener; readiness then arrives in
        // addNewHandlerIsReady.
        addNewHandler = new AddNewHandler(this, typeName);
        addNewHandler.prepare(typeName);
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void setupAddButton() {
        // The FAB data is only built when the FAB is enabled, with one action definition for each
        // type returned by AddNewHandlerHelper.getTypeNames.
        if (fabControl.isFABEnable()) {
            FABControlData fabControlData = new FABControlData();
            List<String> typeList = AddNewHandlerHelper.getTypeNames(typeName, null);

            // Building the actionsDefinition from all the types in typeList
            List<ActionDefinition> addActionDefinition =  AddActionsDefinitionHelper.createDefinitionsForTypes(typeList, typeName);

            fabControlData.actionsDefinition = addActionDefinition;

            fabControlData.menuChangeIconOnOpen = true;
            fabControlData.mainTypeName = typeName;
            // A GenericTask list shows Task as its main type; every other type name passes through
            // unchanged.
            if (fabControlData.mainTypeName.equals("GenericTask"))
                fabControlData.mainTypeName = "Task";
            fabControl.initWithFABData(fabControlData);
        }
    }

    @Override
    protected void fillContainer(Object resultObject) {

        //Object resultObject is the SubsystemViewDefinition of this module
        baseListFragment = new BaseListFragment();
        baseListFragment.listener = this;
        baseListFragment.init(typeName, viewId);
        getFragmentManager().beginTransaction().add(R.id.container, baseListFragment).commit();

        showProgressBar(false);

        // resultObject must be a SubsystemViewDefinition, otherwise this cast throws
        // ClassCastException.
        SubsystemViewDefinition subsystemViewDefinition = (SubsystemViewDefinition)resultObject;

        filtersView = subsystemViewDefinition.mobileFiltersView;
        sortingView = subsystemViewDefinition.mobileSortingView;
        headersView= subsystemViewDefinition.mobileView;

        // Called here because filtersView has just been set, so the icon shows whether any filter
        // is active.
        updateFiltersIcon();

    }

    @Override
    protected Object getItemActionListener() {
        return baseListFragment;
    }
    public SearchActionData getDataForSearch(){

        SearchActionData actionData=new SearchActionData();
        actionData.typeName=typeName;
        actionData.viewId=viewId;
        actionData.headersView=headersView;

        return actionData;
    }
    public FilterActionData getDataForFilter(){

        FilterActionData actionData=new FilterActionData();
        actionData.typeName=typeName;
        actionData.viewId=viewId;
        actionData.filtersView=filtersView;

        return actionData;
    }




    @Override
    protected void onMenuItemCreated() {
        // Updating the icon both here and in fillContainer keeps it correct whichever of the two
        // runs last.
        updateFiltersIcon();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_hamburger);
    }


    /**
     * Blank and non-blank operators need no value, so such a filter counts as active even when its
     * value is null.
     */
    private boolean operatorIsBlankOrNonBlank(int operator) {
        return operator == Constants.FILTER_OPERATOR_BLANK || operator == Constants.FILTER_OPERATOR_NON_BLANK;
    }


    private boolean filterIsActive(MobileFieldFilter filter) {
        return filter.value != null || operatorIsBlankOrNonBlank(filter.op);
    }

    public ModuleViewDefinition getHeadersViewDefinition() {return this.headersView;}
    /**
     * Returns true as soon as one filter is active, and false when filtersView is null or no
     * filter has a value or a blank/non-blank operator; for example, a single filter with a null
     * value and operator BLANK gives true.
     */
    public boolean filtersViewHasActiveFilters() {
        if (filtersView != null) {
            for (MobileFieldFilter filter : filtersView.filters) {
                if (filterIsActive(filter))
                    return true;
            }
        }
        return false;
    }

    protected void updateFiltersIcon() {
        if (this.filtersViewHasActiveFilters())
            toolbar.changeMenuIcon("Filter", R.drawable.ic_filter_on);
        else
            toolbar.changeMenuIcon("Filter", R.drawable.ic_filter_white);

    }


    @Override
    protected void removeLongPressSelection() {
        // Shows the FAB again after baseListFragmentOnLongPresses hid it, and clears the row
        // highlight.
        getFloatingActionButtonControl().show();
        baseListFragment.removeLongPressSelection();
    }


    @Override
    public void didFinishUpdate() {
        // Does nothing once the activity is no longer alive, or before the fragment exists.
        if(UIHelper.isActivityAlive(this)) {
            if(baseListFragment!=null)
                baseListFragment.onFinishUpdateEntity();
        }

    }

    @Override
    public void onItemClick(GenericEntity entity,int position) {//Override from BaseListFragment.ListListener

        // Stored before opening the item so the ITEM_DETAIL branch of onActivityResult can refresh
        // this row.
        selectedEntity = entity;
        selectedRow = position;
        onItemSelected(entity, null);

    }


    @Override
    public void actionHandlerReadyForExecute(BaseActionHandler actionHandler) {
        this.startActivityFromActionHandler(actionHandler);
    }

    public OverlayActionsData getDataForOverlay() {
        OverlayActionsData overlayActionsData=new OverlayActionsData();
        overlayActionsData.typeName=typeName;
        overlayActionsData.hasActiveFilters=this.filtersViewHasActiveFilters();

        return overlayActionsData;
    }


    public SortingActionData actionHandlerGetSortingViewData(){
        SortingActionData sortingViewData = new SortingActionData();
        SerializableArrayList<SortableItem> sortableFields = new SerializableArrayList<SortableItem>();
        // A header adds a SortableItem only when it is non-null and metadata holds a sortable
        // field description for its field and class; the label comes from that description. For
        // example, three headers, one null and one unsortable, give a single item. headersView
        // must already be set.
        for(int i=0; i<headersView.allHeaders().size(); i++) {
            if(headersView.allHeaders().get(i)==null)
                continue;
            MobileHeader header = (MobileHeader) headersView.allHeaders().get(i);
            FieldDescription fieldDescription= APP.metadata().getField(header.fieldApiName, header.classApiName);
            if (fieldDescription != null) {
                if(fieldDescription.sortable) {
                    SortableItem item = new SortableItem(header.fieldApiName, header.classApiName,
                            fieldDescription.label);
                    sortableFields.add(item);
                }
            }
        }
        sortingViewData.sortableItems=sortableFields;
        sortingViewData.sortingView=sortingView;
        sortingViewData.viewId=viewId;

        return sortingViewData;


    }

    public void actionHandlerOnActivityDone(BaseActionHandler actionHandler) {

        refreshList();


    }


    @Override
    public void baseListFragmentOnLongPresses(GenericEntity entity,int position) {
        baseListFragment.setRowAsLongPressSelected(entity,position);
        getFloatingActionButtonControl().hide();
        toolbar.onLongItemPressed(entity,position);

    }

    @Override
    public void baseListFragmentOnLongPressesRemoved() {
        toolbar.hideActionsBar();
    }

    @Override
    public void baseListFragmentOnFetchingListReloaded() {
        UIHelper.removeWaitingProgressView();
    }

    @Override
    public void actionHandlerDidFinishedExecuteDelete() {
        // After a delete, every activity stacked above this one is closed.
        ActivitiesDataManager.closeActivitiesAbove(this);

    }

    @Override
    public void fragmentFinishedWithView(Fragment fragment, View view) {
        addViewInTopActivity(view);
    }




    @Override
    public void addNewHandlerIsReady(AddNewHandler addNewHandler) {
        // AddEditActivity finds the handler through this hash-code key, which travels in the
        // "Extra Object" extra.
        Integer key = addNewHandler.hashCode();

        ActivitiesDataManager.storeObjectForKey(key, addNewHandler);

        Intent intent = new Intent(this, AddEditActivity.class);

        intent.putExtra("Extra Object", key);

        // Bring an existing instance of the activity to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code REQUEST_CODE_ADD_EDIT matches the "entity created" branch in
        // onActivityResult.
        startActivityForResult(intent, Constants.REQUEST_CODE_ADD_EDIT);


    }
    @Override
    public void addNewHandlerDidCancel(AddNewHandler addNewHandler) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

         // REQUEST_CODE_ADD_EDIT, REQUEST_CODE_FILTER and REQUEST_CODE_SORT are handled only on
         // RESULT_OK, and there data must be non-null. ITEM_DETAIL is handled whatever the result,
         // and its data may be null.
         if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.REQUEST_CODE_ADD_EDIT) {
                //Entity created
                String[] idsCreated = data.getStringArrayExtra("ids");

                // Nothing is fetched when the result carries no ids.
                if (idsCreated != null && idsCreated.length > 0) {
                    DataMultipleRetrieveRequest request = createMultipleRequest(idsCreated);
                    APP.network().sendRequest(request);
                }
            } else if (requestCode == Constants.REQUEST_CODE_FILTER) {
                //Filters changed
                filtersView = (FiltersViewDefinition)data.getSerializableExtra("filtersViewDefinition");

                refreshList();

                updateFiltersIcon();

            } else if (requestCode == Constants.REQUEST_CODE_SORT) {
                //Sorting Changed
                refreshList();
                 sortingView = (SortingViewDefinition)data.getSerializableExtra("sortingViewDefinition");



            }

        }

        if (requestCode == Constants.ITEM_DETAIL) {

            // A delete flag reloads the whole list; otherwise only the tapped row is refreshed and
            // the selection is cleared, so a later result does not refresh that row again.
            if (data != null && data.getBooleanExtra("isDelete", false)) {
                refreshList();
            } else if (selectedEntity != null) {
                refreshFromItemDetailActivity();
                selectedEntity = null;
            }
        }


    }

    protected void refreshFromItemDetailActivity() {
        // Re-fetches the stored row using the field list derived from the current headers view.
        baseListFragment.refreshRowInPosition(selectedRow, selectedEntity.id(), ViewDefinitionsHelper.headersViewFieldsForSuperType(headersView, null));

    }

    protected void refreshList() {
        baseListFragment.refreshFetchingList();
    }

    protected DataMultipleRetrieveRequest createMultipleRequest(List<GenericEntity> entities) {
        // Only the first entity's id is used, and an empty list throws IndexOutOfBoundsException.
        String[] ids = new String[]{entities.get(0).id()};
        return createMultipleRequest(ids);
    }

    protected DataMultipleRetrieveRequest createMultipleRequest(String[] ids) {
        // The extra fields are chosen from the type of the first id alone and are then applied to
        // every id in the request.
        List<String> additionHeaderFields = this.additionalFields(GenericEntityHelper.typeNameFromId(ids[0]));
        List<String> headerFields = (List<String>) GenericEntityHelper.fieldsAndRelationsForRetrieve(headersView.allHeaders()).get("fields");

        DataMultipleRetrieveRequest request = new DataMultipleRetrieveRequest(this);

        request.ids = Arrays.asList(ids);
        headerFields.addAll(additionHeaderFields);
        request.fields = headerFields;
        request.permissions = GenericEntity.PermissionsOptions.Object;

        return request;

    }

    private ArrayList<String> additionalFields(String typeName) {
        // For example, a type with both State and ImageUrl whose superclass is WorkItem gets six
        // extra fields.
        Map<String, FieldDescription> descriptionMap = APP.metadata().getTypeDescription(typeName).fieldsMap;
        ArrayList<String> additionalFields = new ArrayList<>();


        if (descriptionMap.containsKey("State")) {
            additionalFields.add("State");
        }
        if (descriptionMap.containsKey("ImageUrl")){
            additionalFields.add("ImageUrl");
        }
        // WorkItem subtypes also request the four parent and project paths below.
        if (APP.metadata().getSuperClassForType(typeName).equals("WorkItem")) {
            additionalFields.add("Parent.Name");
            additionalFields.add("Project.Name");
            additionalFields.add("Parent.Project");
            additionalFields.add("Parent.Parent");
        }

        return additionalFields;
    }

    @Override
    public void dataMultipleRetrieveRequestSuccess(DataMultipleRetrieveRequest request, List<GenericEntity> entities) {


        for (GenericEntity entity : entities) {
            // Each fetched entity is added as a new row through addRowToTopWithEntity.
            baseListFragment.addRowToTopWithEntity(entity);
        }
    }

    @Override
    public void dataMultipleRetrieveRequestError(DataMultipleRetrieveRequest request, ResponseError error) {
        // The failure is shown twice, as a toast with the message and as an ErrorMessage with the
        // code name, and it is also logged.
        Toast.makeText(this, error.message, Toast.LENGTH_LONG).show();

        ErrorMessage errorMessage = new ErrorMessage(this);
        errorMessage.setText(error.getErrorCodeName());

        errorMessage.show();


        Log.e("EntitiesActivity", error.message);
    }

    @Override
    public void onClick(View v) {
        Log.i("EntitiesActivity", "onClick");
    }



    @Override
    public void addNewHandler_entitiesCreated(AddNewHandler addNewHandler, List<GenericEntity> entities) {

    }


    @Override
    public void didFinishDelete() {

    }


}
