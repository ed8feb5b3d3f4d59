/*
 * Adds a child record under one existing entity, taken either from setEntity or asked of the
 * listener, and reports the outcome to the listener. handleWithObjectPersonalData builds an
 * AddChildHandler for that entity's id and registers this object as its child, add-new and
 * optional listener. The add form that follows has its "Parent" field pre-filled with the stored
 * id and name, read-only. Both finish paths send DidFinishedExecuteAction with the text "Work Plan
 * Updated". The type-list and type-click methods need addChildHandler, so they work only after
 * handleWithObjectPersonalData has run with a non-empty entity list.
 */
package com.solvaza.clarizen.actionHandlers;

import android.app.Fragment;
import android.view.View;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.activities.AddEditActivity;
import com.solvaza.clarizen.addEdit.EntityDefaultData;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;
import com.solvaza.clarizen.fragments.form.AddEditFragment;
import com.solvaza.clarizen.handlers.AddChildHandler;
import com.solvaza.clarizen.handlers.AddNewHandler;
import com.solvaza.clarizen.handlers.AddRelatedHandler;
import com.solvaza.clarizen.interfaces.AddEditHandlerInterface;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.valueTypes.permissions.PermissionsValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddChildActionHandler extends BaseActionHandler implements AddChildHandler.AddChildHandlerListener, AddNewHandler.Listener, AddNewHandler.OptionalListener {

    private List<GenericEntity> entities = null;

    /**
     * A null entity is ignored and leaves any earlier list in place. Otherwise the entity becomes
     * a one-element list that handleWithObjectPersonalData uses instead of asking the listener.
     */
    public void setEntity(GenericEntity entity) {
        if (entity != null) {
            List<GenericEntity> list = new ArrayList<>();
            list.add(entity);
            this.entities = list;
        }
    }

    private AddChildHandler addChildHandler;
    /**
     * When set to false, the child handler is still built and wired, but showForm is not called on
     * it.
     */
    public boolean showForm = true;

    public List<String> getAddChildTypeNames() {
        return addChildHandler.getTypeNames();
    }

    public void handleOnTypeClick(String typeName) {
        addChildHandler.prepare(typeName);
    }

    private String objectId;
    private String objectDisplay;

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> objectsPersonalData) {
        // The listener is asked for entities only when setEntity has not supplied one.
        if (entities == null) {
            entities = invokeMethodByNameWithParams(ActionHandlersMethods.GetEntities, this);
        }

        // With no entities, nothing is set up and addChildHandler stays null.
        if (entities != null && !entities.isEmpty()) {
            GenericEntity entity = entities.get(0);
            objectId = entity.id();
            // The display text falls back to an empty string when the entity has no "Name" value.
            // It is later used as the name half of the default Parent reference.
            objectDisplay = entity.getValue("Name") != null ? entity.getValue("Name").toString() : "";
            addChildHandler = new AddChildHandler().initWithEntityId(objectId);
            addChildHandler.listener = this;
            addChildHandler.addChildListener = this;
            addChildHandler.optionalListener = this;
            if (showForm) {
                addChildHandler.showForm();
            }
        }
    }

    @Override
    public Class getActivityClassType() {
        return AddEditActivity.class;
    }

    @Override
    public AddEditHandlerInterface getAddNewHandler() {
        return addChildHandler;
    }

    @Override
    public Fragment getPreparedFragment() {
        return addChildHandler.getPreparedFragment();
    }

    @Override
    public View addChildHandlerGetViewToShow(AddChildHandler addChildHandler) {
        return invokeMethodByNameWithParams(ActionHandlersMethods.GetViewToShow, this);
    }

    @Override
    public void addChildHandlerIsDoneWithAddRelatedHandler(AddChildHandler addChildHandler, AddRelatedHandler addRelatedHandler, boolean success) {
        // Success comes from the add-related step, and the same fixed message is used whatever the
        // outcome.
        invokeMethodByNameWithParams(ActionHandlersMethods.DidFinishedExecuteAction, this, success, "Work Plan Updated");
    }

    @Override
    public void addChildHandlerDidCreateActionSheet(AddChildHandler addChildHandler, View sheet) {
        invokeMethodByNameWithParams(ActionHandlersMethods.DidCreateActionSheetView, this, sheet);
    }

    @Override
    public void addNewHandler_entitiesCreated(AddNewHandler addNewHandler, List<GenericEntity> entities) {
        // Success here means at least one entity was created. For example, 1 entity gives true and
        // an empty list gives false.
        invokeMethodByNameWithParams(ActionHandlersMethods.DidFinishedExecuteAction, this, entities.size() > 0, "Work Plan Updated");
    }

    @Override
    public List<EntityDefaultData> addNewHandler_specialObjectDefaults(AddNewHandler addNewHandler, AddEditFragment fragment) {
        // Builds a single default that sets the new record's "Parent" field on class "WorkItem" to
        // a reference map holding the stored objectId and objectDisplay. The field is marked Read,
        // so the form shows it but does not let the user change it.
        final EntityDefaultData data = new EntityDefaultData();
        data.fieldApiName = "Parent";
        data.classApiName = "WorkItem";
        Map<String, Object> defaultRef = new HashMap<>();
        defaultRef.put("id", objectId);
        defaultRef.put("Name", objectDisplay);
        data.value = defaultRef;
        data.permissions = PermissionsValue.FieldPermissions.Read;
        // The anonymous ArrayList subclass fills itself in its instance initializer, so the result
        // is a list holding just the one default.
        return new ArrayList<EntityDefaultData>() {
            {
                add(data);
            }
        };
    }

    @Override
    public void addNewHandlerDidCancel(AddNewHandler addNewHandler) {

    }

    @Override
    public void addNewHandlerIsReady(AddNewHandler addNewHandler) {
        invokeMethodByNameWithParams(ActionHandlersMethods.ReadyForExecute, this);
    }

    @Override
    public List<BaseRequest> addNewHandler_additionalRequests(AddNewHandler addNewHandler, GenericEntity addedObject) {
        // Returning null adds no extra requests after the new object is saved. The optional
        // callbacks below likewise add nothing.
        return null;
    }

    @Override
    public List<BaseRequest> addNewHandler_formSelectionField_additionalRequests(AddNewHandler addNewHandler, FormBaseField formSelectionField, GenericEntity addedObject) {
        return null;
    }

    @Override
    public void addNewHandler_requestCreated(AddNewHandler addNewHandler, BulkExecuteRequest bulkRequest) {

    }

    @Override
    public void addNewHandler_requestFailed(AddNewHandler addNewHandler, BulkExecuteRequest bulkRequest) {

    }

    @Override
    public List<EntityDefaultData> addNewHandler_formSelectionField_specialObjectDefaults(AddNewHandler addNewHandler, FormBaseField formSelectionField) {
        return null;
    }
}
