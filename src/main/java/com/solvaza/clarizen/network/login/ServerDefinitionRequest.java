/*
 * Asks the "authentication" service for a "getserverdefinition" message and passes the
 * ServerDefinitionResponseData reply, or the error, to the nested Listener. addHeadersToMap adds
 * two headers only when organizationId is non-null. The organization id, user name, password and
 * flag are public fields that the caller fills after construction.
 */
package com.solvaza.clarizen.network.login;

import com.solvaza.clarizen.data.login.ServerDefinitionResponseData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ServerDefinitionRequest extends BaseRequest
{

	public ServerDefinitionRequest(Listener listener)
	{
		super(listener);
	}

	/**
	 * Each request gets its own LoginOptions, as LoginRequest does.
	 */
	private LoginOptions loginOptions = new LoginOptions();

	public boolean retrieveOrganizationId = false;
	/**
	 * All three start null, because the constructor sets none of them.
	 */
	public String organizationId, userName, password;

	@Override
	public Type responseType()
	{
		return ServerDefinitionResponseData.class;
	}

	@Override
	public void addHeadersToMap(HashMap<String, String> headers)
	{
		// With organizationId "abc", the map gets Session "1_abc" and ThrowNotAuthException
		// "true". With null, the map is left unchanged. An empty string still adds Session "1_".
		if (organizationId != null)
		{
			headers.put("Session", "1_" + organizationId);
			headers.put("ThrowNotAuthException", "true");
		}
	}

	/**
	 * The cached flag is ignored, and the response is cast straight to ServerDefinitionResponseData.
	 */
	@Override
	public void onResponse(Object response, boolean cached)
	{
		((Listener) this.listener).serverDefinitionRequestSuccess(this, (ServerDefinitionResponseData) response);
	}

	@Override
	public void onErrorResponse(ResponseError error)
	{
		((Listener) this.listener).serverDefinitionRequestError(this, error);
	}

	@Override
	public String messageType()
	{
		return "getserverdefinition";
	}

	@Override
	public String service()
	{
		return "authentication";
	}

	public interface Listener extends BaseRequestListener
	{

		void serverDefinitionRequestSuccess(ServerDefinitionRequest request, ServerDefinitionResponseData response);

		void serverDefinitionRequestError(ServerDefinitionRequest request, ResponseError error);
	}
}
