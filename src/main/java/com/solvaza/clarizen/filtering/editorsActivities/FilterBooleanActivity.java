/*
 * Edits a filter on a boolean field. The value picker offers two fixed rows, true and false, and
 * the operator list offers equals, not equal, blank and not blank. An existing value arrives as a
 * map whose "data" entry preselects a row, and picker callbacks keep selectedBooleanRow current.
 * When editing ends, the selected row becomes a new map with the same "data" key. Row -1 means no
 * value and yields a null filter value, and the clear-all button resets to it.
 */
package com.solvaza.clarizen.filtering.editorsActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;
import com.solvaza.clarizen.formComponents.fields.tapFields.pickerFields.FormPickerField;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValueList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Boolean filter editor.
 */
public class FilterBooleanActivity extends FilterEditorViewActivity {

    private LinearLayout booleanFilterValueLayout;
    private FormPickerField booleanField;
    private FormPickupValueList booleanValues;
    /**
     * Index into booleanValues: 0 for true, 1 for false, -1 for nothing selected.
     */
    private int selectedBooleanRow=-1;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_boolean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fillBooleanField();

        // Server type name kept for the simple value this editor produces.
        filterValueServerType = "BCS.Presentation.View.SimpleFilterValue,BCS.Presentation.GenericLogic";
    }

    @Override
    protected void initLayouts() {
        booleanFilterValueLayout = (LinearLayout) findViewById(R.id.booleanFilterValueField);
    }

    private void fillBooleanField() {

        // set boolean items

        booleanValues = new FormPickupValueList();
        // Row order matters: the parsing below maps "true" to row 0 and any other string to row 1.
        booleanValues.add(new FormPickupValue("true", getResources().getString(R.string.FilterValueTrue) ));
        booleanValues.add(new FormPickupValue("false", getResources().getString(R.string.FilterValueFalse) ));

        // set initial value

        if(filter != null && filter.value != null) {
            // The stored value is read as a map. A missing "data" entry leaves the row at -1, so
            // the picker opens empty.
            Map hash = (Map) filter.value;
            String boolValue = (String)hash.get("data");
            if(boolValue != null) {
                // The comparison is exact, so any other non-null string, "false" included,
                // preselects row 1.
                if (boolValue.equals("true"))
                    selectedBooleanRow = 0;
                else
                    selectedBooleanRow = 1;
            }
        }

        // init picker field

        booleanField = new FormPickerField();
        booleanField.setView(findViewById(R.id.booleanFilterValueField));
        // Long clicks on the picker are switched off, leaving taps to open it.
        booleanField.tapFieldMainLayout.setOnLongClickListener(null);
        booleanField.listener = this;
        // With no row selected, the picker gets an empty label and -1 as its position.
        booleanField.initialize("Value", selectedBooleanRow >= 0 ? booleanValues.get(selectedBooleanRow).displayValue : "", false, booleanValues, selectedBooleanRow);
    }

    @Override
    protected void hideFieldsContainer() {
        // INVISIBLE rather than GONE keeps the field's space, so the layout does not shift when it
        // is hidden.
        booleanFilterValueLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showFieldsContainer() {
        booleanFilterValueLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void pickerFieldDoneWithValue(FormBaseField field, Object value)
    {
        // Picks come from the value picker or the inherited operator picker, and picks from any
        // other field are ignored. For the value picker the row is found with indexOf, so a value
        // not in the list gives -1, the same as no value.
        if(field == booleanField)
        {
            // set selected boolean row
            selectedBooleanRow = booleanValues.indexOf((FormPickupValue) value);
        }
        else if(field == operatorField)
        {
            super.pickerFieldDoneWithValue(field, value);
        }
    }

    @Override
    protected List<FormPickupValue> getOperatorTypes() {
        // Each entry pairs an operator constant, stored as its decimal string, with its localized
        // label.
        FormPickupValueList operatorTypes = new FormPickupValueList();
        operatorTypes.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_EQUALS), getResources().getString(R.string.FilterOperatorEquals) ));
        operatorTypes.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_EQUAL), getResources().getString(R.string.FilterOperatorNonEqual) ));
        operatorTypes.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_BLANK), getResources().getString(R.string.FilterOperatorBlank) ));
        operatorTypes.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_BLANK), getResources().getString(R.string.FilterOperatorNonBlank) ));

        return operatorTypes;
    }

    @Override
    protected Object getFilterValueOnEditorDone() {
        Map resultMap = null;

        // Null when nothing is selected. Otherwise a one-entry map, for example row 1 gives "data"
        // mapped to "false".
        if(selectedBooleanRow > -1)
        {
            resultMap = new HashMap<String, String>();
            resultMap.put("data", booleanValues.get(selectedBooleanRow).value );
        }

        return resultMap;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()){
            case R.id.filterClearAllFields:
                // Drops the value only in this editor; the reinitialize below makes the picker
                // show no label and no position.
                selectedBooleanRow = -1;
                // refill field values
                booleanField.initialize("Value", selectedBooleanRow >= 0 ? booleanValues.get(selectedBooleanRow).displayValue : "", false, booleanValues, selectedBooleanRow);
                break;
            default:
                break;
        }
    }
}
