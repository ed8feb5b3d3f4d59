/*
 * Edits a duration-range filter using two numeric inputs for the From and To amounts and a
 * unit-of-measure picker whose choices arrive as an intent extra. Stored values are decoded from
 * the filter's map into editor-formatted numbers. The unit is recovered from the stored From
 * string, or from To when From is absent, and it falls back to the caller's default row when
 * nothing is stored. On Done, validate checks that From does not exceed To, and
 * getFilterValueOnEditorDone encodes each non-empty amount together with the single selected unit.
 */
package com.solvaza.clarizen.filtering.editorsActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.metadata.enums.DisplayType;
import com.solvaza.clarizen.formComponents.fields.inputFields.FormInputField;
import com.solvaza.clarizen.formComponents.fields.tapFields.pickerFields.FormPickerField;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValueList;
import com.solvaza.clarizen.formComponents.validators.NumericValidator;
import com.solvaza.clarizen.valueConverters.DurationComponent;
import com.solvaza.clarizen.valueConverters.MoneyObject;
import com.solvaza.clarizen.valueConverters.NumberFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterDurationActivity extends FilterEditorViewActivity
{
    private LinearLayout durationFilterFromValueLayout;
    private LinearLayout durationFilterToValueLayout;
    private LinearLayout durationFilterUnitsOfMeasurePickerLayout;

    private FormInputField fromDurationField;
    private FormInputField toDurationField;
    private FormPickerField unitsOfMeasureField;

    /**
     * Unit picker row chosen at start-up; -1 means no row.
     */
    private int selectedUnitRow;

    private String fromValue;
    private String toValue;

    /**
     * FormPickupValue entries from the "unitsOfMeasure" extra. Their display text is used to find
     * the stored unit, and their value is the unit code sent back with each amount.
     */
    private List unitsOfMeasure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fromValue = getValueFor("from");
        toValue = getValueFor("to");

        fromDurationField = new FormInputField();
        fromDurationField.setView(this.findViewById(R.id.durationFilterFromValueField));
        fromDurationField.inputFieldMainLayout.setOnLongClickListener(null);
        fromDurationField.listener = this;
        fromDurationField.validator = new NumericValidator(Integer.MIN_VALUE, Integer.MAX_VALUE, null);
        fromDurationField.initialize("From", fromValue, false, 3);

        toDurationField = new FormInputField();
        toDurationField.setView(this.findViewById(R.id.durationFilterToValueField));
        toDurationField.inputFieldMainLayout.setOnLongClickListener(null);
        toDurationField.listener = this;
        toDurationField.validator = new NumericValidator(Integer.MIN_VALUE, Integer.MAX_VALUE, null);
        toDurationField.initialize("To", toValue, false, 3);

        unitsOfMeasureField = new FormPickerField();
        unitsOfMeasureField.setView(this.findViewById((R.id.durationFilterUnitsOfMeasureField)));
        unitsOfMeasureField.listener = this;
        fillUnitOfMeasureField();
        filterValueServerType = "BCS.Presentation.View.RangeFilterValue,BCS.Presentation.GenericLogic";
    }

    @Override
    protected void initLayouts() {
    // Each layout is the same view that the matching field is bound to in onCreate. This runs
    // inside super.onCreate, before those fields exist.
    durationFilterFromValueLayout = (LinearLayout) this.findViewById(R.id.durationFilterFromValueField);
        durationFilterToValueLayout = (LinearLayout) this.findViewById(R.id.durationFilterToValueField);
        durationFilterUnitsOfMeasurePickerLayout = (LinearLayout) this.findViewById(R.id.durationFilterUnitsOfMeasureField);
    }

    /**
     * Turns the stored server string for key into editor text: MoneyObject extracts the number
     * string, Double.valueOf parses it, and NumberFormatter formats it for DisplayType.Editor.
     * With no map or no entry it returns an empty string, which leaves the input empty.
     */
    private String getValueFor(String key)
    {
        Map mapValue = (Map) (filter.value);
        if (mapValue != null)
        {
            String dSvalue = (String) mapValue.get(key);
            if (dSvalue != null)
            {
                return NumberFormatter.format(Double.valueOf(MoneyObject.valueFromFilterServerString(dSvalue)).doubleValue(), -1, DisplayType.Editor);
            }
        }
        return "";
    }

    private void fillUnitOfMeasureField()
    {
        // Must be an ArrayList of FormPickupValue, since the loop and initialize calls below index
        // into it and cast its items.
        unitsOfMeasure = (ArrayList) (getIntent().getSerializableExtra("unitsOfMeasure"));

        String sUnitOfMeasure = null;

        Map mapValue = (Map) (filter.value);
        if (mapValue != null)
        {
            String dSvalue = (String)mapValue.get("from");
            // Both ends are saved with the same unit in getFilterValueOnEditorDone, so reading
            // From, or To when From is missing, is enough to recover it.
            sUnitOfMeasure = dSvalue == null ? (String) mapValue.get("to") : dSvalue;
        }

        selectedUnitRow = -1;

        // With a stored value, the first unit whose display text matches is selected. If none
        // matches, the row stays -1 and does not fall back to the default row.
        if (sUnitOfMeasure != null)
        {
            String displayField = DurationComponent.unitFullDisplayFromFilter(sUnitOfMeasure);

            for (int index = 0; index < unitsOfMeasure.size(); index++)
            {
                if (((FormPickupValue) (unitsOfMeasure.get(index))).displayValue.equals(displayField))
                {
                    selectedUnitRow = index;
                    break;
                }
            }
        }
        else
        {
            // Nothing is stored, so the caller's default row is used, or -1 if that extra is
            // absent.
            Intent intent = getIntent();
            selectedUnitRow = intent.getIntExtra("defaultUnitRow", -1);
        }

        // A row of -1 gives the picker an empty display value.
        if (selectedUnitRow >= 0)
            unitsOfMeasureField.initialize("Unit of Measure",
                ((FormPickupValue)unitsOfMeasure.get(selectedUnitRow)).displayValue, false, unitsOfMeasure, selectedUnitRow);
        else
        {
            unitsOfMeasureField.initialize("Unit of Measure",
                "", false, unitsOfMeasure, selectedUnitRow);
        }
    }

    @Override
    protected List<FormPickupValue> getOperatorTypes()
    {
        List<FormPickupValue> typesList = new FormPickupValueList();
        typesList.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_BETWEEN), getResources().getString(R.string.FilterOperatorBetween)));
        typesList.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_BETWEEN), getResources().getString(R.string.FilterOperatorNonBetween)));
        typesList.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_BLANK), getResources().getString(R.string.FilterOperatorBlank)));
        typesList.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_BLANK), getResources().getString(R.string.FilterOperatorNonBlank)));
        return typesList;
    }

    @Override
    protected void hideFieldsContainer()
    {
        durationFilterFromValueLayout.setVisibility(View.INVISIBLE);
        durationFilterToValueLayout.setVisibility(View.INVISIBLE);
        durationFilterUnitsOfMeasurePickerLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showFieldsContainer()
    {
        durationFilterFromValueLayout.setVisibility(View.VISIBLE);
        durationFilterToValueLayout.setVisibility(View.VISIBLE);
        durationFilterUnitsOfMeasurePickerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean validate()
    {
        // Both inputs must already be valid. If both then hold text, From must not exceed To after
        // conversion to the default number format. Equal values pass, for example 5 and 5, but
        // From 5 with To 3 fails and the error is shown on To.
        boolean valid = fromDurationField.isValid && toDurationField.isValid;
        if (valid)
        {
            String fromVal = fromDurationField.getInputValue();
            String toVal = toDurationField.getInputValue();
            if (!fromVal.isEmpty() && !toVal.isEmpty())
            {
                valid = Double.parseDouble(NumberFormatter.convertToDefaultFormat(fromVal)) <= Double.parseDouble(NumberFormatter.convertToDefaultFormat(toVal));
                if (!valid)
                {
                    toDurationField.showError("must be greater than From");
                }
            }
        }
        return valid;
    }

    @Override
    protected Object getFilterValueOnEditorDone()
    {
        Object value = new HashMap();
        // Reads the picker's current position rather than selectedUnitRow, so a unit the user
        // changed is the one used; -1 yields a null unit.
        int unitRow = unitsOfMeasureField.getSelectedPickerValuePosition();
        String unitOfMeasure = unitRow >= 0 ? ((FormPickupValue) unitsOfMeasure.get(unitRow)).value : null;
        // Each non-empty amount is encoded with the same unit. If both are empty the method
        // returns null, and the base editor resets the filter to its default operator.
        if (fromDurationField.getInputValue().length() > 0)
        {
            ((HashMap) value).put("from", DurationComponent.toFilterServerString(fromDurationField.getInputValue(), unitOfMeasure));
        }

        if (toDurationField.getInputValue().length() > 0)
        {
            ((HashMap)value).put("to", DurationComponent.toFilterServerString(toDurationField.getInputValue(), unitOfMeasure));
        }
        if (((HashMap)value).size() > 0)
        {
            return value;
        }
        return null;
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        if (view.getId() == R.id.filterClearAllFields)
        {
            // After the base handler resets the operator, both amounts are cleared and the unit
            // returns to the caller's default row (-1 if none).
            fromDurationField.clearField();
            toDurationField.clearField();
            Intent intent = getIntent();
            unitsOfMeasureField.setSelectedRow(intent.getIntExtra("defaultUnitRow", -1));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_duration;
    }
}
