/*
 * Sends a "login" message to the "authentication" service with a username, a password and a
 * LoginOptions instance. It then forwards the LoginResponseData reply, or the error, to the nested
 * Listener.
 */
package com.solvaza.clarizen.network.login;

import com.solvaza.clarizen.data.login.LoginResponseData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class LoginRequest extends BaseRequest
{
	/**
	 * The constructor makes a new LoginOptions for each request, so requests never share options.
	 */
	private LoginOptions loginOptions;

	public LoginRequest(Listener listener, String username, String password)
	{
		super(listener);
		this.username = username;
		this.password = password;
		this.loginOptions = new LoginOptions();
	}

	/**
	 * Username and password are set from the constructor but stay public, so callers can replace
	 * them later.
	 */
	public String username;

	public String password;

	@Override
	public Type responseType()
	{
		return LoginResponseData.class;
	}

	/**
	 * The cached flag is ignored, and the reply is cast straight to LoginResponseData.
	 */
	@Override
	public void onResponse(Object response, boolean cached)
	{
		((Listener) this.listener).loginRequestSuccess(this, (LoginResponseData) response);
	}

	@Override
	public void onErrorResponse(ResponseError error)
	{
		((Listener) this.listener).loginRequestError(this, error);
	}

	@Override
	public String messageType()
	{
		return "login";
	}

	@Override
	public String service()
	{
		return "authentication";
	}

	public interface Listener extends BaseRequestListener
	{
		void loginRequestSuccess(LoginRequest request, LoginResponseData response);

		void loginRequestError(LoginRequest request, ResponseError error);
	}
}
