/*
 * List field of documents that can also be filled from the camera. When uploads are allowed and
 * the field is editable, a camera button opens CameraHandler, and its captured data goes to an
 * AddPhotoHandler that uploads it as a document. An uploaded entity is appended to
 * selectedEntities and reported to the form listener. If no entity comes back, the handler is
 * prepared again for server storage, and addNewHandlerIsReady opens the add/edit screen through
 * ActivitiesDataManager. Entities created there return through addNewHandler_entitiesCreated and
 * are appended the same way.
 */
package com.solvaza.clarizen.formComponents.fields.tapFields.specialFields;

import android.content.Intent;
import android.view.View;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.activities.AddEditActivity;
import com.solvaza.clarizen.camera.CameraHandler;
import com.solvaza.clarizen.data.metadata.enums.StorageType;
import com.solvaza.clarizen.dataObjects.UploadImageData;
import com.solvaza.clarizen.formComponents.fields.tapFields.selectionFields.FormBaseListField;
import com.solvaza.clarizen.handlers.AddNewHandler;
import com.solvaza.clarizen.handlers.AddPhotoHandler;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;

import java.util.ArrayList;
import java.util.List;

public class FormDocumentsField extends FormBaseListField implements CameraHandler.CameraListener, AddPhotoHandler.AddPhotoListener, AddNewHandler.Listener {

    CameraHandler       cameraHandler;
    AddPhotoHandler     addPhotoHandler;
    /**
     * The camera button's view, saved on click; addNewHandlerIsReady uses its context, so a camera
     * click must come first.
     */
    View                view;

    @Override
    public void initialize(String titleString, String text, boolean readOnly, boolean isLocked)
    {
        // Set for every field, even when the camera container below is never made visible.
        shouldDisplayCameraIcon = true;
        // The camera is offered only when user settings allow upload and the field is not
        // read-only.
        if (APP.userSettings().allowUpload && !readOnly)
        {
            cameraHandler = new CameraHandler();
            cameraHandler.listener = this;
            // When the handler reports itself disabled, the container keeps its current visibility
            // and the button gets no click handler.
            if (cameraHandler.isEnabled())
            {
                tapFieldCameraContainer.setVisibility(View.VISIBLE);
                tapFieldCameraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FormDocumentsField.this.view = view;
                        cameraHandler.showForm();
                    }
                });
            }
        }
        super.initialize(titleString, text, readOnly, isLocked);

        // The photo handler is created only for fields that are not read-only, matching the camera
        // condition above, which calls addPhotoHandler.
        if (!readOnly)
        {
            addPhotoHandler = new AddPhotoHandler();
            List<String> fieldsForRetrieve = new ArrayList<String>();
            // Created documents are retrieved with only the reference type's display field.
            fieldsForRetrieve.add(APP.metadata().getTypeDisplayField(referenceType));
            addPhotoHandler.initWithType(referenceType, null);
            addPhotoHandler.fieldsForRetrieve = fieldsForRetrieve;
            addPhotoHandler.listener = this;
            addPhotoHandler.photoListener = this;
        }
    }

    @Override
    public void cameraHandlerFinishWithData(CameraHandler handler, UploadImageData cameraData) {
        // Waiting starts here and ends in addPhotoHandlerFinishedUploadWithEntity, whichever way
        // the upload ends.
        optionalListener.formBaseField_didStartWaiting(this);
        addPhotoHandler.createDocumentWithCameraData(cameraData);
    }

    @Override
    public void cameraHandlerDidCreateActionSheetView(CameraHandler handler, View actionSheet) {
        optionalListener.formBaseField_didCreateActionSheet(this, actionSheet);
    }

    @Override
    public void addPhotoHandlerFinishedUploadWithEntity(AddPhotoHandler handler, GenericEntity entity) {
        optionalListener.formBaseField_didFinishWaiting(this);

        if (entity != null)
        {
            List<GenericEntity> entities = new ArrayList<GenericEntity>();
            entities.add(entity);
            finalizeWithDocuments(entities);
        }
        else
        {
            // With no entity, the handler switches to Server storage and prepares a "Document"
            // entity. This field is its listener, so readiness leads to addNewHandlerIsReady.
            handler.storageType = StorageType.Server;
            handler.prepare("Document");
        }
    }

    public void addNewHandlerIsReady(AddNewHandler sender)
    {
        // The handler's hash code is the key AddEditActivity uses to fetch it from
        // ActivitiesDataManager. No receiver or closeOnDone extra is set here.
        Integer objectId = sender.hashCode();
        ActivitiesDataManager.storeObjectForKey(objectId, sender);
        Intent intent = new Intent(view.getContext(), AddEditActivity.class);
        intent.putExtra("Extra Object", objectId);
        view.getContext().startActivity(intent);
    }

    @Override
    public void addNewHandler_entitiesCreated(AddNewHandler handler, List<GenericEntity> entities) {
        finalizeWithDocuments(entities);
    }

    private void finalizeWithDocuments(List<GenericEntity> entities)
    {
        // Documents accumulate: new entities are appended to the ones already selected, and the
        // full list is reported. Example: two selected plus one uploaded reports three.
        if (selectedEntities == null)
        {
            selectedEntities = new ArrayList<GenericEntity>();
        }
        selectedEntities.addAll(entities);
        updateFieldText();
        listener.selectionFieldDoneWithValue(this, selectedEntities);
    }

    @Override
    public void addNewHandlerDidCancel(AddNewHandler obj) {}
}
