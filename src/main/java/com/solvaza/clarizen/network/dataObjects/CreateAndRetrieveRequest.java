/*
 * Creates an entity and reads chosen fields back in one call. The body is a JSON object with the
 * entity's field values under "entity" and the field list under "fields". It is sent with no URL
 * parameters and method code 1, the reply is parsed as DataObjectsResponseData, and the request is
 * never cached.
 */
package com.solvaza.clarizen.network.dataObjects;

import com.solvaza.clarizen.data.dataObjects.DataObjectsResponseData;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CreateAndRetrieveRequest extends DataObjectsRequest {
	public CreateAndRetrieveRequest(DataObjectsRequest.Listener listener) {
		super(listener);
	}
	@Override
	public Type responseType() {
		return DataObjectsResponseData.class;
	}
	@Override
	public String messageType() {
		return "createandretrieve";
	}
	@Override
	public String getCacheKey() {
		//never cached
		return null;
	}
	@Override
	public String getBody() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("entity", entity.getFieldValues());
		map.put("fields", fields);
		// Plain Gson drops null values, so null fields, and a null fields list, are left out,
		// unlike DataObjectsRequest.getBody.
		String jsonString = new GsonBuilder().create().toJson(map);
		return jsonString;
	}
	@Override
	public String getUrlParams() {
		return null;
	}
	@Override
	public int getMethod() {
		return 1;
	}
}
