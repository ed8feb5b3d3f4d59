/*
 * Edits a numeric range filter with two input fields, "From" and "To", both pre-filled from the
 * "from" and "to" entries of the current filter value. Both fields run the numeric validator
 * passed in the intent, or a full int-range one if none is passed. On done, validate checks each
 * field and then that From is not above To. getFilterValueOnEditorDone then turns the entered text
 * back into default number format and returns a map holding only the bounds that were filled in.
 */
package com.solvaza.clarizen.filtering.editorsActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.metadata.enums.DisplayType;
import com.solvaza.clarizen.formComponents.fields.inputFields.FormInputField;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValueList;
import com.solvaza.clarizen.formComponents.validators.NumericValidator;
import com.solvaza.clarizen.valueConverters.NumberFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterNumberActivity extends FilterEditorViewActivity {

    private LinearLayout numberFilterFromValueLayout;
    private LinearLayout numberFilterToValueLayout;
    private FormInputField fromNumberField, toNumberField;
    private String fromValue, toValue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // filter must already be set once super.onCreate returns, because getValueFor reads
        // filter.value here.
        fromValue = getValueFor("from");
        toValue = getValueFor("to");


        fromNumberField = new FormInputField();
        fromNumberField.setView(findViewById(R.id.numberFilterFromValueField));
        // Removes any long-click listener from the field's main layout.
        fromNumberField.inputFieldMainLayout.setOnLongClickListener(null);
        fromNumberField.listener = this;
        // The validator comes from a Serializable "validator" extra when the intent carries one.
        // Otherwise it spans Integer.MIN_VALUE to Integer.MAX_VALUE.
        fromNumberField.validator = getIntent().getExtras() != null && getIntent().getExtras().containsKey("validator") ? (NumericValidator) getIntent().getExtras().getSerializable("validator") : new NumericValidator(Integer.MIN_VALUE, Integer.MAX_VALUE, null);
        fromNumberField.initialize("From", fromValue, false, 3);

        toNumberField = new FormInputField();
        toNumberField.setView(findViewById(R.id.numberFilterToValueField));
        toNumberField.inputFieldMainLayout.setOnLongClickListener(null);
        toNumberField.listener = this;
        toNumberField.validator = getIntent().getExtras() != null && getIntent().getExtras().containsKey("validator") ? (NumericValidator) getIntent().getExtras().getSerializable("validator") : new NumericValidator(Integer.MIN_VALUE, Integer.MAX_VALUE, null);
        toNumberField.initialize("To", toValue, false, 3);

        // Marks the value this editor produces as a range value for the server.
        filterValueServerType = "BCS.Presentation.View.RangeFilterValue,BCS.Presentation.GenericLogic";
    }


    @Override
    protected void initLayouts() {
        // These are the same views, by id, that the From and To FormInputFields were bound to in
        // onCreate. Hiding them therefore hides the input fields themselves.
        numberFilterFromValueLayout = (LinearLayout)findViewById(R.id.numberFilterFromValueField);
        numberFilterToValueLayout = (LinearLayout)findViewById(R.id.numberFilterToValueField);
    }

    /**
     * Reads one bound out of the stored filter map and formats it for the editor. For example, a
     * stored "from" of "12.5" is parsed as 12.5 and formatted by NumberFormatter. A missing map or
     * key gives "", which leaves the field empty.
     */
    private String getValueFor(String name)
    {
        Map<String, Object> value = (Map<String, Object>)filter.value;
        if (value != null)
        {
            String valueString = (String)value.get(name);
            if (valueString != null)
            {
                // The stored string is expected to be plain numeric text that Double.valueOf can
                // parse.
                double dblValue = Double.valueOf(valueString);
                valueString = NumberFormatter.format(dblValue, -1, DisplayType.Editor);
                return valueString;
            }
        }
        return "";
    }

	/******************
     * BaseActivity
     *******************/

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_number;
    }

	/********************
	 * FilterEditorViewActivity Overrides
	 ********************/

    @Override
    protected List<FormPickupValue> getOperatorTypes() {
        FormPickupValueList res = new FormPickupValueList();
        res.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_BETWEEN), getResources().getString(R.string.FilterOperatorBetween)));
        res.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_BETWEEN), getResources().getString(R.string.FilterOperatorNonBetween)));
        res.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_BLANK), getResources().getString(R.string.FilterOperatorBlank)));
        res.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_BLANK), getResources().getString(R.string.FilterOperatorNonBlank)));
        return res;
    }

    @Override
    protected void hideFieldsContainer() {
        // INVISIBLE keeps the fields' layout space, so the rest of the screen does not shift when
        // an operator hides them.
        this.numberFilterFromValueLayout.setVisibility(View.INVISIBLE);
        this.numberFilterToValueLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showFieldsContainer() {
        this.numberFilterFromValueLayout.setVisibility(View.VISIBLE);
        this.numberFilterToValueLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean validate() {
        // The range check runs only when both fields already pass their own validators.
        boolean isValid = fromNumberField.isValid && toNumberField.isValid;
        if (isValid)
        {
            String fromValue = fromNumberField.getInputValue();
            String toValue = toNumberField.getInputValue();
            // With either bound empty the filter is open-ended, so there is nothing to compare.
            if (!fromValue.isEmpty() && !toValue.isEmpty())
            {
                double from = Double.parseDouble(NumberFormatter.convertToDefaultFormat(fromValue));
                double to = Double.parseDouble(NumberFormatter.convertToDefaultFormat(toValue));
                // Equal bounds are accepted. From "5" and To "3" gives 5.0 <= 3.0, which is false,
                // so the error is shown on the To field.
                isValid = (from <= to);
                if (!isValid)
                    toNumberField.showError("must greater than From");
            }
        }
        return isValid;
    }

    @Override
    protected Object getFilterValueOnEditorDone() {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        // Each bound goes in only when its field has text, so a filter with only From set yields
        // just {"from": ...}.
        if (fromNumberField.getInputValue().length() >0 )
            parameterMap.put("from", NumberFormatter.convertToDefaultFormat(fromNumberField.getInputValue()));
        if (toNumberField.getInputValue().length() >0 )
            parameterMap.put("to", NumberFormatter.convertToDefaultFormat(toNumberField.getInputValue()));
        if (parameterMap.size() > 0)
            return parameterMap;
        // Both fields empty gives null rather than an empty map.
        return null;
    }

    /********************
     * View.OnClickListener Overrides
     ********************/

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.filterClearAllFields)
        {
            // The base class handles the click first. Only the clear-all button also empties both
            // inputs.
            this.fromNumberField.clearField();
            this.toNumberField.clearField();
        }
    }
}
