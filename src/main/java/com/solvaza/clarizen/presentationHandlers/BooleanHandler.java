/*
 * Presents boolean values as a Yes/No picker in forms, as the field label in lists, and through a
 * true/false filter editor. initializeFormField fills the picker from getTempList, whose rows are
 * "true"/"Yes" followed by "false"/"No". convertEditorValue maps the chosen row back to a
 * BooleanValue by comparing its value with "true". A BooleanValue is sent to the server as the
 * string "true" or "false", and filters default to the equals operator.
 */
package com.solvaza.clarizen.presentationHandlers;

import android.content.Context;
import android.content.Intent;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.filtering.editorsActivities.FilterBooleanActivity;
import com.solvaza.clarizen.formComponents.fields.tapFields.pickerFields.FormPickerField;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.valueTypes.BooleanValue;
import com.solvaza.clarizen.valueTypes.PickupValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BooleanHandler extends PresentationHandler<BooleanValue, FormPickerField>
{
	@Override
	protected String getListValueDisplayInt(BooleanValue value, MobileHeader columnDefinition, GenericEntity fullEntity)
	{
		// A true value is shown as the field label
		return value.getValue() ? APP.metadata().getField(columnDefinition.fieldApiName, columnDefinition.classApiName).label : "";
	}
	
	@Override
	public String getPropertiesValueDisplay(MobileHeader in_hdr, GenericEntity in_entity)
	{
		// The value is read as the handler's m_type, and getBooleanDisplay gives "" when it is
		// missing.
		BooleanValue value = (BooleanValue) in_entity.valueAs(m_type, in_hdr.fieldApiName);
		return getBooleanDisplay(value);
	}
	
	@Override
	public void initializeFormField(FormPickerField formField, final String fieldTitle, final GenericEntity fullEntity, boolean readOnly)
	{
        Object value = getFormFieldValue(fullEntity, formField);
        // The picker starts on row 1 ("No") for a false value and on row 0 ("Yes") otherwise; the
        // text shown is "Yes", "No" or "" for no value.
        formField.initialize(fieldTitle, getBooleanDisplay(value), readOnly, getTempList(),
                (value instanceof BooleanValue && !((BooleanValue) value).getValue()) ? 1 : 0);
	}
    
    /**
     * A null value shows as ""; any other value must be a BooleanValue, or the cast throws.
     */
    protected String getBooleanDisplay(Object value) {
    	String result = "";
    	if (value != null && value != "") {
    		BooleanValue boolValue = (BooleanValue) value;
    		result = boolValue.getValue() ? "Yes" : "No";
    	}
        return result;
    }
    
	/**
	 * Row order matters: initializeFormField selects row 1 for a false value, so "No" must stay
	 * second.
	 */
	private List<FormPickupValue> getTempList()
	{
		List<FormPickupValue> retVal = new ArrayList<FormPickupValue>();
		FormPickupValue trueVal = new FormPickupValue("true", "Yes");
		FormPickupValue falseVal = new FormPickupValue("false", "No");
		retVal.add(trueVal); retVal.add(falseVal);
		
		return retVal;
	}
	
	private int getSelectedCurrencyRow(PickupValue currency, List<FormPickupValue> currencies) 
	{
        for (int i = 0; i < currencies.size(); i++) {
            FormPickupValue curr = currencies.get(i);
            if (curr.value.equals(currency.getValue()))
            {
                return i;
            }
        }
        return 0;
    }
	
	@SuppressWarnings("unchecked")
	@Override
	public String getFilterValueDisplay(MobileFieldFilter in_filter, Context in_context)
	{
		String retVal = "";
		// Only the exact string "true" in the filter's "data" entry shows the true label; any
		// other string shows the false label. The entry must not be null.
		if (((String)((Map<String, Object>) in_filter.value).get("data")).equals("true"))
		{
			retVal = in_context.getResources().getString(R.string.FilterValueTrue);
		}
		else
		{
			retVal = in_context.getResources().getString(R.string.FilterValueFalse);
		}
		return retVal;
	}

	@Override
	public Intent getFilterEditorActivity(Context in_context,
			MobileFieldFilter in_filter) {
		return new Intent(in_context, FilterBooleanActivity.class);
	}
	
	@Override
	public Object convertEditorValue(Object editorValue)
	{
		FormPickupValue val = (FormPickupValue) editorValue;
		// Any picked value other than "true", including "false", gives BooleanValue(false); no
		// selection gives null.
		return (val != null ? new BooleanValue("true".equals(val.value)) : null);
	}
	
	@Override
    public Object toServerValue(BooleanValue value) {
        return (value != null ? (value.getValue() ? "true" : "false") : false);
    }
	
	@Override
	public int getFilterDefaultOperator() {
		return Constants.FILTER_OPERATOR_EQUALS;
	}
    
    @Override
    public int layout_resource()
    {
    	return R.layout.form_tap_field;
    }
}
