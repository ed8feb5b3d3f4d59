package com.solvaza.clarizen.presentationHandlers;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.formComponents.fields.tapFields.specialFields.FormDocumentsField;
import com.solvaza.clarizen.valueTypes.ListValue;

public class DocumentsHandler extends BaseListHandler<ListValue, FormDocumentsField> {

    @Override
    public void initializeFormField(FormDocumentsField formField, String title, GenericEntity genericEntity, boolean isMandatory){
        initializeFormBaseListField(formField, title, genericEntity, isMandatory);
    }

    /**
     * Always "Document", whatever type or field name is passed.
     */
    @Override
    public String getReferenceTypeForField(String typeName, String name) {
        return "Document";
    }
}
