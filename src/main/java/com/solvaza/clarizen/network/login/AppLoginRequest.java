/*
 * Sends an "applogin" message to the "utils" service with a return URL. It hands the
 * AppLoginResponseData reply, or the error, to the nested Listener. Like the download and logout
 * requests, it overrides getMethod to return 0.
 */
package com.solvaza.clarizen.network.login;

import com.solvaza.clarizen.data.login.AppLoginResponseData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class AppLoginRequest extends BaseRequest
{
	/**
	 * Not set by the constructor, so it stays null unless a caller assigns it.
	 */
	public String returnUrl;

	public AppLoginRequest(Listener listener)
	{
		super(listener);
	}

	@Override
	public Type responseType()
	{
		return AppLoginResponseData.class;
	}

	/**
	 * The response is cast straight to AppLoginResponseData, and the cached flag is ignored.
	 */
	@Override
	public void onResponse(Object response, boolean cached)
	{
		((Listener) this.listener).appLoginRequestSuccess(this, (AppLoginResponseData) response);
	}

	@Override
	public void onErrorResponse(ResponseError error)
	{
		((Listener) this.listener).appLoginRequestError(this, error);
	}

	/**
	 * Returns 0, the same value that DownloadDataRequest, GetUploadUrlRequest and LogoutRequest
	 * return.
	 */
	@Override
	public int getMethod()
	{
		return 0;
	}

	@Override
	public String messageType()
	{
		return "applogin";
	}

	@Override
	public String service()
	{
		return "utils";
	}

	public interface Listener extends BaseRequestListener
	{

		void appLoginRequestSuccess(AppLoginRequest request, AppLoginResponseData response);

		void appLoginRequestError(AppLoginRequest request, ResponseError error);
	}
}
