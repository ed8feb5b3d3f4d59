/*
 * Lets the user take or choose a photo and attach it as a Document to the first selected object.
 * handleWithObjectPersonalData builds an AddPhotoHandler for the "Document" type and a
 * CameraHandler, then shows the camera form. The camera's image goes to the photo handler, which
 * creates the document entity. That entity is then linked to the object through a bulk request on
 * its "Documents" relation. Progress and results reach the listener by method name through
 * invokeMethodByNameWithParams. handleWithObjectPersonalData must run before the camera callback,
 * because it creates addPhotoHandler.
 */
package com.solvaza.clarizen.actionHandlers;

import android.view.View;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.camera.CameraHandler;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.bulk.BulkResponseItem;
import com.solvaza.clarizen.dataObjects.UploadImageData;
import com.solvaza.clarizen.handlers.AddNewHandler;
import com.solvaza.clarizen.handlers.AddPhotoHandler;
import com.solvaza.clarizen.helpers.RelatedObjectsHelper;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraActionHandler extends BaseActionHandler implements AddNewHandler.Listener, AddPhotoHandler.AddPhotoListener, CameraHandler.CameraListener, BulkExecuteRequest.Listener {

    /**
     * Protected so subclasses can configure it in setupCameraHandler.
     */
    protected CameraHandler cameraHandler;
    private AddPhotoHandler addPhotoHandler;

    /**
     * True only when user settings allow upload, the base check passes, and at least one personal
     * response lists "AddDocument" among its authorized methods. For example, responses
     * authorizing ["Edit"] and ["AddDocument"] give true once the second one is reached.
     */
    @Override
    public boolean isEnabledForSelectedItems(List<GenericEntity> selectedEntities, Object params, List<ObjectPersonalResponseData> objectPersonalResponseDataList) {
        boolean canUploadDocument = false;
        if (APP.userSettings().allowUpload) {
            canUploadDocument = true;
        }

        boolean enabled = canUploadDocument && super.isEnabledForSelectedItems(selectedEntities, params, objectPersonalResponseDataList);

        boolean allowAddDocument = false;
        // A null response list leaves allowAddDocument false, so the action is disabled.
        if (enabled && objectPersonalResponseDataList != null) {
            for (ObjectPersonalResponseData data : objectPersonalResponseDataList) {
                if (data.authorizedMethods.contains("AddDocument")) {
                    allowAddDocument = true;
                    break;
                }
            }
        }

        return (enabled && canUploadDocument && allowAddDocument);
    }

    @Override
    public boolean personalDataRequired() {
        return true;
    }

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> responseData) {
        // This handler is both the AddNew listener and the photo listener. The AddNew callbacks
        // below are empty, so only addPhotoHandlerFinishedUploadWithEntity drives the flow.
        addPhotoHandler = new AddPhotoHandler();
        addPhotoHandler.initWithType("Document", null);
        addPhotoHandler.listener = this;
        addPhotoHandler.photoListener = this;

        cameraHandler = new CameraHandler();
        cameraHandler.listener = this;
        // Called after the listener is set and before showForm, so an override can adjust the
        // camera handler before it is displayed.
        setupCameraHandler();
        cameraHandler.showForm();
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    protected void setupCameraHandler() {
    }

    @Override
    public void addNewHandlerDidCancel(AddNewHandler handler) {

    }

    @Override
    public void addNewHandlerIsReady(AddNewHandler handler) {

    }

    @Override
    public void addNewHandler_entitiesCreated(AddNewHandler handler, List<GenericEntity> entities) {

    }

    @Override
    public void addPhotoHandlerFinishedUploadWithEntity(AddPhotoHandler addPhotoHandler, GenericEntity entity) {
        // A null entity means no document was created, so only the waiting state is ended, with no
        // relation request and no success message.
        if (entity != null) {
            sendAddDocumentRequestWithEntity(entity);
        } else {
            invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);
        }
    }

    /**
     * The map's single key is the new document's id; createRequests turns it into requests on the
     * object's "Documents" relation.
     */
    public void sendAddDocumentRequestWithEntity(GenericEntity entity) {

        List<GenericEntity> entities = (List<GenericEntity>) invokeMethodByNameWithParams("actionHandlerGetEntities", this);
        // Only the first entity is used, so at least one is required and any further selections
        // are ignored.
        String objectId = entities.get(0).id();

        Map<String, String> newRelated = new HashMap<String, String>();
        newRelated.put(entity.id(), "1");
        List<BaseRequest> requests = RelatedObjectsHelper.createRequests(newRelated, null, "Documents", objectId);

        // This handler is the bulk listener, so the outcome arrives in bulkExecuteRequestSuccess
        // or bulkExecuteRequestError.
        BulkExecuteRequest bulkRequest = new BulkExecuteRequest(this, requests, true);
        APP.dataAccess().retrieve(bulkRequest);
    }

    @Override
    public void cameraHandlerFinishWithData(CameraHandler cameraHandler, UploadImageData image) {
        // Waiting starts here and ends in the null-entity branch or in either bulk callback.
        invokeMethodByNameWithParams("actionHandlerDidStartWaitingUploadCamera", this);
        addPhotoHandler.createDocumentWithCameraData(image);
    }

    @Override
    public void cameraHandlerDidCreateActionSheetView(CameraHandler cameraHandler, View sheet) {
        invokeMethodByNameWithParams("actionHandlerDidCreateActionSheetView", this, sheet);
    }

    @Override
    public void bulkExecuteRequestSuccess(BulkExecuteRequest request, List<BulkResponseItem> responses, boolean fromCache) {
        // Waiting is ended before the success message is reported.
        invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);
        invokeMethodByNameWithParams("actionHandlerDidFinishedExecuteAction", this, true, "Photo added");
    }

    @Override
    public void bulkExecuteRequestError(BulkExecuteRequest request, ResponseError error) {
        // Waiting is ended first, then the server's error message is shown.
        invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);
        ErrorMessage errorMessage = new ErrorMessage(getAppContext());
        errorMessage.initWithErrorAndTitle(error.message, "Operation failed");
        errorMessage.show();
    }
}
