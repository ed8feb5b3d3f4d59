/*
 * Links the first selected object to other records through a relation named by the listener, using
 * an AddRelatedHandler. It gets the object id from getObjectIds and the relation from
 * GetParamsForHandler. When the object's type has "WorkItem" as its superclass, it also passes the
 * cached display value. The form is then shown inside a view the listener supplies. When the
 * handler finishes, the result goes either to the listener's own AddRelatedHandlerDone method or
 * to a generic "<type label> Updated" finish message.
 */
package com.solvaza.clarizen.actionHandlers;

import android.view.View;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.handlers.AddRelatedHandler;
import com.solvaza.clarizen.helpers.GenericEntityHelper;

import java.util.List;

public class AddRelationActionHandler extends BaseActionHandler implements AddRelatedHandler.AddRelatedListener {
    private String objectId;
    private AddRelatedHandler addRelatedHandler;
    private String relation;

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> objectsPersonalData) {
        // Only the first selected id is used, so any further selected entities are ignored here.
        objectId = getObjectIds().get(0);
        relation = invokeMethodByNameWithParams(ActionHandlersMethods.GetParamsForHandler, this);
        addRelatedHandler = new AddRelatedHandler().initWithRelationAndResourceId(relation, objectId);
        addRelatedHandler.listener = this;
        // Asks the related handler to also fetch the records already assigned.
        addRelatedHandler.retrieveAssigned = true;
        // The superclass is looked up from the type name derived from the id.
        if (APP.metadata().getSuperClassForType(GenericEntityHelper.typeNameFromId(objectId)).equals("WorkItem")) {
            addRelatedHandler.objectDisplay = APP.referencedObjectsCache().cachedDisplayValueFor(objectId);
        }
        View view = invokeMethodByNameWithParams(ActionHandlersMethods.GetViewToShow, this);
        addRelatedHandler.showForm(view);
    }

    @Override
    public void addRelatedHandlerIsDone(AddRelatedHandler addRelatedHandler, boolean success) {
        // The listener's method is checked for with the same arguments it would be called with.
        // The handler and the success flag are forwarded rather than this instance.
        if (isListenerImplementMethod(ActionHandlersMethods.AddRelatedHandlerDone, addRelatedHandler, success)) {
            invokeMethodByNameWithParams(ActionHandlersMethods.AddRelatedHandlerDone, addRelatedHandler, success);
        } else {
            // For example, a type label "X" produces the message "X Updated".
            String typeLabel = APP.metadata().getTypeLabel(GenericEntityHelper.typeNameFromId(objectId));
            invokeMethodByNameWithParams(ActionHandlersMethods.DidFinishedExecuteAction, this, success, typeLabel + " Updated");
        }
    }

    @Override
    public void addRelatedHandlerDidCreateRelationSheet(View view) {
        invokeMethodByNameWithParams(ActionHandlersMethods.DidCreateActionSheetView, this, view);
    }

    @Override
    public void addRelatedHandlerIsReadyWithAddEditFragment(AddRelatedHandler addRelatedHandler) {

    }

    @Override
    public void addRelatedHandlerIsReadyWithEntitySelectionFragment(AddRelatedHandler addRelatedHandler) {

    }
}
