/*
 * A multi-select picker of roles for a filter. onCreate asks the data layer for the roles of the
 * type named in the intent. Both the success and error callbacks build `items` and call fillItems.
 * fillItems preselects roles already in the filter's "collection" value and makes row taps toggle
 * entries in the inherited selectedItems map. The superclass later turns that map into the filter
 * value. The id "AnyRoleIndirect" is kept out of both the listed roles and the preselected values.
 */
package com.solvaza.clarizen.filtering.editorsActivities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.metadata.typeRoles.RoleDescription;
import com.solvaza.clarizen.data.metadata.typeRoles.TypeRolesResponseData;
import com.solvaza.clarizen.filtering.adapters.FilterPicklistAdapter;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValueList;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.metadata.TypeRolesRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterRoleActivity extends FilterSelectionActivity implements TypeRolesRequest.Listener {
    /**
     * Roles shown in the list, in response order; null until a roles callback runs, so fillItems
     * and the clear button depend on it being set first.
     */
    private List<FormPickupValue> items;
    private FilterPicklistAdapter filterPicklistAdapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarTitleText.setText("Custom");

        getRoles();
        filterValueServerType = "BCS.Presentation.View.PicklistFilterValue,BCS.Presentation.GenericLogic";
    }

    @Override
    protected void initLayouts() {
        listView = (ListView)findViewById(R.id.filterListView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_picklist;
    }

    private void fillItems() {
        // A new map replaces any earlier one, so a second call drops whatever the user had toggled
        // before it.
        selectedItems = new HashMap<>();
        if (filter != null && filter.value != null) {
            // The stored value has the shape {"collection": [{"data": id}, ...]}, the same shape
            // FilterSelectionActivity builds on done. For example,
            // [{"data":"Owner"},{"data":"AnyRoleIndirect"}] yields selectedItems {Owner=true}.
            List<Map<String, String>> selectedItemsArray = ((Map<String, List<Map<String, String>>>) filter.value).get("collection");
            for (int i = 0; i < selectedItemsArray.size(); i++) {
                String itemValue = selectedItemsArray.get(i).get("data");
                if (itemsArrayShouldAddItem(itemValue)) {
                    selectedItems.put(itemValue, true);
                }
            }
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The adapter receives the same map instance that the click handler edits, so
        // notifyDataSetChanged redraws rows from the current selection.
        filterPicklistAdapter = new FilterPicklistAdapter(this, items, selectedItems);
        listView.setAdapter(filterPicklistAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Relies on the adapter's row layout being a RelativeLayout whose first child is
                // the RadioButton.
                RelativeLayout relLayout = (RelativeLayout) view;
                RadioButton button = (RadioButton) relLayout.getChildAt(0);

                // Toggle the role's selection state
                if (FilterRoleActivity.this.selectedItems.containsKey(items.get(i).value)) {
                    button.setChecked(false);
                    FilterRoleActivity.this.selectedItems.remove(items.get(i).value);
                } else {
                    button.setChecked(true);
                    FilterRoleActivity.this.selectedItems.put(items.get(i).value, true);
                }

                filterPicklistAdapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    protected void hideFieldsContainer() {
        listView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showFieldsContainer() {
        listView.setVisibility(View.VISIBLE);
    }

    private void getRoles() {

        // Both extras come from the launching intent; hasTeamPanel defaults to false when absent.
        String typeName = getIntent().getStringExtra("typeName");
        boolean hasTeamPanel = getIntent().getBooleanExtra("hasTeamPanel", false);
        TypeRolesRequest request = new TypeRolesRequest(this, typeName, hasTeamPanel);
        APP.dataAccess().retrieve(request);
    }

    @Override
    protected boolean itemsArrayShouldAddItem(String item) {
        // Applied both to preselected values and to roles from the server, so this id can never be
        // chosen here.
        return !(item.equals("AnyRoleIndirect"));
    }

    @Override
    protected List<FormPickupValue> getOperatorTypes() {
        FormPickupValueList pickupValueList = new FormPickupValueList();
        // Operator codes: 2 = in, 3 = not in
        pickupValueList.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_IN), getResources().getString(R.string.FilterOperatorIn)));
        pickupValueList.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_IN), getResources().getString(R.string.FilterOperatorNonIn)));
        return pickupValueList;
    }

    @Override
    public void typeRolesRequestSuccess(TypeRolesRequest request, TypeRolesResponseData result)
    {
        // Filters out excluded role ids first while keeping the server's order; each remaining
        // role becomes a pickup value keyed by its id and labelled with its display name.
        List<RoleDescription> tmp = new ArrayList<>();

        for (RoleDescription description : result.items)
        {
            if (itemsArrayShouldAddItem(description.id))
                tmp.add(description);
        }

        items = new ArrayList<>();
        for (int i = 0; i < tmp.size(); i++)
        {
            items.add(new FormPickupValue(tmp.get(i).id, tmp.get(i).displayName, tmp.get(i).displayName));
        }
        fillItems();
    }

    @Override
    public void typeRolesRequestError(TypeRolesRequest request, ResponseError error)
    {
        Log.e("FilterRoleActivity", error.message);
        // Fall back to an empty list so the picker is still set up as for an empty response.
        items = new ArrayList<>();
        fillItems();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clearing empties the shared map in place and binds a fresh adapter, so every row redraws
        // unchecked.
        if (v.getId() == R.id.filterClearAllFields) {

            selectedItems.clear();
            filterPicklistAdapter = new FilterPicklistAdapter(this, items, selectedItems);
            listView.setAdapter(filterPicklistAdapter);
            filterPicklistAdapter.notifyDataSetChanged();
        }
    }

    private String itemDisplayValueKey() {
        return "displayName";
    }
}
