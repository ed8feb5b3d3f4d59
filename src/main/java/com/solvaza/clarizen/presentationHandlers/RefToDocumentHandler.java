/*
 * Handles single references to documents by passing the entity's field value, or the
 * getFormFieldValue placeholder, to the form field. The reference type is always "Document",
 * whatever field and class are asked about.
 */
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
	public void initializeFormField(FormRefToDocumentField refToDocumentField, String label, GenericEntity entity, boolean readOnly) 
	{
		Object refObj = getFormFieldValue(entity, refToDocumentField);
        refToDocumentField.initialize(label, refObj, readOnly);	
	}
	
	public String getReferenceTypeForField(String apiName, String definedIn)
	{
		return "Document";
	}
}
