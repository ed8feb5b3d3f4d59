package com.solvaza.clarizen.presentationHandlers;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.formComponents.fields.tapFields.selectionFields.FormRefToObjectField;

public class RefToObjectHandler extends BaseSingleRefHandler<GenericEntity, FormRefToObjectField> 
{
	public RefToObjectHandler()
	{
	}
	
	@Override
	public void initializeFormField(FormRefToObjectField refToObjectField, String label, GenericEntity entity, boolean enabled) 
	{
		Object refObj = getFormFieldValue(entity, refToObjectField);
		// The cast has no effect; non-entity values such as "" or "?ERROR" from getFormFieldValue
		// reach the field unchanged.
		Object refValue = refObj instanceof GenericEntity ? (GenericEntity)refObj : refObj;
        refToObjectField.initialize(label, refValue, enabled);	
	}
}
