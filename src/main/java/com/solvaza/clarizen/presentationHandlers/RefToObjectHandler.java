/*
 * Handles single object references by passing the entity's field value, or the "" or "?ERROR"
 * placeholder from getFormFieldValue, to the reference form field.
 */
package com.solvaza.clarizen.presentationHandlers;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.formComponents.fields.tapFields.selectionFields.FormRefToObjectField;

public class RefToObjectHandler extends BaseSingleRefHandler<GenericEntity, FormRefToObjectField> 
{
	public RefToObjectHandler()
	{
	}
	
	@Override
	public void initializeFormField(FormRefToObjectField refToObjectField, String label, GenericEntity entity, boolean readOnly) 
	{
		Object refObj = getFormFieldValue(entity, refToObjectField);
        refToObjectField.initialize(label, refObj, readOnly);	
	}
}
