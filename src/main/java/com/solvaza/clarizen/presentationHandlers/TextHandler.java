/*
 * Handles single-line text fields, which are read as String and edited in a FormInputField on the
 * input-field layout. Form setup and the filter editor both limit length with a TextValidator
 * built from the field's metadata maxLength, or 0 when there is none. A field named Email gets the
 * email input variation. Filters show the filter value's "data" entry and default to
 * textual-contains.
 */
package com.solvaza.clarizen.presentationHandlers;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.metadata.describeMetadata.FieldDescription;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.filtering.editorsActivities.FilterTextActivity;
import com.solvaza.clarizen.formComponents.fields.inputFields.FormInputField;
import com.solvaza.clarizen.formComponents.validators.TextValidator;

import java.util.HashMap;
import java.util.Map;

public class TextHandler extends PresentationHandler<String, FormInputField>
{
	
	public TextHandler()
	{
	}


	public void initializeFormField(FormInputField formBaseField, String label, GenericEntity entity, boolean readOnly)
	{
		// "" and "?ERROR" from getFormFieldValue are Strings and are shown as they are, while any
		// non-String value leaves the box empty.
		Object value = getFormFieldValue(entity, formBaseField);
		// additionalData must be a HashMap holding "apiName" and "definedIn", which select the
		// metadata used for the validator and the Email check.
		HashMap<String, String> additionalData = (HashMap<String, String>) formBaseField.additionalData;

		FieldDescription fieldDescription = APP.metadata().getField(additionalData.get("apiName"), additionalData.get("definedIn"));

		// One metadata lookup drives both settings: a missing description gives a 0-length
		// validator and plain text input, and an Email field adds
		// TYPE_TEXT_VARIATION_EMAIL_ADDRESS to TYPE_CLASS_TEXT.
		formBaseField.validator = new TextValidator(fieldDescription != null && fieldDescription.maxLength != null ? fieldDescription.maxLength : 0);


		// The case of the email is special
	    if(fieldDescription != null && fieldDescription.name.equals("Email"))
	        formBaseField.initialize(label, value instanceof String ? value.toString() : "", readOnly, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
	    else
			formBaseField.initialize(label, value instanceof String ? value.toString() : "", readOnly, InputType.TYPE_CLASS_TEXT);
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
		intent.putExtra("validator", new TextValidator(fieldDescription != null && fieldDescription.maxLength != null ? fieldDescription.maxLength.intValue() : 0));
		return intent;
	}
	
	@Override
	public String getFilterValueDisplay(com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter mobileFieldFilter, Context context)
	{
		return (String)((Map<String, String>)mobileFieldFilter.value).get("data");
	}
	
	public int getFilterDefaultOperator()
	{
		return Constants.FILTER_OPERATOR_TEXTUAL_CONTAINS;
	}

	
	@Override
	public int layout_resource()
	{
		return R.layout.form_input_field;
	}
}
