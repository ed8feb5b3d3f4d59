/*
 * Requests a "getuploadurl" message from the "files" service and hands the GetUploadUrlData reply,
 * or the error, to a GetUploadUrlListener. The constructor accepts any BaseRequestListener, but
 * both callbacks cast the stored listener to GetUploadUrlListener.
 */
package com.solvaza.clarizen.network.files;

import com.solvaza.clarizen.data.files.GetUploadUrlData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class GetUploadUrlRequest extends BaseRequest
{

	public GetUploadUrlRequest(BaseRequestListener listener)
	{
		super(listener);
		// Stores the listener in the inherited field that both callbacks read.
		this.listener = listener;
	}

	@Override
	public Type responseType()
	{
		return GetUploadUrlData.class;
	}

	/**
	 * The cached flag is ignored, and the response is cast straight to GetUploadUrlData.
	 */
	@Override
	public void onResponse(Object response, boolean cached)
	{
		((GetUploadUrlListener) this.listener).getUploadUrlRequestSuccess(this, (GetUploadUrlData) response);
	}

	/**
	 * The listener given to the constructor must implement GetUploadUrlListener, or this cast and
	 * the one in onResponse throw ClassCastException.
	 */
	@Override
	public void onErrorResponse(ResponseError error)
	{
		((GetUploadUrlListener) this.listener).getUploadUrlRequestError(this, error);
	}

	@Override
	public int getMethod()
	{
		return 0;
	}

	@Override
	public String messageType()
	{
		return "getuploadurl";
	}

	@Override
	public String service()
	{
		return "files";
	}

	public interface GetUploadUrlListener extends BaseRequestListener
	{

		void getUploadUrlRequestSuccess(GetUploadUrlRequest request, GetUploadUrlData response);

		void getUploadUrlRequestError(GetUploadUrlRequest request, ResponseError error);
	}

}
