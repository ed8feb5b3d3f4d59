/*
 * Carries the data for an "upload" message to the "files" service: file information, a target URL
 * and a document id. The reply type is Object, and this class overrides no response or error
 * callbacks.
 */
package com.solvaza.clarizen.network.files;

import com.solvaza.clarizen.data.files.FileInformationData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;

import java.lang.reflect.Type;

public class UploadRequest extends BaseRequest
{

	/**
	 * Created empty with each request, so callers can fill in its fields directly.
	 */
	public FileInformationData	fileInformation	= new FileInformationData();

	public String				uploadUrl;

	public String				documentId;

	public UploadRequest(BaseRequestListener listener)
	{
		super(listener);
	}

	@Override
	public Type responseType()
	{
		return Object.class;
	}

	@Override
	public String messageType()
	{
		return "upload";
	}

	@Override
	public String service()
	{
		return "files";
	}
}
