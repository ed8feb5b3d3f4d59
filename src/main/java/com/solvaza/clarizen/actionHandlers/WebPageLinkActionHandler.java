/*
 * Lets the user add a Document stored as a URL to a given type. The constructor keeps the type
 * name, and handleWithObjectPersonalData builds and prepares an AddPhotoHandler for it. When that
 * handler is ready, the host is told to proceed and can read it through getAddNewHandler and
 * getActivityClassType. Once entities are created, the first one is reported back to the host.
 */
package com.solvaza.clarizen.actionHandlers;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.activities.AddEditActivity;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.metadata.enums.StorageType;
import com.solvaza.clarizen.handlers.AddNewHandler;
import com.solvaza.clarizen.handlers.AddPhotoHandler;

import java.util.List;
import java.util.Map;

public class WebPageLinkActionHandler extends BaseActionHandler implements AddNewHandler.Listener{


    private String displayField = null;
    private String typeName = null;
    private AddPhotoHandler addNewHandler;

    public WebPageLinkActionHandler(Map<String, Object> params) {

        // Without a "typeName" key the field stays null, and handleWithObjectPersonalData then
        // does nothing.
        if (params.containsKey("typeName")) {
            typeName = params.get("typeName").toString();
        }

    }

    @Override
    public void handleWithObjectPersonalData( List<ObjectPersonalResponseData> personalResponseDatas ) {

        if (typeName != null) {

            addNewHandler = new AddPhotoHandler();
            // Listener and storage type are set before prepare is called, so the handler is fully
            // configured when it starts.
            addNewHandler.initWithType("Document", null);
            addNewHandler.listener = this;
            addNewHandler.storageType = StorageType.Url;
            addNewHandler.prepare(typeName);
        }


    }


    @Override
    public AddPhotoHandler getAddNewHandler() {
        return addNewHandler;
    }

    @Override
    public Class getActivityClassType() {
        return AddEditActivity.class;
    }

    @Override
    public void addNewHandlerIsReady( AddNewHandler addNewHandler ) {
        invokeMethodByNameWithParams("actionHandlerReadyForExecute", this);
    }

    @Override
    public void addNewHandlerDidCancel( AddNewHandler addNewHandler ) {

    }

    @Override
    public void addNewHandler_entitiesCreated( AddNewHandler addNewHandler, List<GenericEntity> entities ) {
        // An empty result is reported as null; otherwise only the first created entity is passed
        // on.
        invokeMethodByNameWithParams("actionHandlerEntityCreated", this, entities.isEmpty() ? null : entities.get(0));
    }
}
