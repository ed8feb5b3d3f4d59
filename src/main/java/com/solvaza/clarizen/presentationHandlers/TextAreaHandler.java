/*
 * Handles multi-line text fields, which are read as String and edited in a FormTextareaField on
 * the tap-field layout, each taking a whole properties row. Filters use FilterTextActivity with a
 * length validator and the textual-contains operator, and show the filter value's "data" entry.
 */
package com.solvaza.clarizen.presentationHandlers;

import android.content.Context;
import android.content.Intent;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.metadata.describeMetadata.FieldDescription;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.filtering.editorsActivities.FilterTextActivity;
import com.solvaza.clarizen.formComponents.fields.tapFields.textarea.FormTextareaField;
import com.solvaza.clarizen.formComponents.validators.TextValidator;

import java.util.Map;

public class TextAreaHandler extends PresentationHandler<String, FormTextareaField> 
{
	public TextAreaHandler()
	{
	}
	
	public void initializeFormField(FormTextareaField formBaseField, String label, GenericEntity entity, boolean readOnly)
	{
		Object value = getFormFieldValue(entity, formBaseField);
		// getFormFieldValue gives "" or "?ERROR" when there is no usable value, so the area then
		// opens with that text.
		formBaseField.initialize(label, value.toString(), readOnly);
	}
	
	@Override
	public Object toServerValue(String v) 
	{
		return v;
	}
	
	@Override
	public Intent getFilterEditorActivity(Context context, final MobileFieldFilter mobileFieldFilter)
	{
		FieldDescription fieldDescription = APP.metadata().getField(mobileFieldFilter.fieldApiName, mobileFieldFilter.classApiName);
		Intent intent = new Intent(context, FilterTextActivity.class);
		// Filter text length is bounded by the field's metadata maxLength, when the metadata gives one.
		int maxLength = (fieldDescription != null && fieldDescription.maxLength != null) ? fieldDescription.maxLength.intValue() : 0;
		// The validator receives 0 when there is no description or no maxLength.
		intent.putExtra("validator", new TextValidator(maxLength));
		return intent;
	}
	
	@Override
	public String getFilterValueDisplay(com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter mobileFieldFilter, Context context)
	{
		// Here the filter value is a flat map whose "data" entry is the text itself, not the
		// "collection" list used by pickup-style filters.
		return (String)((Map<String, String>)mobileFieldFilter.value).get("data");
	}
	
	public int getFilterDefaultOperator()
	{
		return Constants.FILTER_OPERATOR_TEXTUAL_CONTAINS;
	}
	
	@Override
	public int layout_resource()
	{
		return R.layout.form_tap_field;
	}
	
    public boolean singleInProperitesRow()
    {
    	return true;
    }
}
