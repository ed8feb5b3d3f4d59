/*
 * A filter editor built around a single text input. initLayouts binds a FormInputField to the
 * layout. onCreate then fills it from the filter's "data" value and takes a validator from the
 * intent. validate reports the field's own validity. On done, non-empty text becomes {"data":
 * text}, and empty text gives null.
 */
package com.solvaza.clarizen.filtering.editorsActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.formComponents.fields.inputFields.FormInputField;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValueList;
import com.solvaza.clarizen.formComponents.validators.TextValidator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterTextActivity extends FilterEditorViewActivity {
    /**
     * Starts as the empty string so the field initializes blank when the filter has no value.
     */
    private String valueDisplay = "";
    private FormInputField field;
    private LinearLayout fieldLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillFormField();
        filterValueServerType = "BCS.Presentation.View.SimpleFilterValue,BCS.Presentation.GenericLogic";
    }

    @Override
    protected void initLayouts() {
        fieldLayout = (LinearLayout) findViewById(R.id.textFilterValueField);
        field = new FormInputField();
        field.setView(findViewById(R.id.textFilterValueField));
        // Removes the long-click handler on the field's main layout.
        field.inputFieldMainLayout.setOnLongClickListener(null);
    }

    private void fillFormField() {
        if (filter.value != null) {
            // Expects the stored value in the same {"data": text} shape this editor produces on
            // done.
            valueDisplay = ((Map<String, String>)filter.value).get("data");
        }
        // The activity is set as the field's listener before initialize runs.
        field.listener = this;
        // The validator is read from the "validator" extra and cast to TextValidator.
        field.validator = (TextValidator)getIntent().getSerializableExtra("validator");
        field.initialize("Text", valueDisplay, false, 1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_text;
    }

    @Override
    protected List<FormPickupValue> getOperatorTypes() {
        FormPickupValueList pickupValueList = new FormPickupValueList();
        // Operator codes: 10 = contains, 13 = not contains, 100 = blank, 200 = not blank
        pickupValueList.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_TEXTUAL_CONTAINS), getResources().getString(R.string.FilterOperatorTextualContains)));
        pickupValueList.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_TEXTUAL_NON_CONTAINS), getResources().getString(R.string.FilterOperatorTextualNonContains)));
        pickupValueList.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_BLANK), getResources().getString(R.string.FilterOperatorBlank)));
        pickupValueList.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_BLANK), getResources().getString(R.string.FilterOperatorNonBlank)));
        return pickupValueList;
    }

    @Override
    protected void hideFieldsContainer() {
        fieldLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showFieldsContainer() {
        fieldLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean validate() {
        return field.isValid;
    }

    @Override
    protected Object getFilterValueOnEditorDone() {
        Map<String, String> resultValue = null;
        // For example, input "abc" gives {"data":"abc"}, while "" gives null, which leaves the
        // filter without a text value.
        if (field.getInputValue().length() > 0) {
            resultValue = new HashMap<>();
            resultValue.put("data", field.getInputValue());
        }
        return resultValue;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.filterClearAllFields) {
            // Clearing reinitializes the field with empty text and the same settings used in
            // fillFormField.
            field.initialize("Text", "", false, 1);
        }
    }
}
