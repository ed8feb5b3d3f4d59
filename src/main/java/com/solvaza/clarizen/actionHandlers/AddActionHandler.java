/*
 * Creates a new record of a configured type through an AddNewHandler and relays its progress to
 * the listener held by the base class. The constructor takes the type name and an optional display
 * field from a parameter map. handleWithObjectPersonalData then builds and prepares the handler.
 * Its readiness and created entities are passed on by reflection as ReadyForExecute and
 * NewEntityCreated.
 */
package com.solvaza.clarizen.actionHandlers;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.activities.AddEditActivity;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.handlers.AddNewHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddActionHandler extends BaseActionHandler implements AddNewHandler.Listener {

    private String typeName;
    private String displayValue;
    private AddNewHandler addNewHandler;

    public AddActionHandler(Map<String, Object> params) {
        super();

        // Both keys are optional. A missing "displayValue", or one mapped to null, leaves
        // displayValue null, so no retrieve field is set later.
        if (params.containsKey("typeName")) {
            this.typeName = params.get("typeName").toString();
        }

        if (params.containsKey("displayValue")) {
            Object val = params.get("displayValue");
            if (val != null) {
                this.displayValue = val.toString();
            }
        }
    }

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> objectPersonalData) {
        addNewHandler = new AddNewHandler(this, typeName);
        // The handler is given this instance twice, once through the constructor and once as its
        // listener, so the callbacks below reach this class.
        addNewHandler.listener = this;
        if (displayValue != null) {
            List<String> arr = new ArrayList<>();
            arr.add(displayValue);
            // A one-element list, so only the display field is asked back for the new record.
            addNewHandler.fieldsForRetrieve = arr;
        }
        addNewHandler.prepare(typeName);
    }

    @Override
    public AddNewHandler getAddNewHandler() {
        return addNewHandler;
    }

    @Override
    public Class getActivityClassType() {
        return AddEditActivity.class;
    }

    @Override
    public void addNewHandlerIsReady(AddNewHandler addNewHandler) {
        invokeMethodByNameWithParams(ActionHandlersMethods.ReadyForExecute, this);
    }

    @Override
    public void addNewHandler_entitiesCreated(AddNewHandler addNewHandler, List<GenericEntity> entities) {
        // The listener gets only the first created entity, or null when the list is empty.
        invokeMethodByNameWithParams(ActionHandlersMethods.NewEntityCreated, this, entities.isEmpty() ? null : entities.get(0));
    }

    @Override
    public void addNewHandlerDidCancel(AddNewHandler addNewHandler) {

    }
}
