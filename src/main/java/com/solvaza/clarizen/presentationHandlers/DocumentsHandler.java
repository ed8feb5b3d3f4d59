/*
 * Handles document-list fields: form setup uses the shared base-list initialization, and the
 * reference type is fixed to "Document".
 */
package com.solvaza.clarizen.presentationHandlers;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.formComponents.fields.tapFields.specialFields.FormDocumentsField;
import com.solvaza.clarizen.valueTypes.ListValue;

public class DocumentsHandler extends BaseListHandler<ListValue, FormDocumentsField> {

    @Override
    public void initializeFormField(FormDocumentsField formField, String title, GenericEntity genericEntity, boolean readOnly){
        // No extra setup beyond the shared list field initialization.
        initializeFormBaseListField(formField, title, genericEntity, readOnly);
    }

    /**
     * Always "Document", whatever field or class name is passed.
     */
    @Override
    public String getReferenceTypeForField(String fieldApiName, String classApiName) {
        return "Document";
    }
}
