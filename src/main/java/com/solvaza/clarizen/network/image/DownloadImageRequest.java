/*
 * Asks for a "downloadimage" message for one entity and returns the DownloadImageData reply, or
 * the error, through the nested Listener. The entity id is not a constructor argument, so a caller
 * has to assign it separately.
 */
package com.solvaza.clarizen.network.image;

import com.solvaza.clarizen.data.image.DownloadImageData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class DownloadImageRequest extends BaseRequest
{
	/**
	 * Null until a caller sets it, since the constructor takes only the listener.
	 */
	public String entityId;

	public DownloadImageRequest(Listener listener)
	{
		super(listener);
	}

	@Override
	public Type responseType()
	{
		return DownloadImageData.class;
	}

	/**
	 * The cached flag is ignored, and the response is cast straight to DownloadImageData.
	 */
	@Override
	public void onResponse(Object response, boolean cached)
	{
		((Listener) this.listener).downloadImageRequestSuccess(this, (DownloadImageData) response);
	}

	/**
	 * Failure goes to downloadImageRequestFailed. This is the only listener among these requests
	 * that uses "Failed" rather than "Error" in its name.
	 */
	@Override
	public void onErrorResponse(ResponseError error)
	{
		((Listener) this.listener).downloadImageRequestFailed(this, error);
	}

	@Override
	public boolean isPrivate()
	{
		return true;
	}

	@Override
	public String messageType()
	{
		return "downloadimage";
	}

	public interface Listener extends BaseRequestListener
	{
		void downloadImageRequestSuccess(DownloadImageRequest request, DownloadImageData response);

		void downloadImageRequestFailed(DownloadImageRequest request, ResponseError error);
	}
}
