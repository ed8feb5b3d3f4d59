/*
 * A Volley JsonRequest that hands the raw NetworkResponse, with headers and bytes, to its listener
 * instead of parsed JSON. NetworkManager creates it, sets the base request, session id, token data
 * and offset, then queues it. Volley calls getHeaders when it builds the call, so those setters
 * must run before queuing.
 */
package com.solvaza.clarizen.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.dataObjects.TokenData;
import com.solvaza.clarizen.helpers.TimeZoneHelper;
import com.solvaza.clarizen.network.base.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class NetworkRequest extends JsonRequest<NetworkResponse> {
	private String sessionId;
	private TokenData tokenData;
	private BaseRequest baseRequest;
	private int clientTimeZoneOffset;

	NetworkRequest(int method, String url, String requestBody, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
		// Each attempt waits up to 180000 ms (180 s), with Volley's default retry count and
		// backoff multiplier.
		this.setRetryPolicy(new DefaultRetryPolicy(180000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	public void setBaseRequest(BaseRequest baseRequest){
		this.baseRequest = baseRequest;
	}

	public void setSessionId(String sessionId){
		this.sessionId = sessionId;
	}

	public void setTokenData(TokenData tokenData){
		this.tokenData = tokenData;
	}

	public void setClientTimeZoneOffset(int clientTimeZoneOffset) {
		this.clientTimeZoneOffset = clientTimeZoneOffset;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		HashMap<String, String> headerParams = new HashMap<String, String>();

		if ( baseRequest != null && baseRequest.getETagKey() != null ) {
			// Even when caching is off, the header is still sent, with "-".
			boolean doETag = !baseRequest.ignoreCache && APP.systemSettings().valueAsBoolean("Save Mobile Cache");

			String eTag = null;
			if(doETag) {
				eTag = APP.preferences().getString(NetworkManager.buildPreferencesETagKey(baseRequest.getETagKey()), null);
			}
			//if it's "-" it will add the header, but will always fail the match
			headerParams.put("If-None-Match",eTag != null ? eTag : "-" );
		}
		headerParams.put("CallOptions", "QuestionsAutoHandling=false");
		headerParams.put("ClzApiRequester", "Mobile-Android");

		if ( sessionId != null){
			headerParams.put("AUTHORIZATION","Session " + sessionId);
		}
		if (tokenData != null && tokenData.isValid()) {
			// This uses the same key as the session header, so a valid token replaces the session
			// value when both are set.
			headerParams.put("AUTHORIZATION", tokenData.getTokenType() + " " + tokenData.getAccessToken());
		}

		// A real offset of 0 cannot be told apart from an unset one, and neither sends the header.
		if (clientTimeZoneOffset != 0){
			headerParams.put(TimeZoneHelper.TimeZoneHeader , String.valueOf(clientTimeZoneOffset));
		}

		if (baseRequest != null){
			// The base request's headers go in last, so it can override any header set above.
			baseRequest.addHeadersToMap(headerParams);
		}

		return headerParams;
	}

	@Override
	protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
		// The response is passed through unchanged, with a cache entry built from its headers.
		return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
	}
}
