/*
 * Sends a "logout" message to the "authentication" service and reports only success or failure to
 * the nested Listener, with no reply data.
 */
package com.solvaza.clarizen.network.login;

import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class LogoutRequest extends BaseRequest
{

	public LogoutRequest(Listener listener)
	{
		super(listener);
	}

	/**
	 * Returns null, and onResponse never reads its response argument, so the success callback
	 * receives only the request.
	 */
	@Override
	public Type responseType()
	{
		return null;
	}

	@Override
	public void onResponse(Object response, boolean cached)
	{
		((Listener) this.listener).logoutRequestSuccess(this);
	}

	@Override
	public void onErrorResponse(ResponseError error)
	{
		((Listener) this.listener).logoutRequestError(this, error);
	}

	@Override
	public int getMethod()
	{
		return 0;
	}

	@Override
	public String messageType()
	{
		return "logout";
	}

	@Override
	public String service()
	{
		return "authentication";
	}

	public interface Listener extends BaseRequestListener
	{
		void logoutRequestSuccess(LogoutRequest request);

		void logoutRequestError(LogoutRequest request, ResponseError error);
	}
}
