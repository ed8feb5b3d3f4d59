/*
 * Creates a Document from a camera image. UploadHandler uploads the photo, and when its URL comes
 * back one bulk request both creates the Document entity and attaches the file to it. A per-user
 * counter stored in preferences names uploads "Mobile Upload N"; it is incremented in memory when
 * the request is built and saved only after the bulk request succeeds. photoListener receives the
 * created entity, or null once the error dialog is dismissed. For the form path, fragmentInstance
 * supplies an AddDocumentFragment carrying the storage type and camera data.
 */
package com.solvaza.clarizen.handlers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.addEdit.EntityDefaultData;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.data.bulk.BulkResponseItem;
import com.solvaza.clarizen.data.dataObjects.DataCreateResponseData;
import com.solvaza.clarizen.data.dataObjects.DataObjectsResponseData;
import com.solvaza.clarizen.data.metadata.enums.StorageType;
import com.solvaza.clarizen.dataObjects.UploadImageData;
import com.solvaza.clarizen.fragments.form.AddDocumentFragment;
import com.solvaza.clarizen.fragments.form.AddEditFragment;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.network.dataObjects.CreateAndRetrieveRequest;
import com.solvaza.clarizen.network.dataObjects.DataObjectsRequest;
import com.solvaza.clarizen.network.files.UploadRequest;
import com.solvaza.clarizen.valueTypes.permissions.PermissionsValue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddPhotoHandler extends AddNewHandler implements UploadHandler.UploadPhotoListener, BulkExecuteRequest.Listener, ErrorMessage.ErrorMessageListener {

	private UploadHandler uploadHandler;

	public StorageType storageType;

	public interface AddPhotoListener
	{
		void addPhotoHandlerFinishedUploadWithEntity(AddPhotoHandler addPhotoHandler, GenericEntity createdEntity);
	}

	public AddPhotoListener photoListener;

	private UploadImageData cameraData;

	public void createDocumentWithCameraData (UploadImageData cameraData)
	{
		// Kept so that fragmentInstance can pass the same image to the document form.
		this.cameraData = cameraData;
		uploadHandler = new UploadHandler();
		uploadHandler.listener = this;
		uploadHandler.uploadPhoto(this.cameraData);
	}

	@Override
	public void uploadHandlerDidCompleteWithUrl(String uploadUrl)
	{
		// The id is made on the client so that the create request and the upload request can refer
		// to the same document within one bulk call.
		String entityId = GenericEntityHelper.newEntityIdForType("Document");

		// Increase document upload counter
		uploadsCounter = APP.preferences().getInt("UserDataUploadsCounter", uploadsCounter);
		uploadsCounter++;

		// Create document
		GenericEntity photoEntity = new GenericEntity();
		photoEntity.setValue("id", entityId);
		photoEntity.setValue("Name", this.generateName());
		photoEntity.setValue("FileType", "Image");
		
		DataObjectsRequest entityRequest;
		// When fields are requested, the create also retrieves them. bulkExecuteRequestSuccess
		// handles either response body shape.
		if (fieldsForRetrieve != null && !fieldsForRetrieve.isEmpty())
		{
			CreateAndRetrieveRequest createAndRetrieveRequest = new CreateAndRetrieveRequest(null);
			createAndRetrieveRequest.fields = this.fieldsForRetrieve;

			entityRequest = createAndRetrieveRequest;
		}
		else
		{
			entityRequest = new DataObjectsRequest(null);
			entityRequest.operation = DataObjectsRequest.Operation.Create;
		}

		entityRequest.entityId = entityId;
		entityRequest.entity = photoEntity;

		// Upload file to server
		final UploadRequest uploadRequest = new UploadRequest(null);
		uploadRequest.fileInformation.storage = StorageType.Server;
		// A random UUID file name avoids clashes between uploads.
		uploadRequest.fileInformation.fileName = String.format("%s.jpeg", UUID.randomUUID().toString());
		uploadRequest.uploadUrl = uploadUrl;
		uploadRequest.documentId = entityId;

		final DataObjectsRequest finalEntityRequest = entityRequest;
		BulkExecuteRequest bulkExecuteRequest = new BulkExecuteRequest(this,
				new ArrayList<BaseRequest>() {{ add(finalEntityRequest); add(uploadRequest); }},
				true);
		APP.dataAccess().retrieve(bulkExecuteRequest);
	}

	private String generateName ()
	{
		return "Mobile Upload " + this.uploadsCounter;
	}
	private int uploadsCounter = 0;

	@Override
	public void bulkExecuteRequestSuccess(BulkExecuteRequest request, java.util.List<BulkResponseItem> bulkResponseItems, boolean isCached)
	{
		// Only success persists the incremented counter. After a failure, the next upload rereads
		// the stored value, so once a value is stored the same number can be reused.
		APP.preferences().edit().putInt("UserDataUploadsCounter", this.uploadsCounter).commit();

		GenericEntity createdEntity = null;
		Object responseBody = bulkResponseItems.get(0).body;

		if (responseBody instanceof DataObjectsResponseData)
		{
			// A body of neither type leaves createdEntity null, and that null is still reported to
			// photoListener.
			createdEntity = new GenericEntity(((DataObjectsResponseData)bulkResponseItems.get(0).body).entity);
		}
		else if (responseBody instanceof DataCreateResponseData)
		{
			createdEntity = new GenericEntity();
			createdEntity.setValue("id", ((DataCreateResponseData)responseBody).id);
		}

		photoListener.addPhotoHandlerFinishedUploadWithEntity (this,  createdEntity);
	}

	@Override
	public void bulkExecuteRequestError(BulkExecuteRequest bulkExecuteRequest, ResponseError error)
	{
		// The progress view is removed before the error dialog appears.
		UIHelper.removeWaitingProgressView();
		ErrorMessage message = new ErrorMessage(ActivitiesDataManager.getAppContext()).initWithErrorAndTitle(error.message, "Save failed");
		message.listener = this;
		message.show();
	}

	@Override
	public void errorMessageOnDoneButtonClick(ErrorMessage errorMessage)
	{
		// Reports null once the user dismisses the error, so the listener can end the flow.
		photoListener.addPhotoHandlerFinishedUploadWithEntity (this,  null);
	}

	@Override
	protected AddEditFragment fragmentInstance()
	{
		AddDocumentFragment fragment = new AddDocumentFragment();
		fragment.storageType = this.storageType;
		fragment.cameraData = this.cameraData;
		return fragment;
	}

	@Override
	public List<EntityDefaultData> addEditFragment_specialObjectDefaults (AddEditFragment fragment)
	{
		// Only a server-storage document form gets a prefilled Name; every other case returns null
		// and does not consult optionalListener.
		if (fragment instanceof AddDocumentFragment) {
			AddDocumentFragment addDocumentFragment = (AddDocumentFragment)fragment;
			if (addDocumentFragment.storageType == StorageType.Server) {

				EntityDefaultData defaultEntityData = new EntityDefaultData();
				defaultEntityData.fieldApiName = "Name";
				defaultEntityData.classApiName = "Document";
				// The name uses the current in-memory counter, which this method does not
				// increment.
				defaultEntityData.value = this.generateName();
				defaultEntityData.permissions = PermissionsValue.FieldPermissions.ReadWrite;

				List<EntityDefaultData> defaultEntityDataList = new ArrayList<EntityDefaultData>();
				defaultEntityDataList.add(defaultEntityData);
				return defaultEntityDataList;
			}
		}
		return null;
	}
}
