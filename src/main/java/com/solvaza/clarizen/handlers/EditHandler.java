/*
 * Builds the add/edit form fragment used to edit an existing entity. The constructor stores the
 * view definition, the entity, the title and the field map, and getPreparedFragment copies them
 * onto a new AddEditFragment. Because prepare does nothing, the fragment can be requested straight
 * after construction.
 */
package com.solvaza.clarizen.handlers;

import android.app.Fragment;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.view.definitions.roots.ObjectPropertiesViewDefinition;
import com.solvaza.clarizen.fragments.form.AddEditFragment;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.interfaces.AddEditHandlerInterface;

import java.util.List;
import java.util.Map;

public class EditHandler implements AddEditHandlerInterface {
    /**
     * Handed unchanged to the fragment; this field is package-private, unlike the others.
     */
    Map<String,List<String>> availableFieldsAndRelations;
    private GenericEntity entity;
    private ObjectPropertiesViewDefinition definition;
    private String title;

    public EditHandler (ObjectPropertiesViewDefinition viewDefinition, GenericEntity entityToEdit, String controllerTitle, Map<String, List<String>> additionalFieldsAndRelations) {
        availableFieldsAndRelations = additionalFieldsAndRelations;
        entity = entityToEdit;
        definition = viewDefinition;
        title = controllerTitle;
    }

    @Override
    public void prepare(String type){};

    @Override
    public Fragment getPreparedFragment() {
        AddEditFragment frag = new AddEditFragment();
        // The type name comes from the entity's id, so the entity must already carry an id.
        String typeName = GenericEntityHelper.typeNameFromId(entity.id());
        frag.typeName = typeName;
        frag.viewDefinition = definition;
        frag.titleText = title;
        frag.originalEntity = entity;
        frag.availableFieldsAndRelations = availableFieldsAndRelations;
        return frag;
    }
}
