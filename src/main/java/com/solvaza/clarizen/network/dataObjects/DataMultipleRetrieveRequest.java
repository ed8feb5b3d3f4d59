/*
 * Retrieves several entities through the data service's retrievemultiple message. The reply is
 * parsed as DataMultipleRetrieveResponseData, and convertEntities turns it into a list of
 * GenericEntity for dataMultipleRetrieveRequestSuccess. Errors go to
 * dataMultipleRetrieveRequestError. DrillDownRetrieveRequest reuses this reply handling.
 */
package com.solvaza.clarizen.network.dataObjects;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.dataObjects.DataMultipleRetrieveResponseData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;
import java.util.List;

public class DataMultipleRetrieveRequest extends BaseRequest {
	public interface Listener extends BaseRequestListener {
		void dataMultipleRetrieveRequestSuccess(DataMultipleRetrieveRequest request, List<GenericEntity> responseData);
		void dataMultipleRetrieveRequestError(DataMultipleRetrieveRequest request, ResponseError error);
	}

    /**
     * ids, fields and permissions are public and left unset by the constructor, so callers fill
     * them in themselves.
     */
    public List<String> ids;
    public List<String> fields;
    public GenericEntity.PermissionsOptions permissions;

	public DataMultipleRetrieveRequest(Listener listener) {
		super(listener);
	}
	
	@Override
	public Type responseType() {
		return DataMultipleRetrieveResponseData.class;
	}

    /**
     * isFromCache is not passed on to the listener.
     */
    @Override
    public void onResponse(Object data, boolean isFromCache) {
        DataMultipleRetrieveResponseData responseData = (DataMultipleRetrieveResponseData)data;
        List<GenericEntity> convertedEntities = responseData.convertEntities();
        ((Listener)listener).dataMultipleRetrieveRequestSuccess(this, convertedEntities);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener)listener).dataMultipleRetrieveRequestError(this, error);
    }

	@Override
	public String messageType() {
		return "retrievemultiple";
	}
	
	@Override
	public String service() {
		return "data";
	}
}
