/*
 * Single-entity request for the data service; operation decides the method code, whether execution
 * options apply, the URL parameters, the body and which listener callback fires. Retrieve sends
 * Fields and Permissions as URL parameters and gets back a field map, which is wrapped in a
 * GenericEntity. Create and Update send the entity's field values as JSON. Create's reply is
 * parsed as DataCreateResponseData so the new id can be reported.
 */
package com.solvaza.clarizen.network.dataObjects;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.dataObjects.DataCreateResponseData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;
import com.google.common.base.Joiner;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataObjectsRequest extends BaseRequest {

	public enum Operation {
		Retrieve, Create, Update, Delete
	}
	
	public interface Listener extends BaseRequestListener {
		void dataRetrieveRequestSuccess(DataObjectsRequest request, GenericEntity responseData);

        //return new id
        void dataCreateRequestSuccess(DataObjectsRequest request, String newEntityId);

        //all other requests that do not return data
        void dataObjectsRequestSuccess(DataObjectsRequest request);

        //errors
		void dataObjectsRequestError(DataObjectsRequest request, ResponseError error);
	}

	//vars (public)    
    public Operation operation;
    public GenericEntity.PermissionsOptions permissions;

    //for saving and retrieving
	public GenericEntity entity;
    public List<String> fields;

    //for retrieve/delete - will use entityId
	public String entityId;

    public boolean isPrimaryRequest = false;




	public DataObjectsRequest(Listener listener) {
		super(listener);
	}
	
	/**
	 * entityId is appended as is, with no separator. A null entityId gives "objectsnull".
	 */
	@Override
	public String messageType() {
		return "objects" + entityId;
	}
	
	/**
	 * Only Create gets a typed reply; every other operation is parsed as a plain Object.
	 */
	@Override
	public Type responseType() {
		Type responseType = Object.class;
		if (this.operation == Operation.Create) {
			responseType = DataCreateResponseData.class;
		}
		return responseType;
	}
	
	/**
	 * The exact-class check keeps subclasses such as CreateAndRetrieveRequest on the base
	 * conversion even for Retrieve. For a plain Retrieve the body must be a Map of field values.
	 */
	@Override
	public Object getConvertedResponseBody(Object body) {
		Object data;
		if (operation == Operation.Retrieve && this.getClass() == DataObjectsRequest.class) {
			//built here rather than via responseType
			data = new GenericEntity((Map<String, Object>)body);
		} else {
			data = super.getConvertedResponseBody(body);
		}
		return data;
	}
	
	/**
	 * Update maps to 1, Create to 2, Delete to 3, and Retrieve or any other value to 0.
	 */
	@Override
	public int getMethod() {
		int method = 0;
		switch (this.operation) {
		case Update:
			method = 1;
			break;
		case Create:
			method = 2;
			break;
		case Delete:
			method = 3;
			break;
		case Retrieve:
		default:
			break;
		}
		return method;
	}
	
	@Override
	public boolean optionsAreSupported() {
		return (operation == Operation.Delete || operation == Operation.Update);
	}
	
	/**
	 * Example: fields ["Name","State"] with permissions null give "Fields=Name,State&Permissions="
	 * followed by the string form of ObjectAndFields. fields must be non-null for Retrieve. Other
	 * operations send no parameters.
	 */
	@Override
	public String getUrlParams() {
		if (operation == Operation.Retrieve) {
			GenericEntity.PermissionsOptions option = GenericEntity.PermissionsOptions.ObjectAndFields;
			if (permissions != null)
				option = permissions;
			String params = String.format("Fields=%s&Permissions=%s", Joiner.on(",").join(fields), option);
			return params;
		}
		return null;
	}
	
	@Override
	public String getBody() {
		if (operation == Operation.Update || operation == Operation.Create) {
			Map<String, Object> fieldValues = entity.getFieldValues();
			// The options go inside the same JSON object as the field values, under
			// executionOptions.
			if (getExecutionOptions() != null) {
				if (fieldValues == null)
					fieldValues = new HashMap<String, Object>();
				
				fieldValues.put("executionOptions", getExecutionOptions());
			}
			// serializeNulls keeps fields set to null in the JSON, so they are sent as null
			// instead of being dropped.
			return new GsonBuilder().serializeNulls().create().toJson(fieldValues);
		}
		
		// Retrieve and Delete send only the options, as {"executionOptions": [...]}, or an empty
		// body when there are none.
		if (getExecutionOptions() != null) {
			Map<String, Object> execOption = new HashMap<String, Object>();
			execOption.put("executionOptions", getExecutionOptions());
			return new GsonBuilder().create().toJson(execOption);
		}
			
		return "";
	}
	
	/**
	 * Unlike getBody, this drops nulls and leaves out execution options. Operations other than
	 * Create and Update return the request object itself.
	 */
	@Override
	public Object getBodyForBulk() {
		if (operation == Operation.Update || operation == Operation.Create) {
			return new GsonBuilder().create().toJson(entity.getFieldValues());
		}
		return this;
	}

    /**
     * Retrieve expects a field map and Create a DataCreateResponseData, matching responseType.
     * Update and Delete report success with no data.
     */
    @Override
    public void onResponse(Object response, boolean isFromCache) {
        Listener listener = (Listener)this.listener;
        switch (this.operation){
            case Retrieve:
                GenericEntity data = new GenericEntity((Map<String, Object>) response);
                listener.dataRetrieveRequestSuccess(this, data);
                break;
            case Create:
                DataCreateResponseData responseData = (DataCreateResponseData)response;
                listener.dataCreateRequestSuccess(this, responseData.id);
                break;
            case Update:
            case Delete:
                listener.dataObjectsRequestSuccess(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        Listener listener = (Listener)this.listener;
        listener.dataObjectsRequestError(this, error);
    }
	
	@Override
	public String service() {
		return "data";
	}
}
