/*
 * Requests a "docthumbnailurl" for one document at a given width and height. It passes the
 * DocThumbnailUrlData reply, or the error, to a DocThumbnailUrlListener. The constructor sets the
 * inherited listener from that type, which keeps both casts valid.
 */
package com.solvaza.clarizen.network.image;

import com.solvaza.clarizen.data.image.DocThumbnailUrlData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class DocThumbnailUrlRequest extends BaseRequest
{
	/**
	 * The constructor sets both width and height to 10; they are public, so callers can overwrite
	 * them.
	 */
	public int width;
	public int height;
	public String documentId;

	public DocThumbnailUrlRequest(DocThumbnailUrlListener listener, String documentId)
	{
		super(listener);
		this.listener = listener;
		this.documentId = documentId;
		this.width = 10;
		this.height = 10;
	}

	@Override
	public Type responseType()
	{
		return DocThumbnailUrlData.class;
	}

	/**
	 * Ignores the cached flag and casts the reply straight to DocThumbnailUrlData; a reply of
	 * another type throws ClassCastException.
	 */
	@Override
	public void onResponse(Object response, boolean cached)
	{
		((DocThumbnailUrlListener) this.listener).getDocThumbnailUrlRequestSuccess(this, (DocThumbnailUrlData) response);
	}

	@Override
	public void onErrorResponse(ResponseError error)
	{
		((DocThumbnailUrlListener) this.listener).getDocThumbnailUrlRequestError(this, error);
	}

	@Override
	public boolean isPrivate()
	{
		return true;
	}

	@Override
	public String messageType()
	{
		return "docthumbnailurl";
	}

	public interface DocThumbnailUrlListener extends BaseRequestListener
	{

		void getDocThumbnailUrlRequestSuccess(DocThumbnailUrlRequest request, DocThumbnailUrlData response);

		void getDocThumbnailUrlRequestError(DocThumbnailUrlRequest request, ResponseError error);
	}
}
