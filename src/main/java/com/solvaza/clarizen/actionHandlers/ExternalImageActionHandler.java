/*
 * Lets the user supply an image that is uploaded as a "Document" entity.
 * handleWithObjectPersonalData builds an AddPhotoHandler with server storage and this class as
 * both of its listeners, registers itself as the bitmap listener on the top activity, and then
 * calls getExternalImage, which does nothing here and can be overridden by a subclass. An image
 * that arrives through returnedBitmap starts a waiting state and is passed to the photo handler.
 * Entities created by the upload or by the add-new flow reach the "actionHandlerEntityCreated"
 * hook.
 */
package com.solvaza.clarizen.actionHandlers;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.activities.AddEditActivity;
import com.solvaza.clarizen.activities.BaseActivity;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.metadata.enums.StorageType;
import com.solvaza.clarizen.dataObjects.UploadImageData;
import com.solvaza.clarizen.handlers.AddNewHandler;
import com.solvaza.clarizen.handlers.AddPhotoHandler;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.interfaces.AddEditHandlerInterface;

import java.util.List;

public class ExternalImageActionHandler extends BaseActionHandler implements BaseActivity.BitmapListener, AddNewHandler.Listener, AddPhotoHandler.AddPhotoListener {


    /**
     * Created fresh on each handleWithObjectPersonalData call and also returned by
     * getAddNewHandler, so that method returns null before the first handle.
     */
    private AddPhotoHandler addPhotoHandler;
    protected BaseActivity baseActivity;

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> objectPersonalDataList) {
        this.addPhotoHandler = new AddPhotoHandler();
        this.addPhotoHandler.initWithType("Document", null);
        this.addPhotoHandler.listener = this;
        this.addPhotoHandler.photoListener = this;
        this.addPhotoHandler.storageType = StorageType.Server;

        // The top activity is cast to BaseActivity, and its listener is set before
        // getExternalImage runs so that a returned bitmap reaches returnedBitmap.
        this.baseActivity = (BaseActivity)ActivitiesDataManager.getTopActivity();
        this.baseActivity.listener = this;
        this.getExternalImage();

    }

    @Override
    public AddEditHandlerInterface getAddNewHandler() {

        return this.addPhotoHandler;
    }

    @Override
    public Class getActivityClassType() {
        return AddEditActivity.class;
    }

    @Override
    public void addNewHandlerIsReady(AddNewHandler addNewHandler) {
        this.invokeMethodByNameWithParams("actionHandlerReadyForExecute", this);
    }

    @Override
    public void addNewHandlerDidCancel(AddNewHandler addNewHandler) {

    }

    @Override
    public void addNewHandler_entitiesCreated(AddNewHandler addNewHandler, List<GenericEntity> entities) {
        // Only the first created entity is reported; a null or empty list reports nothing.
        if (entities != null && entities.size() > 0) {
            this.invokeMethodByNameWithParams("actionHandlerEntityCreated", this, entities.get(0));
        }
    }


    @Override
    public void returnedBitmap(UploadImageData photoData) {

        this.invokeMethodByNameWithParams("actionHandlerDidStartWaiting", this);
        this.addPhotoHandler.createDocumentWithCameraData(photoData);

    }

    @Override
    public void addPhotoHandlerFinishedUploadWithEntity(AddPhotoHandler addPhotoHandler, GenericEntity entity) {
        // A null entity means the upload produced nothing. The waiting state ends and the handler
        // is prepared again for "Document" so another attempt can be made.
        if (entity != null) {
            this.invokeMethodByNameWithParams("actionHandlerEntityCreated", this, entity);
        }
        else {
            this.invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);
            this.addPhotoHandler.prepare("Document");
        }
    }

    protected void getExternalImage(){

    }
}
