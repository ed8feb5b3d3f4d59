/*
 * Asks the "files" service for a "download" message about one document, sending the document id
 * given at construction as a URL parameter. The reply is typed as DownloadData. The two callbacks
 * forward either the reply or the error to the DownloadDataListener kept in the inherited listener
 * field.
 */
package com.solvaza.clarizen.network.files;

import com.solvaza.clarizen.data.files.DownloadData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class DownloadDataRequest extends BaseRequest {

	public DownloadDataRequest(DownloadDataListener listener, String documentId) {
		super(listener);
		this.documentId = documentId;
    }

    /**
     * Public and mutable, so changing it after construction changes the URL parameters built
     * later; a null id yields "DocumentId=null".
     */
    public String documentId;

    @Override
    public String getUrlParams()
    {
        // For id "42" this returns "DocumentId=42"; the id is concatenated as is, with no URL
        // encoding.
        return "DocumentId=" + this.documentId;

    }

    @Override
	public Type responseType() {
		return DownloadData.class;
	}

	/**
	 * The cached flag is ignored, and the response is cast straight to DownloadData.
	 */
	@Override
	public void onResponse(Object response, boolean cached) {
		((DownloadDataListener) this.listener).getDownloadDataRequestSuccess(this, (DownloadData) response);
	}

	/**
	 * The cast holds because the constructor only accepts a DownloadDataListener.
	 */
	@Override
	public void onErrorResponse(ResponseError error) {
		((DownloadDataListener) this.listener).getDownloadDataRequestError(this, error);
	}

    @Override
    public int getMethod()
    {
        return 0;
    }

    @Override
	public String messageType() {
		return "download";
	}

	@Override
	public String service() {
		return "files";
	}

	public interface DownloadDataListener extends BaseRequestListener {
		void getDownloadDataRequestSuccess(DownloadDataRequest request, DownloadData response);

		void getDownloadDataRequestError(DownloadDataRequest request, ResponseError error);
	}
}
