/*
 * Edits a reference-to-object filter. Entities of the "relatedTypeName" type are loaded page by
 * page into a FetchingListView through autocomplete requests, and the user picks them by id.
 * selectedItems holds the chosen ids. It is filled from the stored filter value, toggled by row
 * taps, sent with each request as existingIds, and turned into a "collection" of {"data": id} maps
 * on done. Toolbar search text is kept in searchFilter and carried by every later fetch after a
 * refresh. A long press on a previewable entity offers an action that opens a
 * SelectionItemProperties panel for that row.
 */
package com.solvaza.clarizen.filtering.editorsActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.FetchingList.FetchingListView;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.adapters.list.BaseListAdapter;
import com.solvaza.clarizen.controls.controls.selectionProperties.SelectionItemProperties;
import com.solvaza.clarizen.controls.controls.toolbar.CustomToolbar;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.data.view.definitions.roots.SubsystemViewDefinition;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValueList;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.helpers.ViewDefinitionsHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.query.GetAutoCompleteItemsRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterRefToObjectActivity extends FilterSelectionActivity implements
        FetchingListView.FetchingListListener,
        FetchingListView.FetchingListDataListener,
        GetAutoCompleteItemsRequest.Listener,
        CustomToolbar.CustomToolbarListener,
        CustomToolbar.CustomToolbarSearchListener,
        SelectionItemProperties.SelectionItemPropertiesListener {

    protected BaseActionHandler actionHandler;
    protected FetchingListView fetchingListView;
    /**
     * Records the cache flag passed to the public fetchWithPaging, and is reset to false after a
     * successful load.
     */
    private boolean ignoreCache;
    /**
     * Current toolbar search text, or null when no search is active.
     */
    private String searchFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // typeName is replaced only after super.onCreate returns. Listeners are attached and the
        // first page is requested afterwards, so every fetch uses the related type.
        typeName = getIntent().getStringExtra("relatedTypeName");

        fillSelectedItemsArray();
        fetchingListView.dataListener = this;
        fetchingListView.listener = this;
        // The first load always skips the cache.
        fetchWithPaging(new Paging(0, 20), true);

        filterValueServerType = "BCS.Presentation.View.PicklistFilterValue,BCS.Presentation.GenericLogic";
        toolbar.setToolbarViewBackgroundColor(R.color.c_gray_e);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        createRightSearchDoneButtons();
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item is recognised by its title text. Every item is reported as handled,
        // since the method always returns true.
        if (item.getTitle() != null && item.getTitle().equals("Search"))
        {
            onSearchMenuItemClicked();
        }
        else
            super.onOptionsItemSelected(item);
        return true;
    }

    private void onSearchMenuItemClicked()
    {
        toolbar.searchListener = this;
        toolbar.toggleFloatingSearchBar(this, true,true );
    }

    @Override
    protected void initializeToolbarButtons(Intent intent)
    {
        // Replaces the base toolbar setup: it only sets the title from the "titleText" extra and
        // wires the clear-all button.
        setTitle(intent.getStringExtra("titleText"));
        this.filterClearAllFields = (LinearLayout)findViewById(R.id.filterClearAllFields);
        this.filterClearAllFields.setOnClickListener(this);
    }

    @Override
    protected void setUpActionBar() {
        super.setUpActionBar();
        toolbar.listener = this;
    }

    @Override
    protected void initLayouts() {
        this.fetchingListView = (FetchingListView)findViewById(R.id.refToObjectFilterListView);
    }

    /**
     * This method checks in filter.value (that contains a Map) if filter.value has a value.
     * If so, set the selectedItems by iterating the values list
     */
    @SuppressWarnings("unchecked")
    private void fillSelectedItemsArray() {
        selectedItems = new HashMap<>();
        Map<String, Object> map;
        ArrayList<Map<String, Object>> valuesList ;
        if (filter.value != null)
        {
            map = (Map<String, Object>)filter.value;// get map of filter.value
            valuesList = (ArrayList<Map<String,Object>>)map.get("collection");// get list of values
            // Unlike a missing filter value, a value without "collection" simply leaves the
            // selection empty.
            if (valuesList != null)
            {
                for (int i=0; i<valuesList.size(); i++)
                {
                    Map<String, Object> valuesMap = valuesList.get(i);
                    String data = (String)valuesMap.get("data");
                    selectedItems.put(data, true);
                }
            }
        }
    }

    /**
     * The type name is taken from the entity's id. Profile and Data entities get no preview
     * action.
     */
    private boolean entityIsSupportedForPreview(GenericEntity genericEntity)
    {
        String typeName = GenericEntityHelper.typeNameFromId(genericEntity.id());
        return (!"Profile".equals(typeName) && !"Data".equals(typeName));
    }

	/********************
     * FilterSelectionActivity Overrides
	 * *******************/

    @Override
    protected Object getFilterValueOnEditorDone() {
        List<Object> collection = new ArrayList<Object>();
        for (String key : selectedItems.keySet())
        {
            // The stored Boolean is unboxed. Only true entries go into the result.
            if(selectedItems.get(key) == true) {
                Map<String, Object> itemMap = new HashMap<String, Object>();
                itemMap.put("data", key);
                // Order follows HashMap iteration, not the order of selection. For example, {"X":
                // true, "Y": true} gives {"collection": [{"data": "X"}, {"data": "Y"}]} in some
                // order.
                collection.add(itemMap);
            }
        }
        Map<String, Object> mainMap = null;
        // No selected ids gives null instead of an empty collection.
        if (collection.size() > 0)
        {
            mainMap = new HashMap<String, Object>();
            mainMap.put("collection", collection);
        }
        return mainMap;
    }

    @Override
    protected void hideFieldsContainer() {
        this.fetchingListView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showFieldsContainer() {
        this.fetchingListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<FormPickupValue> getOperatorTypes() {
        FormPickupValueList res = new FormPickupValueList();
        res.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_IN), getResources().getString(R.string.FilterOperatorIn)));
        res.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_IN), getResources().getString(R.string.FilterOperatorNonIn)));
        res.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_BLANK), getResources().getString(R.string.FilterOperatorBlank)));
        res.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_BLANK), getResources().getString(R.string.FilterOperatorNonBlank)));
        return res;
    }

    /********************
     * BaseActivity override methods
     * *******************/

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_ref_to_object;
    }

    /********************
     * Public Methods overides
     * *******************/

    private void fetchWithPaging(Paging paging) {
        GetAutoCompleteItemsRequest request = new GetAutoCompleteItemsRequest(this);
        request.paging = paging;
        request.typeName = this.typeName;
        // The current selection is sent with each page request as existingIds.
        request.existingIds = new ArrayList<>(selectedItems.keySet());
        request.ignoreCache = ignoreCache;
        request.searchFilter = searchFilter;
        APP.dataAccess().retrieve(request);
    }

    @Override
    public void fetchWithPaging(Paging paging, boolean ignoreCache) {
        // Stored in a field so the private overload, and so the request, pick it up.
        this.ignoreCache = ignoreCache;
        fetchWithPaging(paging);
    }

    @Override
    public void fetchingListOnItemClick(GenericEntity genericEntity, int indexPath, View convertView) {
        String id = genericEntity.id();
        boolean checked;
        // Toggles selection by entity id, the same way the picklist editor does for values.
        if (selectedItems.containsKey(id)) {
            selectedItems.remove(id);
            checked = false;
        }
        else {
            selectedItems.put(id, true);
            checked = true;
        }

        Integer longPressedPosition = this.fetchingListView.getLongPressSelectedPosition();
        // The row's selected look is left alone when it is the row currently held by a long press.
        // Only the map changes then. Because longPressedPosition is an Integer, it is unboxed for
        // the comparison after the null check.
        if (longPressedPosition == null || longPressedPosition != indexPath)
            fetchingListView.toggleRowSelectedMode(indexPath, checked);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean fetchingListOnLongItemClick(GenericEntity genericEntity, int indexPath, View convertView) {
        if (entityIsSupportedForPreview(genericEntity))
        {
            // Remembered so the toolbar action and the properties panel can later find the same
            // row.
            this.cellPropertiesIndexPath = indexPath;
            fetchingListView.toggleRowLongPressSelectedMode(genericEntity, indexPath, true);
            // Passes the toolbar one extra action icon for this long-pressed entity.
            toolbar.onLongItemPressedWithExternalActions(genericEntity, indexPath, new ArrayList<Integer>(){{
                add(R.drawable.ic_show_white);
            }});
            return true;
        }
        // Returning false for Profile and Data entities leaves the long press unhandled.
        return false;
    }

    @Override
    public void fetchingListOnLongClickRemoved() {
        toolbar.hideActionsBar();
    }

    @Override
    public void getAutoCompleteItemsRequestSuccess(GetAutoCompleteItemsRequest request, List<GenericEntity> items,
                                                   List<GenericEntity> assignedEntities, Paging paging, boolean isCachedResponse) {
        SubsystemViewDefinition viewDefinition = ViewDefinitionsHelper
                .getSelectionSubsystemViewDefinition(typeName);
        // A missing selection view definition passes a null mobile view to the list.
        fetchingListView.reloadWithFetchedItems(items, paging, viewDefinition == null?null:viewDefinition.mobileView, this, isCachedResponse);
        ignoreCache = false;
        // Closes the progress view that customToolbarOnSearchTextChange opens. The error path
        // below closes it too, leaving the list as it was.
        UIHelper.removeWaitingProgressView();
    }

    @Override
    public void getAutoCompleteItemsRequestError(GetAutoCompleteItemsRequest request, ResponseError error) {
        UIHelper.removeWaitingProgressView();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.filterClearAllFields)
        {
            selectedItems.clear();
            // The adapter is refreshed so rows query isItemSelected again against the emptied map.
            this.fetchingListView.notifyAdapterDataSetChanged();
        }
    }

    @Override
    public void onStartScrolling() {

    }

    @Override
    public boolean isItemSelected(GenericEntity genericEntity) {
        // The list asks this for each entity, so a row shows as selected exactly when its id is a
        // key here.
        return selectedItems.containsKey(genericEntity.id());
    }

    @Override
    public View fetchingListGetHeaderView(FetchingListView fetchingListView) {
        return null;
    }

    @Override
    public void fetchingListDidSelectEntityCellDetailView(FetchingListView view, EntityCellDetailView cellDetailView, int index) {

    }

    @Override
    public Object fetchingListGetAdditionalDataForDetailView(EntityCellDetailView detailView) {
        return null;
    }

    @Override
    public BaseListAdapter fetchingListGetAdapter(FetchingListView fetchingListView) {
        return null;
    }

	/********************
     * Custom Toolbar
     ********************/
    private int cellPropertiesIndexPath;

    @Override
    public void onBackPressed() {
        // An open search bar is closed first, and that back press goes no further.
        if (this.toolbar.hideSearchBar())
            return;
        super.onBackPressed();
    }

    protected Object getDataForAvailability() {
        return null;
    }

    @Override
    protected int getHomeIcon() {
        return R.drawable.action_bar_close;
    }

    @Override
    public void customToolbarActionsBarRemoved() {
        fetchingListView.removeLongPressSelection();
    }

    @Override
    public void customToolbarOnHomeButtonClicked() {

    }

    /**
     * actionId is not examined, so any predefined action opens the properties panel for the
     * long-pressed row.
     */
    @Override
    public void customToolbarOnPredefinedActionClicked(int actionId) {
        final SelectionItemProperties selectionItemProperties = new SelectionItemProperties(this);
        selectionItemProperties.listener = this;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.enter_from_buttom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                fetchingListView.removeLongPressSelection();
                toolbar.hideActionsBar(false);
                GenericEntity entity = fetchingListView.getItemForRow(cellPropertiesIndexPath);
                selectionItemProperties.init(entity);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        selectionItemProperties.setAnimation(animation);
        // The panel is added before its animation plays, and the entity is bound only in
        // onAnimationEnd.
        this.addViewInTopActivity(selectionItemProperties);
    }

    @Override
    public void selectionItemPropertiesDidAdd(SelectionItemProperties selectionItemProperties) {
        // Reuses the tap path, so adding from the panel toggles that row's selection. By then the
        // long-press selection has been removed, so the row's look is toggled as well.
        fetchingListOnItemClick(fetchingListView.getItemForRow(cellPropertiesIndexPath), cellPropertiesIndexPath, null);
    }

    @Override
    public void customToolbarOnSearchTextChange(String searchText) {
        UIHelper.showWaitingProgressView(this);
        // fetchingListView.refresh reloads the list. Requests built by fetchWithPaging then carry
        // this text until it is cleared.
        this.searchFilter = searchText;
        fetchingListView.refresh();
    }

    @Override
    public void customToolbarDidPressBackButton() {
        // Leaving search drops the filter and reloads the unfiltered list. The clear button below
        // does the same.
        this.searchFilter = null;
        fetchingListView.refresh();
    }

    @Override
    public void customToolbarDidPressClearButton() {
        this.searchFilter = null;
        fetchingListView.refresh();
    }

    @Override
    public Object customToolbarGetItemActionListener() {
        return this;
    }
}
