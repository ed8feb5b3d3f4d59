/*
 * A single-choice list of filter shortcuts, with the last row opening a custom editor. Shortcut
 * rows, operators and values come from a Listener that getHandler creates by reflection, using a
 * class name passed in the intent. Only getOperatorTypes assigns shortcutsHandler, so it must have
 * run before onCreate reads the shortcuts. The existing filter value picks the initial row. Taps
 * update selectedShortcutRow, and the done step derives both the value and its server type from
 * that row's type name. A result from the custom editor is passed straight back to the caller.
 */
package com.solvaza.clarizen.filtering.editorsActivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.filtering.adapters.FilterShortcutAdapter;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValueList;
import com.solvaza.clarizen.valueTypes.ShortcutValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterShortcutsActivity extends FilterEditorViewActivity {
    /**
     * Supplies everything shortcut-specific, so one activity can serve different field kinds by
     * swapping the handler class.
     */
    public interface Listener {
        ArrayList<ShortcutValue> getShortcuts(Context context);
        FormPickupValueList getOperatorTypes(Context context);
        Object getFilterValue(String type);
        String getFilterValueType(String type);
        String getShortcutFromFilterValue(Object filterValue);
        Intent createFilterEditorViewActivity(FilterShortcutsActivity activity);
    }
    /**
     * Index into shortcuts, or -1 for no selection. When a filter value exists but no type
     * matches, it keeps its previous value (0 on first use).
     */
    private int selectedShortcutRow;
    private ArrayList<ShortcutValue> shortcuts;
    private FilterShortcutAdapter filterShortcutAdapter;
    private ListView listView;
    private Listener shortcutsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shortcuts = shortcutsHandler.getShortcuts(this);
        initSelectedShortcutRow();
        // Computed once from the initial row; the overridden getFilterValueServerType recomputes
        // it from whatever row is current when called.
        filterValueServerType = getFilterValueServerType();

        fillItems();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_picklist;
    }

    @Override
    protected void initLayouts() {
        listView = (ListView)findViewById(R.id.filterListView);
    }

    private void fillItems() {
        List<FormPickupValue> items = convertFormPickupValueToShortcutValue();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        filterShortcutAdapter = new FilterShortcutAdapter(this, items, selectedShortcutRow);
        listView.setAdapter(filterShortcutAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                if (!view.isSelected()) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }

                filterShortcutAdapter.setSelectedRow(i);
                filterShortcutAdapter.notifyDataSetChanged();

                selectedShortcutRow = i;
                // The last row opens the custom filter editor
                if (i == items.size() - 1) {
                    Intent intent = shortcutsHandler.createFilterEditorViewActivity(FilterShortcutsActivity.this);
                    intent.putExtra("titleText", "Custom");
                    startActivityForResult(intent, i);
                }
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

    private List<FormPickupValue> convertFormPickupValueToShortcutValue() {
        List<FormPickupValue> result = new ArrayList<>();
        for (int i = 0; i < shortcuts.size(); i++) {
            result.add(new FormPickupValue(shortcuts.get(i).getDisplayValue(), shortcuts.get(i).getDisplayValue(), shortcuts.get(i).getDisplayValue()));
        }
        return result;
    }

    private void initSelectedShortcutRow() {
        // The type name is resolved in order: the handler's decoding, then a "shortcutType" key in
        // the value map, then "Custom". For example, {"shortcutType":"X"} that the handler doesn't
        // recognise selects the row whose type name is "X".
        Object filterValue = filter.value;
        if (filterValue != null) {
            String shortcutType = shortcutsHandler.getShortcutFromFilterValue(filterValue);
            if (shortcutType == null) {
                shortcutType = ((Map<String, String>)filterValue).get("shortcutType");
                if (shortcutType == null) {
                    shortcutType = "Custom";
                }
            }
            // The loop doesn't stop at the first hit, so with duplicate type names the last
            // matching row wins.
            for (int i = 0; i < shortcuts.size(); i++) {
                if (shortcuts.get(i).getTypeName().equals(shortcutType)) {
                    selectedShortcutRow = i;
                }
            }
        } else {
            selectedShortcutRow = -1;
        }
    }

    private String getShortcutType(int shortcutRow) {
        // For -1 it returns "", which matches no row type, so callers fall through to their
        // handler or default branches.
        if (shortcutRow > -1) {
            return shortcuts.get(shortcutRow).getTypeName();
        } else {
            return "";
        }
    }

    @Override
    protected List<FormPickupValue> getOperatorTypes() {
        String shortcutsHandlerClassName = getIntent().getStringExtra("shortcutsHandlerClassName");

        // getHandler returns null when the class can't be loaded or created.
        shortcutsHandler = getHandler(shortcutsHandlerClassName);
        return shortcutsHandler.getOperatorTypes(this);
    }

    @Override
    protected void updateFilter(int newOp) {
        super.updateFilter(newOp);
        // Stores the operator on the filter itself as well as whatever the superclass does with
        // it.
        filter.op = newOp;
    }

    @Override
    protected Object getFilterValueOnEditorDone() {
        // The outcome follows the row type: none selected gives null; "Custom" keeps the value
        // already on the filter, such as one set by the custom editor; any other type uses the
        // handler's map, or else {"shortcutType": type}.
        if (selectedShortcutRow == -1) {
            return null;
        }
        String shortcutType = getShortcutType(selectedShortcutRow);
        if (shortcutType.equals("Custom")) {
            return filter.value;
        }
        Map filterValue = (Map) shortcutsHandler.getFilterValue(shortcutType);
        if (filterValue != null) {
            return filterValue;
        }
        Map<String, String> value = new HashMap<>();
        value.put("shortcutType", shortcutType);
        return value;
    }

    @Override
    protected String getFilterValueServerType() {
        String shortcutType = getShortcutType(selectedShortcutRow);
        // Follows the same branches as getFilterValueOnEditorDone, so the server type always
        // matches the value form chosen there.
        if (shortcutType.equals("Custom")) {
            return filter.valueType;
        }
        String filterValueType = shortcutsHandler.getFilterValueType(shortcutType);
        if (filterValueType != null) {
            return filterValueType;
        }
        return "BCS.Presentation.View.ShortcutFilterValue,BCS.Presentation.GenericLogic";
    }

    // Instantiates a shortcuts handler from the handlers package by its simple class name
    public static Listener getHandler(String className) {
        Listener handler = null;

        // className must be a simple name inside the handlers package, and the class needs an
        // accessible no-argument constructor for newInstance to work.
        String fullClassName = "com.solvaza.clarizen.filtering.handlers." + className;
        try {
            Class myClass = Class.forName(fullClassName);
            handler = (Listener) myClass.newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            handler = null;
        }

        return handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful custom edit is forwarded, and this activity then closes. On cancel
        // nothing changes, and the custom row stays selected.
        if (resultCode == RESULT_OK) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("filter", data.getSerializableExtra("filter"));
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.filterClearAllFields) {
            selectedShortcutRow = -1;
            listView.clearChoices();
            // Nulling the filter value makes a later "Custom" row return null too, until the
            // custom editor sets a new value.
            filter.value = null;
            filterShortcutAdapter.setSelectedRow(-1);
            filterShortcutAdapter.notifyDataSetChanged();
        }
    }
}
