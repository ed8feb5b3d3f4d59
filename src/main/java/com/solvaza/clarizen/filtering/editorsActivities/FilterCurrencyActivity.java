/*
 * Edits a currency range filter with two numeric inputs for the From and To amounts and a picker
 * for the currency. The incoming value is a map with optional "from" and "to" server strings. Each
 * amount is decoded and formatted for editing, and the currency of "from" preselects the picker
 * row, or that of "to" when "from" is absent. The user's default currency applies when there is no
 * value map at all. On done, From must not exceed To when both are set, and each non-empty amount
 * is encoded with the chosen currency into its "from" or "to" entry.
 */
package com.solvaza.clarizen.filtering.editorsActivities;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.metadata.enums.DisplayType;
import com.solvaza.clarizen.formComponents.fields.inputFields.FormInputField;
import com.solvaza.clarizen.formComponents.fields.tapFields.pickerFields.FormPickerField;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValueList;
import com.solvaza.clarizen.formComponents.validators.NumericValidator;
import com.solvaza.clarizen.valueConverters.MoneyObject;
import com.solvaza.clarizen.valueConverters.NumberFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Currency filter editor.
 */
public class FilterCurrencyActivity extends FilterEditorViewActivity {

    private FormInputField fromCurrencyField;
    private FormInputField toCurrencyField;
    private FormPickerField unitsOfCurrencyField;
    private LinearLayout durationFilterFromValueLayout;
    private LinearLayout durationFilterToValueLayout;
    private LinearLayout durationFilterUnitsOfMeasurePickerLayout;
    /**
     * Currency rows for this field, filled by fillCurrencies before any row index is looked up.
     */
    ArrayList<FormPickupValue> currencies;
    /**
     * Row of the user's default currency. It stays 0 when no currency matches, and when several
     * match the last one wins because the loop does not stop early.
     */
    private int defaultCurrencyRow;
    /**
     * Row preselected from the incoming filter, or -1 when the filter's currency is not in the
     * list.
     */
    private int selectedCurrencyRow;
    private String fromValue;
    private String toValue;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_duration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fromValue = getValueFor("from");
        toValue = getValueFor("to");

        fromCurrencyField = new FormInputField();
        fromCurrencyField.setView(findViewById(R.id.durationFilterFromValueField));
        fromCurrencyField.inputFieldMainLayout.setOnLongClickListener(null);
        fromCurrencyField.listener = this;
        // The validator is given the full int range as bounds, and the phone input type brings up
        // a digit keypad.
        fromCurrencyField.validator = new NumericValidator(Integer.MIN_VALUE, Integer.MAX_VALUE, null);
        fromCurrencyField.initialize("From", fromValue, false, InputType.TYPE_CLASS_PHONE);

        toCurrencyField = new FormInputField();
        toCurrencyField.setView(findViewById(R.id.durationFilterToValueField));
        toCurrencyField.inputFieldMainLayout.setOnLongClickListener(null);
        toCurrencyField.listener = this;
        toCurrencyField.validator = new NumericValidator(Integer.MIN_VALUE, Integer.MAX_VALUE, null);
        toCurrencyField.initialize("To", toValue, false, InputType.TYPE_CLASS_PHONE);

        unitsOfCurrencyField = new FormPickerField();
        unitsOfCurrencyField.setView(findViewById(R.id.durationFilterUnitsOfMeasureField));
        unitsOfCurrencyField.listener = this;

        // Order matters: fillCurrencyField looks up rows in the list fillCurrencies builds, and
        // both must run before the picker is initialized from selectedCurrencyRow.
        fillCurrencies();
        fillCurrencyField();

        if(selectedCurrencyRow >= 0)
        {
            // A "defaultUnitRow" intent extra, when present, overrides the picker's position. The
            // label always comes from selectedCurrencyRow.
            unitsOfCurrencyField.initialize("Currency", currencies.get(selectedCurrencyRow).displayValue, false, currencies, getIntent().getIntExtra("defaultUnitRow", selectedCurrencyRow));
        }
        else
        {
            // No currency row was found, so the label is empty, though the position may still come
            // from the intent extra.
            unitsOfCurrencyField.initialize("Currency", "", false, currencies, getIntent().getIntExtra("defaultUnitRow", selectedCurrencyRow));
        }

        filterValueServerType = "BCS.Presentation.View.RangeFilterValue,BCS.Presentation.GenericLogic";
    }

    @Override
    protected void initLayouts() {
        durationFilterFromValueLayout = (LinearLayout) findViewById(R.id.durationFilterFromValueField);
        durationFilterToValueLayout = (LinearLayout) findViewById(R.id.durationFilterToValueField);
        durationFilterUnitsOfMeasurePickerLayout = (LinearLayout) findViewById(R.id.durationFilterUnitsOfMeasureField);
    }

    private String getValueFor(String key)
    {
        // A missing value map or a missing key both give an empty string, so that input starts
        // blank.
        Map map = (Map) filter.value;
        if(map != null) {
            String value = (String)map.get(key);
            if( value != null ) {
                // The server string is reduced to its amount, parsed as a double and formatted for
                // the editor, so the input shows the number without its currency.
                return NumberFormatter.format(Double.valueOf(MoneyObject.valueFromFilterServerString(value)), -1, DisplayType.Editor);
            }
        }

        return "";
    }

    private void fillCurrencies()
    {
        String fieldApiName = filter.fieldApiName;
        String classApiName = filter.classApiName;

        currencies = MoneyObject.getCurrencies(fieldApiName, classApiName, false);

        // find default currency row
        for(int i=0; i < currencies.size(); i++)
        {
            FormPickupValue value = currencies.get(i);
            // Matched against the currency code from the user settings.
            if(value.value.equals(APP.userSettings().defaultCurrency)) {
                defaultCurrencyRow = i;
            }
        }
    }

    private void fillCurrencyField()
    {
        Map map = (Map) filter.value;
        // Reset before the lookup, so an unknown currency leaves -1 rather than a row from an
        // earlier call.
        selectedCurrencyRow = -1;
        if(map != null)
        {
            // "from" is tried first, and "to" supplies the currency only when "from" is absent, so
            // a range with just an upper bound still restores its currency.
            String value_from = (String) map.get("from");
            if(value_from == null)
                value_from = (String) map.get("to");
            if(value_from != null) {
                String currency = MoneyObject.currencyFromFilterServerString(value_from);

                for(int i=0; i < currencies.size(); i++)
                {
                    FormPickupValue value = currencies.get(i);
                    if(value.value.equals(currency)) {
                        selectedCurrencyRow = i;
                        break;
                    }
                }
            }
        }
        else
        {
            // Only a missing value map falls back to the default row; a map whose currency is not
            // listed leaves -1.
            selectedCurrencyRow = defaultCurrencyRow;
        }
    }

    @Override
    protected List<FormPickupValue> getOperatorTypes() {
        FormPickupValueList operatorTypes = new FormPickupValueList();
        // Range operators plus the blank checks, each pairing an operator constant as a string
        // with its localized label.
        operatorTypes.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_BETWEEN), getResources().getString(R.string.FilterOperatorBetween) ));
        operatorTypes.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_BETWEEN), getResources().getString(R.string.FilterOperatorNonBetween) ));
        operatorTypes.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_BLANK), getResources().getString(R.string.FilterOperatorBlank) ));
        operatorTypes.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_BLANK), getResources().getString(R.string.FilterOperatorNonBlank) ));

        return operatorTypes;
    }

    @Override
    protected void hideFieldsContainer() {
        // All three rows hide together; INVISIBLE keeps their space so the layout does not shift.
        durationFilterFromValueLayout.setVisibility(View.INVISIBLE);
        durationFilterToValueLayout.setVisibility(View.INVISIBLE);
        durationFilterUnitsOfMeasurePickerLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showFieldsContainer() {
        durationFilterFromValueLayout.setVisibility(View.VISIBLE);
        durationFilterToValueLayout.setVisibility(View.VISIBLE);
        durationFilterUnitsOfMeasurePickerLayout.setVisibility(View.VISIBLE);
    }


    @Override
    protected boolean validate() {
        // Both inputs must first pass their own validators. The order check runs only when both
        // are non-empty, so an open range with one side empty is accepted.
        boolean isValid =  (fromCurrencyField.isValid && toCurrencyField.isValid);
        if(isValid) {
            String fromValue = fromCurrencyField.getInputValue();
            String toValue = toCurrencyField.getInputValue();
            if( !fromValue.isEmpty() && !toValue.isEmpty()) {
                // Both amounts are converted to the default number format before parsing, so they
                // compare by numeric value. For example, From "10" and To "5" gives 10 > 5, the
                // check fails and the error appears on the To field; equal amounts pass.
                double fromNum = Double.parseDouble(NumberFormatter.convertToDefaultFormat(fromValue));
                double toNum = Double.parseDouble(NumberFormatter.convertToDefaultFormat(toValue));
                isValid = (fromNum <= toNum);
                if (!isValid)
                    toCurrencyField.showError("must greater than From");
            }
        }

        return isValid;
    }

    @Override
    protected Object getFilterValueOnEditorDone() {
        Map resultMap = new HashMap<String, String>();
        // Falls back to the default currency row when the picker has no selected position.
        int currencyPosition = unitsOfCurrencyField.getSelectedPickerValuePosition();
        // For example, if the picker reports -1 and the default currency is row 2, both amounts
        // are tagged with row 2's currency value.
        FormPickupValue currency = currencies.get(currencyPosition >= 0 ? currencyPosition : defaultCurrencyRow);

        // Empty inputs add no entry, so the result can hold only "from", only "to" or both, all
        // encoded with the same currency.
        if(fromCurrencyField.getInputValue().length() > 0) {
            resultMap.put("from", MoneyObject.toFilterServerString(fromCurrencyField.getInputValue(), currency.value));
        }
        if(toCurrencyField.getInputValue().length() > 0) {
            resultMap.put("to", MoneyObject.toFilterServerString(toCurrencyField.getInputValue(), currency.value));
        }

        // Null rather than an empty map when both inputs are empty.
        return resultMap.size() > 0 ? resultMap : null;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()){
            case R.id.filterClearAllFields:
                // Clearing empties both amounts. The picker is rebuilt from selectedCurrencyRow or
                // the intent extra, neither of which this click changes.
                fromCurrencyField.initialize("From", "", false,InputType.TYPE_CLASS_PHONE);
                toCurrencyField.initialize("To", "", false,InputType.TYPE_CLASS_PHONE);
                // refill field values
                unitsOfCurrencyField.initialize("Currency", selectedCurrencyRow >= 0 ? currencies.get(selectedCurrencyRow).displayValue : "", false, currencies, getIntent().getIntExtra("defaultUnitRow", selectedCurrencyRow));
                break;
            default:
                break;
        }
    }
}
