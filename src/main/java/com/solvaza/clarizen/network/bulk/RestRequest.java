/*
 * Holds one item of a bulk call. BulkExecuteRequest.addRequest fills in url, method and body, and
 * requestWrapper keeps the original request so each response can be routed back to it.
 */
package com.solvaza.clarizen.network.bulk;

import com.solvaza.clarizen.network.base.BaseRequest;

public class RestRequest
{
	//a wrapper holding the original request
	public class RequestWrapper {
		//private
		private BaseRequest request;
		public RequestWrapper(BaseRequest request) {
			this.request = request;
		}
		public BaseRequest getRequest() {
			return request;
		}
	}
	
	//public
	public String url;
	public String method;
	public Object body;
	public RequestWrapper requestWrapper;
	
	public RestRequest(BaseRequest baseRequest) {
		this.requestWrapper = new RequestWrapper(baseRequest);
	}
}
