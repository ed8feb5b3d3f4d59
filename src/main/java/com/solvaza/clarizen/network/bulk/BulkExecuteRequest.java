/*
 * Sends several requests as one bulk/execute call. The constructor or addRequest turns each child
 * BaseRequest into a RestRequest holding its url, method string and body. setExecutionOptions
 * passes bulk-level options down to the children and refreshes their bodies. getCacheKey builds a
 * key from the children's keys. onResponse matches the server's responses to the children by
 * position, converts each one and delivers all of them in a single success callback.
 */
package com.solvaza.clarizen.network.bulk;

import com.solvaza.clarizen.data.bulk.BulkExecuteResponseData;
import com.solvaza.clarizen.data.bulk.BulkResponseItem;
import com.solvaza.clarizen.data.bulk.RestResponse;
import com.solvaza.clarizen.data.metadata.describeMetadata.FieldValue;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BulkExecuteRequest extends BaseRequest
{
	public interface Listener extends BaseRequestListener {
		void bulkExecuteRequestSuccess(BulkExecuteRequest request, List<BulkResponseItem> responses, boolean fromCache);
		void bulkExecuteRequestError(BulkExecuteRequest request, ResponseError error);
	}
	
	/**
	 * When true, getCacheKey returns null, so a transactional bulk call never gets a cache key.
	 */
	boolean transactional;
	//public
	public List<RestRequest> requests;

	public BulkExecuteRequest(Listener listener, List<BaseRequest> requestsList, boolean transactional) {
		super(listener);
		this.transactional = transactional;
		requests = new ArrayList<RestRequest>();
		int numOfRequests = requestsList.size();
		for (int i=0; i<numOfRequests; i++) {
			BaseRequest baseRequest = requestsList.get(i);
			addRequest(baseRequest);
		}
	}
	
	//wrap a request as a bulk item
	public void addRequest(BaseRequest baseRequest) {
		RestRequest request = new RestRequest(baseRequest);
		// Builds the item's url from an empty base: the message path is added first, then the
		// child's URL parameters.
		request.url = baseRequest.addParamsToUrl(baseRequest.addMessagePathToUrl(""));
		request.method = baseRequest.getMethodStr();
		// Captures the body now. If the child's options change later, the body has to be read
		// again, as setExecutionOptions does.
		request.body = baseRequest.getBody();
		requests.add(request);
	}
	
	/**
	 * Gives the bulk-level options to each child whose optionsAreSupported is true instead of
	 * keeping them on the bulk request. For a DataObjectsRequest that means only Update and
	 * Delete.
	 */
	@Override
	public void setExecutionOptions(List<FieldValue> options) {
		for (RestRequest restRequest : requests) {
			BaseRequest baseRequest = restRequest.requestWrapper.getRequest();
			if (baseRequest.optionsAreSupported()) {
				List<FieldValue> existingOptions = baseRequest.getExecutionOptions();
				if (existingOptions == null) {
					existingOptions = new ArrayList<FieldValue>();
				} 
				// Options are appended, so calling this twice adds the same options twice. options
				// must not be null.
				existingOptions.addAll(options);
				baseRequest.setExecutionOptions(existingOptions);
				restRequest.body = baseRequest.getBody();
			}
		}
	}
	
	@Override
	public Type responseType() {
		return BulkExecuteResponseData.class;
	}

	@Override
	public String messageType() {
		return "execute";
	}
	
	@Override
	public String service() {
		return "bulk";
	}
	
	/**
	 * Example: item keys "a", "b" and "c" give "a-b-c". If the first key is null it is returned at
	 * once, and any later null makes the whole key null. At least one item is required, because
	 * the first is read unconditionally.
	 */
	@Override
	public String getCacheKey() {
		// cache key is only for non transactional operations,
		// and only if all items return a cache key
		if (transactional)
			return null;
		
		int i=0;
		String key = requests.get(i).requestWrapper.getRequest().getCacheKey();
		if (key != null) {
			int numOfRequests = requests.size();
			for (i=1; i<numOfRequests; i++) {
				String subKey = requests.get(i).requestWrapper.getRequest().getCacheKey();
				if (subKey == null)
					return null;
				key += "-" + subKey;
			}
		}
		return key;
	}

    public void onResponse(Object data, boolean isFromCache) {
		BulkExecuteResponseData convertedData = (BulkExecuteResponseData)data;
		List<RestResponse> responses = convertedData.responses;
		List<BulkResponseItem> bulkResponse = new ArrayList<BulkResponseItem>();
		
		// The response list must hold at least as many entries as requests, in the same order.
		int numOfRequests = requests.size();
		for (int i=0; i<numOfRequests; i++) {
			BaseRequest baseRequest = requests.get(i).requestWrapper.getRequest();
			RestResponse response = responses.get(i);
            BulkResponseItem responseItem = new BulkResponseItem();
			
			Gson gson = new GsonBuilder().create();
			String jsonString = gson.toJson(response.body);
			// Only status 200 counts as success. Any other code, including other 2xx codes, has
			// its body parsed as a ResponseError.
			if (response.statusCode == 200) {
				//success
				responseItem.success = true;
				// The item's own conversion wins. Otherwise the body is turned back into JSON and
				// parsed as the item's response type; an item without one is not parsed, as when it
				// is sent alone.
				Object result = baseRequest.getConvertedResponseBody(response.body);
                if (result == null && baseRequest.responseType() != null)
					result = gson.fromJson(jsonString, baseRequest.responseType());
                responseItem.body = result;
			} else {
				//error
				responseItem.success = false;
				responseItem.body = gson.fromJson(jsonString, ResponseError.class);
			}
			bulkResponse.add(responseItem);
		}
		
		((Listener)listener).bulkExecuteRequestSuccess(this, bulkResponse, isFromCache);
	}
	
	@Override
	public void onErrorResponse(ResponseError error) {
		((Listener)listener).bulkExecuteRequestError(this, error);
	}
}
