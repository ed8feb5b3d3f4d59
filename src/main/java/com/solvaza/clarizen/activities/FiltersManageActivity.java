/*
 * Lets the user reorder, remove and add filters for one type and query, then hands the edited list
 * back to the caller. The current filters arrive in the starting intent and show in a drag-sort
 * list backed by a MatrixCursor. Every drag and removal is mirrored in currentFilterableItems.
 * Meanwhile a request loads the predefined filters and merges them with the type's filterable
 * fields and relations into a label-sorted candidate list; candidates not yet chosen go to a
 * multi-pick screen, and picked labels are mapped back to items and appended. With the
 * goDirectlyToAdd extra no layout is shown, the picker opens as soon as the candidates arrive, and
 * the activity returns right after a pick, or finishes on cancel or request error.
 */
package com.solvaza.clarizen.activities;

import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.SerializableArrayList;
import com.solvaza.clarizen.controls.controls.floatingActionButton.FloatingActionButtonControl;
import com.solvaza.clarizen.data.metadata.describeMetadata.FieldDescription;
import com.solvaza.clarizen.data.metadata.describeMetadata.RelationDescription;
import com.solvaza.clarizen.data.metadata.describeMetadata.TypeDescription;
import com.solvaza.clarizen.data.metadata.enums.PresentationType;
import com.solvaza.clarizen.data.metadata.predefinedFilters.PredefinedFilter;
import com.solvaza.clarizen.data.metadata.predefinedFilters.PredefinedFiltersResponseData;
import com.solvaza.clarizen.dataObjects.FABControlData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.metadata.PredefinedFiltersRequest;
import com.solvaza.clarizen.valueTypes.FilterableItem;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class FiltersManageActivity extends FragmentActivity implements View.OnClickListener, PredefinedFiltersRequest.Listener, FloatingActionButtonControl.FloatingActionButtonListener {
	protected List<ActionDefinition> actionsDefinition;
	private SimpleDragSortCursorAdapter adapter;
	/**
	 * The filters being edited, in display order: received from the intent, kept in step with
	 * every drag and removal, and copied into the result.
	 */
	private List<FilterableItem> currentFilterableItems;
	private List<String> currentFilterableItemsLabels;
	/**
	 * Every candidate the type offers, predefined filters plus fields and relations, sorted by
	 * label; null until the request succeeds.
	 */
	private List<FilterableItem> availableFilterableItems;
	/**
	 * Labels of availableFilterableItems at the same indices, rebuilt in openActivity and read by
	 * onActivityResult to map picked labels back to items, so the picker must have been opened
	 * before a result is handled.
	 */
	private List<String> availableFilterableItemsLabels;
	private String typeName;
	private FloatingActionButtonControl fabControl;
	private ImageButton backButton;
	private ImageButton okButton;
	private MatrixCursor cursor;
	private String queryName;
	private TextView toolbarTitleText;
	private LinearLayout noFiltersLayout;
	/**
	 * Set once availableFilterableItems is filled; until then the add action only waits.
	 */
	private boolean filtersArrived = false;
	/**
	 * Tells predefinedFiltersRequestSuccess to open the picker when the data lands; it is set by a
	 * FAB tap while loading, or at creation in direct mode.
	 */
	private boolean addButtonWasPressed = false;
	private boolean goDirectlyToAdd = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		goDirectlyToAdd = getIntent().getBooleanExtra("goDirectlyToAdd",false);
		// In direct mode no layout is set, and the pending-add flag makes the request's success
		// open the picker without a tap.
		if (goDirectlyToAdd)
		{
			addButtonWasPressed = true;
		}
		else
		{
			setContentView(R.layout.activity_filter_manage);
		}

		toolbarTitleText = (TextView) findViewById(R.id.toolbarTitleText);
		if(!goDirectlyToAdd) {
			toolbarTitleText.setText("Manage filters");
		}
		fabControl = (FloatingActionButtonControl) findViewById(R.id.fabControl);
		backButton = (ImageButton) findViewById(R.id.toolbarCancelButton);
		okButton = (ImageButton) findViewById(R.id.toolbarOKButton);

		Intent startingIntent = getIntent();
		typeName = startingIntent.getStringExtra("typeName");
		queryName = startingIntent.getStringExtra("queryName");
		String[] from = {"name"};
		int[] to = {R.id.text};
		// The adapter starts with no cursor and binds the cursor's name column to the row's text
		// view; the cursor is attached once the filters are read.
		adapter = new SimpleDragSortCursorAdapter(this, R.layout.filter_manage_list_item, null, from, to, 0);

		// The list, toolbar buttons and FAB belong to the layout, so only the managed mode wires
		// them; noFiltersLayout stays null in direct mode.
		if(!goDirectlyToAdd) {
			backButton.setOnClickListener(this);
			okButton.setOnClickListener(this);
			createFabButton();
			DragSortListView listView = (DragSortListView) findViewById(android.R.id.list);
			noFiltersLayout = (LinearLayout) findViewById(R.id.filters_manage_no_filters_layout);
			listView.setAdapter(adapter);


			listView.setDropListener(new DragSortListView.DropListener() {
				@Override
				public void drop(int from, int to) {
					adapter.drop(from, to);
					// Mirrors the move in the list so it keeps the shown order: with [A, B, C],
					// drop(0, 2) removes A, giving [B, C], then inserts it at 2, giving [B, C, A].
					FilterableItem movingItem = currentFilterableItems.get(from);
					currentFilterableItems.remove(from);
					currentFilterableItems.add(to, movingItem);
				}
			});
			listView.setRemoveListener(new DragSortListView.RemoveListener() {

				@Override
				public void remove(int position) {
					// Keeps currentFilterableItems in step with the adapter after a row is
					// removed; removing the last one shows the no-filters view.
					adapter.remove(position);
					currentFilterableItems.remove(position);
					if (currentFilterableItems.isEmpty()) {
						noFiltersLayout.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		// The caller's list is edited in place and later copied into the result.
		currentFilterableItems = (ArrayList<FilterableItem>) startingIntent.getSerializableExtra("filtersNames");
		if(noFiltersLayout != null && currentFilterableItems.size() == 0) {
			noFiltersLayout.setVisibility(View.VISIBLE);
		}
		// buildCursor also fills in missing labels, which the label matching in openActivity and
		// onActivityResult depends on.
		adapter.changeCursor(buildCursor());
		createFilterableFieldsSortedArray();
	}

	/**
	 * Builds a cursor with the list index as _id and the label as name. A missing or empty label
	 * is looked up as a field of the item's class and, when no field matches, as a relation, then
	 * stored back on the item.
	 */
	private MatrixCursor buildCursor(){
		cursor = new MatrixCursor(new String[]{"_id", "name"});
		for(int i = 0; i < currentFilterableItems.size(); i++){
			String name = currentFilterableItems.get(i).getLabel();
			if(name == null || name.equals("")) {
				FieldDescription fieldDescription = APP.metadata().getField(currentFilterableItems.get(i).getFieldApiName(), currentFilterableItems.get(i).getClassApiName());
				if(fieldDescription != null) {
					name = fieldDescription.label;
				} else {
					RelationDescription relation = APP.metadata().getRelation(currentFilterableItems.get(i).getFieldApiName(), currentFilterableItems.get(i).getClassApiName());
					name = relation.label;
				}
				currentFilterableItems.get(i).setLabel(name);
			}
			cursor.newRow().add(i).add(name);
		}
		return cursor;
	}


	/**
	 * Gives the FAB a single Add Filter action whose click comes back to onFabButtonClick.
	 */
	private void createFabButton(){
		actionsDefinition = new ArrayList<ActionDefinition>();
		ActionDefinition addFilterAction = new ActionDefinition();
		addFilterAction.icon = R.drawable.ic_add_simple_white;
		addFilterAction.title = "Add Filter";
		actionsDefinition.add(addFilterAction);
		FABControlData fabControlData = new FABControlData();
		fabControlData.actionsDefinition = actionsDefinition;
		fabControl.initWithFABData(fabControlData);
		fabControl.listener = this;
	}

	@Override
	public void onFabButtonClick(View sender, String handler, String title, ActionDefinition actionDefinition) {
		// Any FAB action means add; before the candidates arrive it shows a waiting view and
		// leaves opening the picker to predefinedFiltersRequestSuccess.
		if(filtersArrived){
			openActivity();
		} else{
		UIHelper.showWaitingProgressView(this);
		addButtonWasPressed = true;
		}
	}

	@Override
	public void onMenuToggle(boolean opened) {

	}

	@Override
	public void onOverlayClicked() {

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.toolbarOKButton) {
			returnToFiltersActivity();
		} else if (view.getId() == R.id.toolbarCancelButton) {
			this.finish();
		}
	}

	/**
	 * Returns a copy of currentFilterableItems under filtersNames with RESULT_OK; the cancel
	 * button finishes without setting a result.
	 */
	private void returnToFiltersActivity(){
		Intent returnIntent = new Intent();
		SerializableArrayList<FilterableItem> filtersNames = new SerializableArrayList<FilterableItem>();
		filtersNames.addAll(currentFilterableItems);
		returnIntent.putExtra("filtersNames", filtersNames);
		setResult(RESULT_OK, returnIntent);
		finish();
	}


	/**
	 * Starts loading candidates for typeName and queryName, answered through
	 * predefinedFiltersRequestSuccess or predefinedFiltersRequestError on this activity. Only
	 * direct mode shows a waiting view here, since the managed screen stays usable meanwhile.
	 */
	private void createFilterableFieldsSortedArray()
	{	
		if(goDirectlyToAdd){
			UIHelper.showWaitingProgressView(this);
		}
		PredefinedFiltersRequest predefinedFiltersRequest = new PredefinedFiltersRequest(this, typeName, queryName);
		APP.dataAccess().retrieve(predefinedFiltersRequest);
	}

	
	
	@Override
	public void predefinedFiltersRequestSuccess(PredefinedFiltersRequest predefinedFiltersRequest, PredefinedFiltersResponseData predefinedFiltersResponseData) {
		// Predefined filters go in first, classed under typeName and flagged as predefined with
		// their alias, query name, read-only and mandatory settings.
		availableFilterableItems = new ArrayList<FilterableItem>();
		for(PredefinedFilter predefinedFilter: predefinedFiltersResponseData.items) {
			FilterableItem predefinedFilterableItem = new FilterableItem(predefinedFilter.fieldApiName, typeName, predefinedFilter.predefinedDisplay, predefinedFilter._PresentationType);
			predefinedFilterableItem.setAlias(predefinedFilter.alias);
			predefinedFilterableItem.setQueryName(predefinedFilter.queryName);
			predefinedFilterableItem.setReadOnlyFilter(predefinedFilter.readOnlyFilter);
			predefinedFilterableItem.setMandatory(predefinedFilter.mandatory);
			predefinedFilterableItem.setPredefined(true);

			availableFilterableItems.add(predefinedFilterableItem);
		}

		TypeDescription typeDescription = APP.metadata().getTypeDescription(typeName);
		// Then the fields and relations that the response names are added, each looked up in the
		// type description.
		addFields(typeDescription.fieldsMap, predefinedFiltersResponseData.fields);
		addRelations(typeDescription.relationsMap, predefinedFiltersResponseData.relations);
		// Case-insensitive label order, so the picker lists candidates alphabetically.
		Collections.sort(availableFilterableItems, new Comparator<FilterableItem>() {
			@Override
			public int compare(FilterableItem lhs, FilterableItem rhs) {
				return lhs.getLabel().compareToIgnoreCase(rhs.getLabel());
			}
		});
		// A pending add, from a FAB tap while loading or from direct mode, opens the picker now.
		if(addButtonWasPressed){
			UIHelper.removeWaitingProgressView();
			openActivity();
		}
		filtersArrived = true;
	}

	@Override
	public void predefinedFiltersRequestError(PredefinedFiltersRequest predefinedFiltersRequest, ResponseError error) {
		// Drops the waiting view and the pending add; in direct mode there is nothing to show, so
		// the activity ends without setting a result.
		if(addButtonWasPressed){
			UIHelper.removeWaitingProgressView();
			addButtonWasPressed = false;
		}
		if(goDirectlyToAdd){
			this.finish();
		}
	}
	
	/**
	 * Adds a candidate for each listed name that fieldsMap describes with a non-empty API name, a
	 * non-empty label and a presentation type; other names are left out.
	 */
	private void addFields(Map<String, FieldDescription> fieldsMap, List<String> fields)
	{
		
		for (String fieldName : fields)
		{	
			boolean shouldAdd = true;
			FieldDescription fieldDescription = fieldsMap.get(fieldName);
			FilterableItem filterableField = new FilterableItem();
			if(fieldDescription != null)
			{
				String apiName = fieldDescription.name;
				if (apiName == null || apiName.length() <= 0)
					shouldAdd = false;
				else
					filterableField.setFieldApiName(apiName);
				
				String label = fieldDescription.label;
				if (label == null || label.length() <= 0)
					shouldAdd = false;
				else
					filterableField.setLabel(label);

				filterableField.setClassApiName(typeName);
				
				PresentationType presentationType = fieldDescription._PresentationType;
				if (presentationType == null)
					shouldAdd = false;
				else
					filterableField.setPresentationType(presentationType);	
				
			}
			else
			{
				shouldAdd = false;
			}
			
			if(shouldAdd)
			{
				availableFilterableItems.add(filterableField);
			}
		}
	}
	
	
	/**
	 * Relations always get the List presentation type. Like addFields, a name missing from
	 * relationsMap is skipped.
	 */
	private void addRelations(Map<String, RelationDescription> relationsMap, List<String> relations)
	{
		for (String relationName : relations)
		{	
			boolean shouldAdd = true;
			RelationDescription relationDescription = relationsMap.get(relationName);
			if (relationDescription == null)
				continue;
			FilterableItem filterableField = new FilterableItem();

			
			String apiName = relationDescription.name;
			// A relation with an empty API name or label is built but not added.
			if (apiName == null || apiName.length() <= 0)
				shouldAdd = false;
			else
				filterableField.setFieldApiName(apiName);
			
			String label = relationDescription.label;
			if (label == null || label.length() <= 0)
				shouldAdd = false;
			else
				filterableField.setLabel(label);
			
			filterableField.setClassApiName(typeName);
			
			filterableField.setPresentationType(PresentationType.List);
						
			
			if(shouldAdd)
			{
				availableFilterableItems.add(filterableField);
			}
		}
	}
	
	/**
	 * Offers only candidates whose label is not among the current filters' labels, each as a
	 * pickup value with the label in both fields. For example, candidates Due Date, Owner and
	 * Status with current Owner list Due Date and Status. Matching is by label, so a different
	 * field that shares a current label is hidden too. The picker opens with nothing selected.
	 */
	private void openActivity()
	{
		SerializableArrayList<FormPickupValue> objectItemData = new SerializableArrayList<FormPickupValue>();
		availableFilterableItemsLabels = new ArrayList<String>();
		currentFilterableItemsLabels = new ArrayList<String>();
        for (int i = 0; i < availableFilterableItems.size(); i++) {
        	availableFilterableItemsLabels.add(availableFilterableItems.get(i).getLabel());
		}
        for (int i = 0; i < currentFilterableItems.size(); i++) {
        	currentFilterableItemsLabels.add(currentFilterableItems.get(i).getLabel());
		}
        for(int i =0; i <availableFilterableItems.size(); i++)
        {
        	if(currentFilterableItemsLabels.contains(availableFilterableItemsLabels.get(i)))
        	{
        		continue;
        	}
        	FormPickupValue formPickupValue = new FormPickupValue(availableFilterableItems.get(i).getLabel(), availableFilterableItems.get(i).getLabel()); 
        	objectItemData.add(formPickupValue);
        }
		
		Intent filterIntent = new Intent(FiltersManageActivity.this, CustomizedMultiPickupActivity.class); 
		filterIntent.putExtra("title", "Add Filters");
		filterIntent.putExtra("objectItemData", objectItemData);
		filterIntent.putExtra("selectedItems", new ArrayList());
		filterIntent.putExtra("startActivityForResult", true);
		// Request code REQUEST_CODE_ADD_FILTERS. The result is handled in onActivityResult.
		startActivityForResult(filterIntent, Constants.REQUEST_CODE_ADD_FILTERS);
		// The FAB exists only in managed mode.
		if(!goDirectlyToAdd) {
			fabControl.closeMenu(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);					
		// The result is taken as the picker's, since it is the only activity this class starts for
		// a result.
		if (resultCode == RESULT_OK) 
		{
			// Rebuilding from currentFilterableItems gives rows in the order the drop and remove
			// listeners left the list.
			cursor = buildCursor();
			ArrayList<FormPickupValue> resultFilterables = (ArrayList<FormPickupValue>) intent.getSerializableExtra("returnValues");
			if(noFiltersLayout != null) {
				noFiltersLayout.setVisibility(View.GONE);
			}
			for(int i = 0; i < resultFilterables.size(); i++){
				// Each picked label maps to the first candidate with that label, and its row takes
				// the next _id: with rows 0 and 1 already present, the new row gets 2.
				currentFilterableItems.add(availableFilterableItems.get(availableFilterableItemsLabels.indexOf(resultFilterables.get(i).value)));
				cursor.newRow().add(cursor.getCount()).add(resultFilterables.get(i).value);

			}

			adapter.changeCursor(cursor);
			adapter.notifyDataSetChanged();
			// Direct mode returns the grown list at once.
			if(goDirectlyToAdd){
				returnToFiltersActivity();
			}
		}
		else
		{
			// On cancel, direct mode ends without a result, while managed mode only closes the FAB
			// menu.
			if(goDirectlyToAdd){
				this.finish();
			}
			if(fabControl != null) {
				fabControl.closeMenu(true);
			}
		}
	}


}
