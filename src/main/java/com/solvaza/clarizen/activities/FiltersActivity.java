/*
 * Shows a screen for editing a view's filter list and saving it as overrides for that view.
 * onCreate gets a FilterActionHandler from ActivitiesDataManager and takes the filters view from
 * it through DeepCopy.copy. initFormView then adds one row per filter, so child i of formView
 * always stands for filters.get(i), and every index-based method relies on this. Tapping a row
 * opens an editor whose request code is the filter's index, and onActivityResult writes the edited
 * value back. The FAB menu opens FiltersManageActivity or clears the filters. OK sends a
 * SaveOverridesRequest, and only its success callback returns the definition as the result.
 */
package com.solvaza.clarizen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.SerializableArrayList;
import com.solvaza.clarizen.actionHandlers.FilterActionHandler;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.controls.controls.floatingActionButton.FloatingActionButtonControl;
import com.solvaza.clarizen.data.view.definitions.collections.FiltersViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.dataObjects.FABControlData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.filtering.adapters.FilterAdapter;
import com.solvaza.clarizen.filtering.view.FilterField;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.helpers.ViewDefinitionsHelper;
import com.solvaza.clarizen.helpers.objectCopy.DeepCopy;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.view.SaveOverridesRequest;
import com.solvaza.clarizen.presentationHandlers.PresentationHandler;
import com.solvaza.clarizen.presentationHandlers.PresentationHandlersFactory;
import com.solvaza.clarizen.valueTypes.FilterableItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FiltersActivity extends BaseSecondStageActivity implements FilterField.Listener, View.OnClickListener, SaveOverridesRequest.Listener, FloatingActionButtonControl.FloatingActionButtonListener{

    FilterActionHandler filterActionHandler;
    Intent intent;
    private ImageButton backButton;
    private ImageButton okButton;
    /**
     * Every edit on this screen goes into this object, which comes from DeepCopy.copy of the
     * handler's filtersView. It is also the object saved and returned. It stays null when no
     * handler was found, and the FAB handler and initFormView check for that.
     */
    private FiltersViewDefinition filtersViewDefinition;
    private LinearLayout formView;
    PresentationHandler presentationHandler;
    private FilterAdapter adapter;
    private FloatingActionButtonControl fabControl;
    private String viewId ;
    private String typeName;
    private String queryName;
    private TextView toolbarTitleText;
    private LinearLayout noFiltersLayout;
    private ScrollView filterScrollView;
    protected List<ActionDefinition> actionsDefinition;
    /**
     * Index of the first filter row appended by the manage screen. Zero means no scroll is
     * pending, and the posted runnable resets it to zero after scrolling.
     */
    int scrollToViewInPosition = 0;

    /**
     * Assumes formView child i is the row for filter i. Mandatory filters are skipped and keep
     * their value and operator. Every other filter gets a null value and valueType, the default
     * operator of its presentation handler, and empty value and prefix text.
     */
    private void clearAllFilters() {
        for(int i = 0 ; i < filtersViewDefinition.filters.size() ; i++){
            if (!filtersViewDefinition.filters.get(i).mandatory){
                TextView filterValue = ((TextView) formView.getChildAt(i).findViewById(R.id.tapFieldValue));
                TextView filterPrefix = ((TextView) formView.getChildAt(i).findViewById(R.id.tapFieldPrefix));
                TextView filterLabel = ((TextView) formView.getChildAt(i).findViewById(R.id.tapFieldLabel));
                filterPrefix.setVisibility(View.VISIBLE);
                filterLabel.setText(ViewDefinitionsHelper.displayNameForFilter(filtersViewDefinition.filters.get(i)));
                filtersViewDefinition.filters.get(i).value = null;
                // Overwrites the shared presentationHandler field on each iteration. Other methods
                // look it up again before they use it.
                presentationHandler = PresentationHandlersFactory.getHandlerByType(filtersViewDefinition.filters.get(i)._PresentationType);
                filtersViewDefinition.filters.get(i).op = presentationHandler.getFilterDefaultOperator();
                filtersViewDefinition.filters.get(i).valueType = null;
                filterValue.setText("");
                filterPrefix.setText("");
            }
        }
    }

    @Override
    public void onBackPressed(){
        if (fabControl.closeFloatingActionMenu(true)) return;//this is in case fab is open and user hit back button
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_view);
        backButton = (ImageButton) findViewById(R.id.toolbarCancelButton);
        okButton = (ImageButton) findViewById(R.id.toolbarOKButton);
        formView = (LinearLayout) findViewById(R.id.filterListLayout);
        filterScrollView = (ScrollView) findViewById(R.id.filterScrollView);
        fabControl = (FloatingActionButtonControl) findViewById(R.id.filterFabControl);
        noFiltersLayout = (LinearLayout) findViewById(R.id.filters_manage_no_filters_layout);
        toolbarTitleText = (TextView) findViewById(R.id.toolbarTitleText);
        toolbarTitleText.setText("Filters");
        intent = getIntent();
        // The handler is passed by an int key under "Extra Object", and 0 is used when the extra
        // is missing. If the lookup returns null, viewId, typeName and filtersViewDefinition stay
        // null, no rows are built, and the FAB only closes its menu.
        filterActionHandler = (FilterActionHandler) ActivitiesDataManager.getObjectForKey(intent.getIntExtra("Extra Object", 0));
        if (filterActionHandler != null) {
            viewId = filterActionHandler.actionsData.viewId;
            typeName = filterActionHandler.actionsData.typeName;
            queryName = filterActionHandler.actionsData.queryName;
            filtersViewDefinition = (FiltersViewDefinition) DeepCopy.copy(filterActionHandler.actionsData.filtersView);
        }
        // The empty placeholder shows when there is no definition or its filter list is empty. A
        // definition whose filters list is null does not show it.
        if (filtersViewDefinition == null || (filtersViewDefinition.filters != null && filtersViewDefinition.filters.size() == 0)){
            noFiltersLayout.setVisibility(View.VISIBLE);
        }
        initFormView();

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        createFabButton();
    }

    @Override
    protected void setUpFragment() {

    }

    @Override
    protected int getHomeIcon() {
        return R.drawable.action_bar_done;
    }

    @Override
    public FloatingActionButtonControl getFloatingActionButtonControl() {
        return fabControl;
    }

    /**
     * Rebuilds every row from scratch. removeAllViews keeps the child index equal to the filter
     * index after each rebuild.
     */
    private void initFormView() {
        if (formView != null && filtersViewDefinition != null) {
            adapter = new FilterAdapter();
            adapter.init(this, filtersViewDefinition);
            formView.removeAllViews();
            for (int i=0; i<adapter.getCount(); i++) {
                formView.addView(adapter.getView(i, null, formView));
            }
            // Example: the list grows from 3 to 5 filters, so scrollToViewInPosition is 3 and the
            // view scrolls to the top of the fourth row. When the list was empty the value is 0
            // and no scroll happens.
            if (scrollToViewInPosition > 0){
                // scroll to the first newly added filter once the views are laid out
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {
                        filterScrollView.scrollTo(0, formView.getChildAt(scrollToViewInPosition).getTop());
                        scrollToViewInPosition = 0;
                    }
                });
            }
        }
    }


    /**
     * Finds the tapped filter by comparing fieldApiName with the row's "apiName" entry, cast from
     * additionalData to a HashMap. The first match wins. The loop index is declared outside the
     * loop so it can be used as the request code.
     */
    @Override
    public void filterFieldWasPressed(FilterField filterField) {
        List<MobileFieldFilter> clonedFiltersList = filtersViewDefinition.filters;
        MobileFieldFilter filter = null;
        int i ;
        for (i = 0 ; i < clonedFiltersList.size(); i++) {
            if (clonedFiltersList.get(i).fieldApiName.equals(((HashMap) filterField.additionalData).get("apiName"))) {
                filter = filtersViewDefinition.filters.get(i);
                break;
            }
        }
        // Nothing opens when no filter matches or the filter is read-only.
        if (filter == null || filter.readOnlyFilter) return;

        presentationHandler = PresentationHandlersFactory.getHandlerByType(filter._PresentationType);
        Intent intent = presentationHandler.getFilterEditorActivity(this, filter);
        intent.putExtra("titleText", filterField.getTitle());
        intent.putExtra("typeName", typeName);
        intent.putExtra("filter", filter);
        intent.putExtra("defaultOperator", presentationHandler.getFilterDefaultOperator());
        // The filter's index is the request code. onActivityResult treats every code other than
        // REQUEST_CODE_FILTER_MANAGE as a row index, so that constant must never equal a filter
        // index.
        startActivityForResult(intent, i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // REQUEST_CODE_FILTER_MANAGE is the request code used for FiltersManageActivity. Every
            // other code is a filter index from filterFieldWasPressed.
            if (requestCode == Constants.REQUEST_CODE_FILTER_MANAGE){
                ArrayList<FilterableItem>filtersNames = (ArrayList<FilterableItem>)data.getSerializableExtra("filtersNames");
                if (filtersNames != null && filtersNames.size() > 0) {///first check for empty return
                    noFiltersLayout.setVisibility(View.GONE);
                    List<MobileFieldFilter> newFiltersArray = new ArrayList<MobileFieldFilter>();
                    // Rebuilds the list in the order the manage screen returned. A filter that
                    // matches on both field and class API name is reused as is, so its value and
                    // operator survive. Filters missing from the returned list are dropped.
                    for (int i = 0; i < filtersNames.size(); i++) { //this going over the new filters list from filter manage activity
                        boolean filterFound = false;
                        for (int j = 0; j < filtersViewDefinition.filters.size(); j++) {// this going over the existing filters
                            if (filtersNames.get(i).getFieldApiName().equals(filtersViewDefinition.filters.get(j).fieldApiName) && filtersNames.get(i).getClassApiName().equals(filtersViewDefinition.filters.get(j).classApiName)) {
                                newFiltersArray.add(filtersViewDefinition.filters.get(j));
                                filterFound = true;
                                break;
                            }
                        }
                        // New filters take their identity and flags from the FilterableItem. value
                        // and op stay as a new MobileFieldFilter has them until the user edits the
                        // filter.
                        if (!filterFound){
                            MobileFieldFilter filterItem = new MobileFieldFilter();
                            FilterableItem filterName = filtersNames.get(i);
                            filterItem.classApiName = filterName.getClassApiName();
                            filterItem.fieldApiName = filterName.getFieldApiName();
                            filterItem._PresentationType = filterName.getPresentationType();
                            filterItem.queryName = filterName.getQueryName();
                            filterItem.mandatory = filterName.isMandatory();
                            filterItem.readOnlyFilter = filterName.isReadOnlyFilter();
                            filterItem.isPredefined = filterName.getIsPredefined();
                            if (filterItem.isPredefined){
                                filterItem.predefinedDisplay = filterName.getLabel();
                            }
                            newFiltersArray.add(filterItem);
                        }
                    }
                    // The scroll target is set only when the list grew, and it assumes the new
                    // filters come after the old ones.
                    if (newFiltersArray.size() > filtersViewDefinition.filters.size()){
                        scrollToViewInPosition = filtersViewDefinition.filters.size();
                    }
                    filtersViewDefinition.filters = newFiltersArray;
                    initFormView();
                }
                else {
                    // An empty or missing list clears the filters in place and removes every row.
                    // A later OK then saves an empty filter list.
                    filtersViewDefinition.filters.clear();
                    adapter = new FilterAdapter();
                    adapter.init(this, filtersViewDefinition);
                    formView.removeAllViews();
                    noFiltersLayout.setVisibility(View.VISIBLE);
                }
            }
            else {
                // Only value, op and valueType are copied from the returned filter onto the stored
                // one at index requestCode. Its name, class and flags stay unchanged.
                MobileFieldFilter filter = (MobileFieldFilter) data.getSerializableExtra("filter");
                TextView filterValue = ((TextView) formView.getChildAt(requestCode).findViewById(R.id.tapFieldValue));
                TextView filterPrefix = ((TextView) formView.getChildAt(requestCode).findViewById(R.id.tapFieldPrefix));
                TextView filterLabel = ((TextView) formView.getChildAt(requestCode).findViewById(R.id.tapFieldLabel));
                filterPrefix.setVisibility(View.VISIBLE);
                // presentationHandler is looked up again from the returned filter's presentation
                // type, since the field may not be set when this instance was recreated.
                presentationHandler = PresentationHandlersFactory.getHandlerByType(filter._PresentationType);
                presentationHandler.setFilterValueDisplay(filter, filterValue);
                filtersViewDefinition.filters.get(requestCode).value = filter.value;
                filtersViewDefinition.filters.get(requestCode).op = filter.op;
                filtersViewDefinition.filters.get(requestCode).valueType = filter.valueType;
                // The prefix shows the operator's localized name and a trailing space only when
                // the operator differs from the handler's default. With the default operator the
                // prefix is empty.
                if (filter.op != presentationHandler.getFilterDefaultOperator()) {
                    filterPrefix.setText(UIHelper.getStringFromXMLByStringIdentifier(this, Constants.filterOperatorStrings.get(filter.op)) + " ");
                }
                else {
                    filterPrefix.setText("");
                }
                // The label comes from the returned filter, since its display name may depend on
                // the value just chosen.
                filterLabel.setText(ViewDefinitionsHelper.displayNameForFilter(filter));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbarOKButton) {
            //its ok to always submit in the onClick function because its working on a cloned version and its written data by ViewID
            SaveOverridesRequest saveOverridesRequest = new SaveOverridesRequest(this, viewId, filtersViewDefinition);
            // The screen stays open until the request reports back. On error the error dialog is
            // shown and the screen stays open for another try.
            APP.network().sendRequest(saveOverridesRequest);
        }
        else if (v.getId() == R.id.toolbarCancelButton){
            // Cancel finishes with no result, so the caller never sees the edits.
            finish();
        }
    }

    @Override
    public void saveOverridesRequestSuccess(SaveOverridesRequest request) {
        Intent intent = new Intent();
        // The caller reads the saved definition under "filtersViewDefinition" together with
        // RESULT_OK.
        intent.putExtra("filtersViewDefinition", filtersViewDefinition);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void saveOverridesRequestError(SaveOverridesRequest request, ResponseError error) {
        ErrorMessage errorMessage = new ErrorMessage(this);
        errorMessage.initWithErrorAndTitle(error.message, error.getErrorCodeName());
        errorMessage.show();
    }

    /**
     * onFabButtonClick matches these actions by their titles, so a title change here must also be
     * made there.
     */
    private void createFabButton() {

        actionsDefinition = new ArrayList<ActionDefinition>();
        ActionDefinition manageAction = new ActionDefinition();
        manageAction.icon = R.drawable.ic_edit_white;
        manageAction.title = "Manage";
        actionsDefinition.add(manageAction);

        ActionDefinition clearAllAction = new ActionDefinition();
        clearAllAction.icon = R.drawable.ic_clear_hollow_white;
        clearAllAction.title = "Clear All";
        actionsDefinition.add(clearAllAction);

        ActionDefinition addAction = new ActionDefinition();
        addAction.icon = R.drawable.ic_add_white;
        addAction.title = "Add";
        actionsDefinition.add(addAction);

        FABControlData fabControlData = new FABControlData();
        fabControlData.actionsDefinition = actionsDefinition;
        fabControlData.mainButtonIcon = R.drawable.ic_edit_white;
        fabControlData.menuChangeIconOnOpen = true;
        fabControl.initWithFABData(fabControlData);
        fabControl.listener = this;
    }

    @Override
    public void onMenuToggle(boolean opened) {
    }

    @Override
    public void onOverlayClicked() {
    }

    @Override
    public void onFabButtonClick(View anchorView, String 	actionName, String title, ActionDefinition action) {
        // With no definition, any FAB action only closes the menu.
        if (filtersViewDefinition == null) {
            fabControl.closeMenu(false);
            return;
        }
        if (title.equals("Manage") || title.equals("Add")) {
            // Sends the current filters to the manage screen as field API name, class API name and
            // predefined display name. Manage and Add use the same request code, so both results
            // go through the manage branch of onActivityResult.
            SerializableArrayList<FilterableItem> filters = new SerializableArrayList<>();
            for (int i = 0 ; i < filtersViewDefinition.filters.size(); i++){
                filters.add(new FilterableItem(filtersViewDefinition.filters.get(i).fieldApiName,filtersViewDefinition.filters.get(i).classApiName,filtersViewDefinition.filters.get(i).predefinedDisplay));
            }
            Intent intent = new Intent(this,FiltersManageActivity.class);
            intent.putExtra("filtersNames",filters);
            intent.putExtra("typeName",typeName);
            intent.putExtra("queryName",queryName);
            if (title.equals("Add")){
                intent.putExtra("goDirectlyToAdd",true);
            }
            startActivityForResult(intent,Constants.REQUEST_CODE_FILTER_MANAGE);
            fabControl.closeMenu(false);
        }
        else {
            // Every title other than "Manage" or "Add" lands here, which among the three defined
            // actions is only "Clear All".
            clearAllFilters();
            fabControl.closeMenu(true);
        }
    }
}
