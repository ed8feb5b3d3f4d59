/*
 * Sends BaseRequest objects through one Volley queue, building each URL from serverLocation and
 * giving every NetworkRequest the current session id, token data and time zone offset. When
 * caching applies, a success is compared with the stored ETag, and unchanged data is not
 * delivered. Failures become a ResponseError. A SessionTimeout body parks the request in
 * pendingRequests and re-authenticates, either by login with stored credentials or by refreshing
 * the OAuth token; the parked request is then resent or failed. serverLocation is passed on as is,
 * so it is null until setServerLocation runs.
 */
package com.solvaza.clarizen.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.auth.AuthHelper;
import com.solvaza.clarizen.data.login.LoginResponseData;
import com.solvaza.clarizen.dataObjects.TokenData;
import com.solvaza.clarizen.helpers.TimeZoneHelper;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.login.LoginRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Passes itself to each LoginRequest it creates, so the login outcome arrives at
 * loginRequestSuccess or loginRequestError below.
 */
public class NetworkManager implements LoginRequest.Listener {
    private RequestQueue requestQueue;
	private TokenData tokenData;
	private Context ctx;
	/**
	 * Holds one request waiting for re-authentication. doLoginAndRequest sets it, and
	 * resendPandingRequests or loginRequestError clears it. A second timeout that arrives before
	 * either clear replaces the first request.
	 */
	private BaseRequest pendingRequests;
	private String sessionId;
	private String serverLocation;
	/**
	 * Stays 0 until initClientTimeZoneOffset runs, and NetworkRequest sends no time zone header
	 * for 0.
	 */
	private int clientTimeZoneOffset;


	public NetworkManager(Context ctx) {
		this.requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
		// ctx is kept as passed, and getLoginRequest later uses it to read credentials.
		this.ctx = ctx;
	}

	public void setSessionId(String sid){
		this.sessionId = sid;
	}

	public void setServerLocation(String location) {
		// A slash is always appended, so a location X becomes X/, and one already ending in a
		// slash gets two.
		serverLocation = location + "/";
	}

	public void initClientTimeZoneOffset(){
		TimeZoneHelper helper = new TimeZoneHelper();
		clientTimeZoneOffset = helper.retrieveClientTimeZoneOffset();
	}

	public boolean isConnectedToTB(){
		// Reads the flag from shared preferences and returns false when it is absent.
		return APP.preferences().getBoolean("preferencesKeyConnectedToTb" , false);
	}

	public void setAuthenticationTokeData(TokenData tokenData) {
		this.tokenData = tokenData;
	}

	public void sendRequest(final BaseRequest request) {
		String finalUrl = request.addMessagePathToUrl(serverLocation);
		// The message path is added first and the query parameters after it, onto the URL that
		// includes the path.
		finalUrl = request.addParamsToUrl(finalUrl);

		NetworkRequest networkRequest = new NetworkRequest(request.getMethod(), finalUrl, request.getBody(), new Response.Listener<NetworkResponse>() {
			@Override
			public void onResponse(NetworkResponse response) {
				boolean shouldDeliver = true;
				// The ETag check runs only when the request has an ETag key, ignoreCache is false
				// and the "Save Mobile Cache" setting is true. Otherwise every success is
				// delivered.
				if( request.getETagKey() != null && !request.ignoreCache && APP.systemSettings().valueAsBoolean("Save Mobile Cache")) {
					//handle e tag
					SharedPreferences sp = APP.preferences();
					// The key includes a hash of the user id. With no user id the key is "", so
					// all such requests share that one entry.
					String key = buildPreferencesETagKey(request.getETagKey());

					String existing = sp.getString(key ,null);
					String newTag = response.headers.get("ETag");

					// The response is delivered when no tag is stored or the tags differ. Stored
					// "a" and received "a" drops the response, and the request then gets neither
					// onSuccess nor onError.
					shouldDeliver = existing == null || !existing.equals(newTag);
					if (shouldDeliver) {
						// A null newTag stored here removes the entry, because SharedPreferences
						// treats putString with null as a remove.
						sp.edit().putString(key, newTag).apply();
					}
				}

				if (shouldDeliver) {
					request.onSuccess(response.data, false);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Volley leaves networkResponse null when no HTTP response arrived, such as a
				// timeout or no connection. The message comes from the cause when it has one.
				if (error.networkResponse == null){
					ResponseError responseError = new ResponseError();
					if( error.getCause() != null && StringUtils.isNotEmpty(error.getCause().getMessage())) {
						responseError.message = error.getCause().getMessage();
					}else{
						responseError.message = "Ooopppsss something went wrong";
					}

					request.onError(responseError);
				}else {
					// 501 and 502 get a fixed message without reading the body.
					if (error.networkResponse.statusCode == 502 || error.networkResponse.statusCode == 501) {
						ResponseError responseError = new ResponseError();
						responseError.message = "Unable to connect to the server";
						request.onError(responseError);
						return;
					}
					if (error.networkResponse.statusCode == 404) {
						ResponseError responseError = new ResponseError();
						responseError.message = "404 - File or directory not found";
						request.onError(responseError);
						return;
					}

					String stringResponse = "";
					if( error.networkResponse.data != null ) {
						// The bytes are decoded with the platform default charset.
						stringResponse = new String(error.networkResponse.data);
					}

					// The body is read as a ResponseError in JSON. Only SessionTimeout triggers
					// re-login and a resend; a body that fails to parse is reported as raw text,
					// and an empty one gets the general message.
					try {
						Gson gson = new GsonBuilder().create();
						ResponseError responseError = gson.fromJson(stringResponse, ResponseError.class);
						// Gson returns null for an empty body, so that case falls back to the
						// general message.
						if (responseError == null) {
							responseError = new ResponseError();
							responseError.message = "Ooopppsss something went wrong";
						}
						if (ResponseError.ErrorCode.SessionTimeout.equals(responseError.errorCode)){
							// No error is reported to the request here. Its outcome comes after
							// re-authentication finishes.
							doLoginAndRequest(request);
						}else{
							request.onError(responseError);
						}
					}catch (Exception e){
						ResponseError responseError = new ResponseError();
						responseError.message = stringResponse;
						request.onError(responseError);
					}
				}
			}
		});

		networkRequest.setBaseRequest(request);
		networkRequest.setSessionId(sessionId);
		networkRequest.setTokenData(tokenData);
		networkRequest.setClientTimeZoneOffset(clientTimeZoneOffset);

		requestQueue.add(networkRequest);
	}

	/**
	 * The key has the form ETagKey-hash. For example, "projects" with a user id hash of 123 gives
	 * "projects-123". It returns "" when there is no user id.
	 */
	public static String buildPreferencesETagKey( String ETagKey ){
		String userId = APP.userSettings().userId;
		if( userId == null || userId.isEmpty()){
			return "";
		}

		return String.format("%s-%d" ,ETagKey, userId.hashCode());
	}


	  // ====================
	 // = Get Url Response =
	// ====================
	public static interface UrlRequestListener {
		/**
		 * requestData is the map given to getUrlResponse, returned as passed.
		 */
		public void onUrlComplete(Map<String, String> responseHeaders, byte[] data, Map<String, Object> requestData);

		/**
		 * By default errors are ignored.
		 */
		public default void onUrlError(VolleyError error) {
		}
	}

	/**
	 * Sent without session, token, ETag or time zone headers. onUrlComplete is called only on
	 * success, and data is passed back unchanged; a failure goes to onUrlError.
	 */
	public void getUrlResponse(String url, final Map<String, Object> data, final UrlRequestListener listener) {

		// getHeaders still adds the fixed CallOptions and ClzApiRequester headers, and the
		// 180-second retry policy also applies.
		NetworkRequest request = new NetworkRequest( Request.Method.GET, url, null, new Response.Listener<NetworkResponse>() {
				@Override
				public void onResponse(NetworkResponse response) {
					listener.onUrlComplete(response.headers, response.data, data);
				}
			} , new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					listener.onUrlError(error);
				}
			}
		);

		requestQueue.add(request);

	}



	private void doLoginAndRequest(BaseRequest request){
		// The request is stored before branching, so login callbacks and the refresh result can
		// resend or fail it.
		pendingRequests = request;
		LoginRequest loginRequest = getLoginRequest();
		//Perform Refresh Token OR Login
		if (loginRequest != null) {
			sendRequest(loginRequest);
		} else if (tokenData == null) {
			// Neither credentials nor a token are left to sign in with.
			loginRequestError(null, null);
		} else {
			// tokenData is non-null here, which getRefreshToken relies on.
			String url = getRefreshToken();
			getUrlResponse(url, null, new UrlRequestListener() {
                @Override
                public void onUrlComplete(Map<String, String> responseHeaders, byte[] data, Map<String, Object> requestData) {
                    // A null body leaves pendingRequests set, and the request is neither resent
                    // nor failed.
                    if (data != null) {
                        String output = null;
                        try {
                            // Every Java platform supports UTF-8, so the catch branch does not run
                            // in practice.
                            output = new String(data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        TokenData tokenData = new TokenData(output);
						if (tokenData.isTokenRevoked()) {
							tokenData = null;
							//whenever token revoked it is reset to null ...
							APP.preferences().edit().putString("preferencesTokenData", null).commit();
						}
                        NetworkManager.this.tokenData = tokenData;
						if( tokenData == null ){
							// The request gets the "Token Revoked" error, but pendingRequests is
							// not cleared on this path.
							if( pendingRequests != null ){
								ResponseError responseError = new ResponseError();
								responseError.message = "Token Revoked";
								pendingRequests.onError(responseError);
							}else{
								Toast.makeText(APP.getContext(), "Token Revoked", Toast.LENGTH_LONG).show();
							}
						}else {
							// Because this stored string is non-null, getLoginRequest returns null
							// afterwards, so later timeouts take the refresh path.
							APP.preferences().edit().putString("preferencesTokenData", tokenData.getEncryptedTokenString()).commit();
							resendPandingRequests();
						}
                    }

				}

				@Override
				public void onUrlError(VolleyError error) {
					// The token could not be refreshed, so the pending request fails as a failed
					// re-login does.
					loginRequestError(null, null);
				}
			});
		}
	}

    private String getRefreshToken(){
        // The base comes from preferences. If it is missing, the URL starts with "null".
        String tokenUrl = APP.preferences().getString("preferencesAppLocation", null) +
        	"/Pages/Service/OAuth/v2/MobileRefreshToken?refresh_token=" + tokenData.getRefreshToken();
        return tokenUrl;
    }

	private LoginRequest getLoginRequest(){
		String tokenDataStr = APP.preferences().getString("preferencesTokenData", null);
		Pair<String,String> creds = AuthHelper.GetCreds(ctx);
		String userName = creds == null ? null : creds.first;
		String password = creds == null ? null : creds.second;
		return tokenDataStr == null &&
			userName != null && !userName.isEmpty() && password != null && !password.isEmpty() ?
			new LoginRequest(this, userName, password) :
			null;
	}


	/**
	 * sendRequest only enqueues, so pendingRequests is null again before the resent request's
	 * response arrives, and a new timeout can park it again.
	 */
	private void resendPandingRequests(){
		if (pendingRequests != null) {
			sendRequest(pendingRequests);
		}
		pendingRequests = null;
	}

	@Override
	public void loginRequestSuccess(LoginRequest request, LoginResponseData responseData) {
		// The session id is set before resending, so the resent request carries it. A valid token
		// still overrides it in NetworkRequest.getHeaders.
		setSessionId(responseData.sessionId);
		resendPandingRequests();
	}

	@Override
	public void loginRequestError(LoginRequest request, ResponseError error) {
		// Stored username and password are dropped, so the next re-authentication cannot attempt
		// login again. The pending request fails once with the login error and is dropped.
		APP.preferences().edit().
				putString("preferencesUsername", null).
				putString("preferencesPassword", null).commit();

		ResponseError responseError = new ResponseError();
		responseError.message = "Please, sign in";

		// The field is copied and cleared before onError, so a new timeout raised from the
		// callback is not lost.
		BaseRequest pendingRequest = pendingRequests;
		pendingRequests = null;
		if (pendingRequest != null) {
			pendingRequest.onError(responseError);
		}
	}

}
