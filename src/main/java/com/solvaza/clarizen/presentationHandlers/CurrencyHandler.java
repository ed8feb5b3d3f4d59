/*
 * Presents money values as an amount input paired with a currency picker. initializeFormField
 * formats the amount for editing and loads the field's currency choices into the currencies field.
 * It then picks the row of the value's currency, or of the user's default currency when there is
 * no value, and appends that currency from the "CurrencyType"/"Organization" list if the field's
 * list lacks it. convertEditorValue rebuilds a CurrencyValue from the typed text and the picked
 * currency. Lists show the formatted amount followed by the currency code, filter displays render
 * a from/to range, and filters default to the between operator.
 */
package com.solvaza.clarizen.presentationHandlers;

import android.content.Context;
import android.content.Intent;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.metadata.describeMetadata.FieldDescription;
import com.solvaza.clarizen.data.metadata.enums.DisplayType;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.filtering.editorsActivities.FilterCurrencyActivity;
import com.solvaza.clarizen.formComponents.fields.inputFields.FormInputPickerField;
import com.solvaza.clarizen.formComponents.formValues.FormInputPickerValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.formComponents.validators.NumericValidator;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.valueConverters.MoneyObject;
import com.solvaza.clarizen.valueConverters.NumberFormatter;
import com.solvaza.clarizen.valueTypes.CurrencyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CurrencyHandler extends PresentationHandler<CurrencyValue, FormInputPickerField>{
	/**
	 * Holds the currency choices of the field last initialized. initializeFormField sets it before
	 * getSelectedCurrencyRow reads it and may append to it, so the two must run in that order.
	 */
	ArrayList<FormPickupValue> currencies;
	
	@Override
	protected String getListValueDisplayInt(CurrencyValue value, MobileHeader columnDefinition, GenericEntity fullEntity) 
	{
		// Decimal places come from the field's metadata, and the currency code is appended after a
		// single space.
		int decimalPlaces = APP.metadata().getField(columnDefinition.fieldApiName, columnDefinition.classApiName).decimalPlaces;
		return NumberFormatter.format(value.getValue(), decimalPlaces, DisplayType.CurrencyView) + " " + value.getCurrency();
	}

	@Override
	public void initializeFormField(FormInputPickerField formField, final String fieldTitle, final GenericEntity fullEntity, boolean readOnly) {
		Object curencyObject = getFormFieldValue(fullEntity, formField);
        String value;
        HashMap additionalData = (HashMap)formField.additionalData;
        // An error value shows "?ERROR". A missing or non-currency value shows an empty amount,
        // and so does a currency value whose amount is null.
        if (GenericEntityHelper.valueIsError(curencyObject))
        {
        	value =  "?ERROR";
        }
        else if (curencyObject == null || !(curencyObject instanceof CurrencyValue))
        {
            value = "";
        }
        else
        {
        	// additionalData must hold "apiName" and "definedIn"; the same pair selects both the
        	// field's metadata and its currency list.
        	FieldDescription fieldDescription = APP.metadata().getField((String)additionalData.get("apiName"), (String)additionalData.get("definedIn"));
        	CurrencyValue curencyValue = ((CurrencyValue)curencyObject);
        	 value = (curencyValue.getValue() != null ? NumberFormatter.format(curencyValue.getValue(), fieldDescription.decimalPlaces, DisplayType.Editor) : "");
        }
		
		currencies = MoneyObject.getCurrencies((String)additionalData.get("apiName"), (String)additionalData.get("definedIn"), true);
		// Typed input is checked numerically between Integer.MIN_VALUE and Integer.MAX_VALUE.
		formField.validator = new NumericValidator(Integer.MIN_VALUE, Integer.MAX_VALUE, null);
		// Arguments are evaluated left to right, so getSelectedCurrencyRow runs, and may append a
		// currency, before currencies.size() <= 1 is evaluated. A field with one currency plus an
		// appended missing one gives size 2 and false.
		formField.initialize(fieldTitle, value, "Currency", getSelectedCurrencyRow((curencyObject instanceof CurrencyValue ? (CurrencyValue)curencyObject : null)), readOnly, (currencies.size() <= 1), currencies);
	}
	
	@Override
	public Object convertEditorValue(Object editorValue) {
    	FormInputPickerValue val = (FormInputPickerValue) editorValue;
    	if (val != null && val.inputValue != null && val.pickupValue != null)
    	{
    		// Empty text gives a null amount. Otherwise the text is normalized by
    		// NumberFormatter.convertToDefaultFormat before parsing, and text that still cannot be
    		// parsed throws NumberFormatException. Input lacking text or a picked currency falls
    		// back to the superclass conversion.
    		Double value = val.inputValue.length() > 0 ? Double.valueOf(NumberFormatter.convertToDefaultFormat(val.inputValue)).doubleValue() : null;
    		return new CurrencyValue(value, val.pickupValue.value);
    	}
    	return super.convertEditorValue(editorValue);
    }
	
	/**
	 * Returns -1 when the currency is found neither in the field's list nor in the
	 * "CurrencyType"/"Organization" list. For example, a currency missing from a two-item field
	 * list but present in the full list is appended as the third item, and row 2 is returned.
	 */
	private int getSelectedCurrencyRow(CurrencyValue currencyValue) {
		String currency;
		int selectedRow = -1;
		if(currencyValue != null) {
			currency = currencyValue.getCurrency();
	    } else {
	        currency = APP.userSettings().defaultCurrency;
	    }
	    selectedRow = getSelectedRowForCurrency(currency, currencies);
	    if(selectedRow == -1)
	    {
	    	//add missing currency
			ArrayList<FormPickupValue> allCurrencies = MoneyObject.getCurrencies("CurrencyType", "Organization", true);
			FormPickupValue addedCurr = null;
			for(int i = 0 ; i < allCurrencies.size() ; i ++)
			{
				if(allCurrencies.get(i).value.equals(currency))
				{
					addedCurr = allCurrencies.get(i);
					break;
				}
			}
			if(addedCurr != null)
			{
				currencies.add(addedCurr);
				selectedRow = getSelectedRowForCurrency(currency, currencies);	
			}
	    }
	    
	    return selectedRow;
	}
	
	/**
	 * Linear search for the first item whose value equals currency; returns -1 when none matches.
	 */
	private int getSelectedRowForCurrency(String currency, ArrayList<FormPickupValue> currencyArray)
	{
		int retVal = -1;
		for (int i = 0; i < currencyArray.size(); i++) {
            FormPickupValue curr = currencyArray.get(i);
            if (curr.value.equals(currency))
            {
                retVal = i;
                break;
            }
        }
		return retVal;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public String getFilterValueDisplay(MobileFieldFilter in_filter, Context in_context)
	{
		// Each bound is a server string holding both an amount and a currency, which MoneyObject
		// splits apart. The currency is taken from the from bound when it is present, and
		// otherwise from the to bound.
		String fromValue = (String)(((Map<String, Object>) in_filter.value).get("from"));
		String toValue = (String)(((Map<String, Object>) in_filter.value).get("to"));
		String from = null;
		String to = null;
		String currency = null;
		if (fromValue != null)
		{
			from = NumberFormatter.format(Double.valueOf(MoneyObject.valueFromFilterServerString(fromValue)).doubleValue(), -1, DisplayType.CurrencyView);
			currency = MoneyObject.currencyFromFilterServerString(fromValue);
		}
		if (toValue != null)
		{
			to = NumberFormatter.format(Double.valueOf(MoneyObject.valueFromFilterServerString(toValue)).doubleValue(), -1, DisplayType.CurrencyView);
			if (currency == null)
			{
				currency = MoneyObject.currencyFromFilterServerString(toValue);
			}
		}
		
		String retVal = "";
		// Both bounds give "from - to CUR", a single bound gives "From from CUR" or "To to CUR",
		// and no bounds give "".
		if (from != null && to != null)
		{
			retVal = from + " - " + to + " " + currency;
		}
		else if (from != null)
		{
			retVal = "From " + from + " " + currency;
		}
		else if (to != null)
		{
			retVal = "To " + to + " " + currency;
		}
		return retVal;
	}
	
	@Override
	public Intent getFilterEditorActivity(Context in_context, MobileFieldFilter in_filter)
	{
		return new Intent(in_context, FilterCurrencyActivity.class);
	}

	@Override
	public int getFilterDefaultOperator() {
		return Constants.FILTER_OPERATOR_BETWEEN;
	}
	
	@Override
    public int layout_resource()
    {
		return R.layout.form_input_picker_field;
	}
}
