package com.solvaza.clarizen.presentationHandlers;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.formComponents.fields.tapFields.specialFields.FormRefToDocumentField;

public class RefToDocumentHandler extends BaseSingleRefHandler<GenericEntity, FormRefToDocumentField> 
{
	public RefToDocumentHandler()
	{
		super();
	}

	@Override
	public void initializeFormField(FormRefToDocumentField refToDocumentField, String label, GenericEntity entity, boolean enabled) 
	{
		Object refObj = getFormFieldValue(entity, refToDocumentField);
		// The cast has no effect; non-entity values such as "" or "?ERROR" reach the field
		// unchanged.
		Object refValue = refObj instanceof GenericEntity ? (GenericEntity)refObj : refObj;
        refToDocumentField.initialize(label, refValue, enabled);	
	}
	
	/**
	 * Always "Document", whatever the metadata references.
	 */
	public String getReferenceTypeForField(String apiName, String definedIn)
	{
		return "Document";
	}
}
