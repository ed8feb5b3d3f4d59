/*
 * Edits a picklist filter as a multi-choice list of the field's pickup values. Values already
 * chosen are read from the "collection" entries of the current filter value. They are kept in
 * selectedItems, keyed by pickup value and holding only true. The list adapter and the row-click
 * handler share that map, so toggling a row updates the map and redraws the list. Subclasses can
 * override setItems to supply items in another way, as long as they call initAdapter once items
 * exist.
 */
package com.solvaza.clarizen.filtering.editorsActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.filtering.adapters.FilterPicklistAdapter;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValueList;
import com.solvaza.clarizen.formComponents.helpers.FormPickupHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterPicklistActivity extends FilterSelectionActivity{

    protected List<FormPickupValue> items;
    private ListView listView;
    private FilterPicklistAdapter filterPicklistAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // selectedItems must exist before setItems runs, because initAdapter hands that same map
        // to the adapter.
        fillSelectedItems();
        setItems();

        filterValueServerType = "BCS.Presentation.View.PicklistFilterValue,BCS.Presentation.GenericLogic";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_picklist;
    }

    @Override
    protected void initLayouts() {
        this.listView = (ListView)findViewById(R.id.filterListView);
    }

    protected void setItems() {
        String classApiName = this.filter.classApiName;
        // Pickup values are looked up from metadata for the type the filtered field references,
        // within the filter's class.
        this.items = FormPickupHelper.getPickupValues(APP.metadata().getFieldReferencedType(this.filter.fieldApiName, classApiName), classApiName);
        initAdapter();
    }

    protected void initAdapter()
    {
        this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The adapter shares the live items list and selectedItems map, so later changes to the
        // map show up on notifyDataSetChanged.
        this.filterPicklistAdapter = new FilterPicklistAdapter(this, this.items, this.selectedItems);
        this.listView.setAdapter(filterPicklistAdapter);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is expected to be a RelativeLayout whose first child is the
                // RadioButton.
                RelativeLayout innerContents = (RelativeLayout)view;
                RadioButton selected = (RadioButton) innerContents.getChildAt(0);
                // A selected value is removed, not set to false. Tapping value "A" once adds "A"
                // to the map, and tapping it again removes it.
                if (selectedItems.containsKey(items.get(position).value)) {
                    selected.setChecked(false);
                    selectedItems.remove(items.get(position).value);
                } else {
                    selected.setChecked(true);
                    selectedItems.put(items.get(position).value, true);
                }

                filterPicklistAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * This method fill the selected items into HashMap object
     */
    protected void fillSelectedItems() {
        // Rebuilds the map on each call. With no filter value it stays empty.
        selectedItems = new HashMap<>();
        Map<String, Object> map = null;
        ArrayList<Map<String, Object>> valuesList = null;
        if (filter.value != null)
        {
            map = (Map<String, Object>)filter.value;//get all values for this filter (as we have in a Map)
            // A non-null filter value is expected to hold a "collection" list of maps, each
            // holding the chosen value under "data".
            valuesList = (ArrayList<Map<String,Object>>)map.get("collection");// get the list of values

            for (int i=0; i<valuesList.size(); i++)
            {
                Map<String, Object> valuesMap = valuesList.get(i);
                String data = (String)valuesMap.get("data");
                selectedItems.put(data, true);
            }
        }
    }

    /********************
     * FilterSelectionActivity Overrides
     ********************/

    @Override
    protected void hideFieldsContainer() {
        this.listView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showFieldsContainer() {
        this.listView.setVisibility(View.VISIBLE);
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

    @Override
    protected Object getFilterValueOnEditorDone() {
        // Delegates to FilterSelectionActivity without change.
        return super.getFilterValueOnEditorDone();
    }

    /********************
     * View.OnClickListener Overrides
     ********************/

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.filterClearAllFields)
        {
            // The map is cleared in place, because the old adapter and the click handler both
            // refer to this same object.
            selectedItems.clear();
            // A new adapter is attached and its rows are bound against the now-empty map.
            this.filterPicklistAdapter = new FilterPicklistAdapter(this, this.items, this.selectedItems);
            this.listView.setAdapter(filterPicklistAdapter);
            this.filterPicklistAdapter.notifyDataSetChanged();
        }
    }


    private String itemDisplayValueKey(){return "displayValue";}
    private String itemValueKey(){return "value";}

}
