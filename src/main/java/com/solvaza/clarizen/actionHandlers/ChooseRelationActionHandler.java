/*
 * Lets the user pick a writable relation of the first selected object and then add related items
 * through it. handleWithObjectPersonalData records the object id and, for WorkItem-derived types,
 * a display name. It then prepares a RelationSelectionFragment and tells the listener it is ready.
 * Once a relation is chosen, an AddRelatedHandler shows its form in the given sheet. On
 * completion, the listener's own handler is called if it has one; otherwise a finished action is
 * reported.
 */
package com.solvaza.clarizen.actionHandlers;

import android.app.Fragment;
import android.view.View;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.activities.ActionsOverlayViewActivity;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.view.definitions.EntityWritableRelation;
import com.solvaza.clarizen.fragments.prefetchedItems.RelationSelectionFragment;
import com.solvaza.clarizen.handlers.AddRelatedHandler;
import com.solvaza.clarizen.helpers.GenericEntityHelper;

import java.util.List;

public class ChooseRelationActionHandler extends BaseActionHandler implements RelationSelectionFragment.RelationSelectionListener, AddRelatedHandler.AddRelatedListener {

    private AddRelatedHandler addRelatedHandler;
    /**
     * Id of the first selected object, shared by the fragment, the AddRelatedHandler and the
     * completion label.
     */
    private String objectId;
    /**
     * Set only for types whose superclass is WorkItem; stays null for other types.
     */
    private String objectDisplay;
    private RelationSelectionFragment relationSelectionFragment;

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> responseData) {
        List<String> objectsID = getObjectIds();
        // With no selected ids, objectId keeps its previous value.
        if (!objectsID.isEmpty()) {
            objectId = objectsID.get(0);
        }

        String objectType = APP.metadata().getSuperClassForType(GenericEntityHelper.typeNameFromId(objectId));
        if (objectType.equals("WorkItem")) {
            List<GenericEntity> entities = (List<GenericEntity>) invokeMethodByNameWithParams("actionHandlerGetEntities", this);
            // Uses the first entity's Name when present; otherwise falls back to the cached
            // display value for the object id.
            Object name = entities.get(0).getValue("Name");
            objectDisplay = name != null ? name.toString() : null;
            if (objectDisplay == null) {
                objectDisplay = APP.referencedObjectsCache().cachedDisplayValueFor(objectId);
            }
        }
        relationSelectionFragment = new RelationSelectionFragment();
        relationSelectionFragment.listener = this;
        relationSelectionFragment.entityId = objectId;
        // viewId comes from the base handler.
        relationSelectionFragment.viewId = viewId;

        // Readiness is signalled only after the fragment exists, because getPreparedFragment
        // returns it.
        invokeMethodByNameWithParams("actionHandlerReadyForExecute", this);
    }

    @Override
    public Class getActivityClassType() {
        return ActionsOverlayViewActivity.class;
    }

    @Override
    public Fragment getPreparedFragment() {
        return this.relationSelectionFragment;
    }

    @Override
    public void relationSelectionDoneWithValue(EntityWritableRelation value, View sheet) {
        // The relation is identified by its name, and the object id is passed as the resource id.
        addRelatedHandler = (new AddRelatedHandler()).initWithRelationAndResourceId(value.name, objectId);
        addRelatedHandler.listener = this;
        addRelatedHandler.retrieveAssigned = true;
        addRelatedHandler.objectDisplay = objectDisplay;
        addRelatedHandler.showForm(sheet);
    }

    @Override
    public void addRelatedHandlerDidCreateRelationSheet(View sheet) {
        invokeMethodByNameWithParams("actionHandlerDidCreateActionSheetView", this, sheet);
    }

    @Override
    public void addRelatedHandlerIsDone(AddRelatedHandler handler, boolean success) {
        // The listener's own method, when present, receives the AddRelatedHandler and the success
        // flag. Otherwise the flag is passed on unchanged, so a failure is reported through the
        // same "<type label> Updated" call.
        if (isListenerImplementMethod("actionHandlerAddRelatedHandlerDone", handler, success)) {
            invokeMethodByNameWithParams("actionHandlerAddRelatedHandlerDone", handler,success);
        } else {
        String typeLabel = APP.metadata().getTypeLabel(GenericEntityHelper.typeNameFromId(objectId));
        invokeMethodByNameWithParams("actionHandlerDidFinishedExecuteAction", this, success, typeLabel + " Updated");
        }
    }

    @Override
    public void addRelatedHandlerIsReadyWithEntitySelectionFragment(AddRelatedHandler handler) {

    }

    @Override
    public void addRelatedHandlerIsReadyWithAddEditFragment(AddRelatedHandler handler) {

    }

    @Override
    public String getTitleToUpdate() {
        // Title shown while the relation screens are open.
        return "Add Related";
    }

}
