/*
 * Adds a document through the add/edit form flow, for either a web link or an uploaded photo. For
 * a new link document it inserts a mandatory "Enter Url" text field into the form, and it can copy
 * that URL into Name. On save, buildServerObject only stores its arguments and starts an
 * UploadHandler on cameraData. When the upload reports back through
 * uploadHandlerDidCompleteWithUrl, an UploadRequest is appended and the base buildServerObject
 * runs with the stored values, so that callback must follow a buildServerObject call. onPostBuild
 * sets FileType and StorageType on the built entity from storageType.
 */
package com.solvaza.clarizen.fragments.form;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.metadata.enums.PresentationType;
import com.solvaza.clarizen.data.metadata.enums.StorageType;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.dataObjects.UploadImageData;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;
import com.solvaza.clarizen.formComponents.fields.inputFields.FormInputField;
import com.solvaza.clarizen.handlers.UploadHandler;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.files.UploadRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class AddDocumentFragment extends AddEditFragment implements UploadHandler.UploadPhotoListener {

	public UploadImageData cameraData;
	public StorageType storageType;
	private UploadHandler uploadHandler;
	private ArrayList<BaseRequest> documentRequests;
	private String documentId;
	private CallBack documentCallback;
	/**
	 * Stays true unless focusing the untouched Name field prefills it, in which case Done does not
	 * copy the URL into Name a second time.
	 */
	private boolean needToAddDefaultName = true;

	@Override
	protected void addSpecialFieldsToDefinition() {

		// Only new documents with Url storage get the extra URL field; edits and file uploads keep
		// the definition as loaded.
		if (isNew && storageType == StorageType.Url) {

			MobileHeader header = new MobileHeader();
			header.fieldApiName = "EnterUrl";
			header.classApiName = "Dummy";
			header.groupId = "Static";
			header.mandatory = true;
			header._PresentationType = PresentationType.Text; 
			header.label = "Enter Url";
			changeDefinition(0, header);
		}
	}

	@Override
	public void inputFieldGotFocused(FormBaseField formBaseField, Object additionalData) {

		// The field's additionalData is cast to a HashMap with a String "apiName"; any other shape
		// throws here. When Name is first focused and not yet changed, it is filled with the URL
		// typed so far.
		if (((String) ((HashMap)formBaseField.additionalData).get("apiName")).equals("Name") && changedFields.get("Name") == null) {
			needToAddDefaultName = false;
			((FormInputField) formBaseField).setInputValue((String) changedEntity.getFieldValues().get("EnterUrl"));
		}
	}

	@Override
	public void onActionDoneWasPressed() throws Exception {
		// Name is defaulted only when the entity has no Name, the user never changed it, and the
		// focus prefill did not run; the changedFields entry records Name as changed.
		if (changedEntity.getFieldValues().get("Name") == null  && changedFields.get("Name") == null && needToAddDefaultName) {
			changedEntity.setValue("Name", changedEntity.getFieldValues().get("EnterUrl"));
			changedFields.put("Name", "Document");
		}
		super.onActionDoneWasPressed();
	}

	@Override
	protected void buildServerObject(String documentId, ArrayList<BaseRequest> documentRequests, CallBack completionBlock) throws Exception {

		this.documentId = documentId;
		this.documentRequests = documentRequests;
		this.documentCallback = completionBlock;

		// A new handler is made for each save, and the listener is set before uploadPhoto so the
		// completion comes back to this fragment.
		uploadHandler = new UploadHandler();
		uploadHandler.listener = this;
		uploadHandler.uploadPhoto(cameraData);
	}


	@Override
	protected void onPostBuild(GenericEntity entity)
	{
		int isUrl = storageType == StorageType.Url ? 1 : 0;

		if (entity.getValue("FileType") == null) {
			// FileType is filled only when missing, while StorageType is always overwritten to
			// match storageType.
			entity.setValue("FileType", isUrl == 1 ? "Link" : "Image");
		}
		entity.setValue("StorageType", isUrl == 1 ? "/StorageType/Link to a Webpage" : "/StorageType/File");
	}

	@Override
	public void uploadHandlerDidCompleteWithUrl(String url) {

		// For Url storage the request carries the entered URL; otherwise it carries the uploaded
		// url and a millisecond-timestamp name such as "12345.jpeg".
		UploadRequest uploadRequest = new UploadRequest(null);
		if (storageType == StorageType.Url) {
			uploadRequest.fileInformation.url =  (String) changedEntity.getValue("EnterUrl");
		} else {
			uploadRequest.uploadUrl = url;
			uploadRequest.fileInformation.fileName = System.currentTimeMillis() + ".jpeg";
		}
		uploadRequest.documentId = documentId;
		uploadRequest.fileInformation.storage = storageType;

		// The request goes into the caller's list, so the base build below sends it with the rest.
		documentRequests.add(uploadRequest);
		try {
			// calling super here to avoid uploading the image again.
			super.buildServerObject(documentId, documentRequests, documentCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
