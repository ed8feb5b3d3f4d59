/*
 * Holds default login option values; LoginRequest and ServerDefinitionRequest each keep their own
 * new instance.
 */
package com.solvaza.clarizen.network.login;

class LoginOptions
{
	String applicationId = "androidClarizen";
	String partnerId = "YOUR_PARTNER_ID";
	String clientVersion = "1";

	String _type = "extendedLoginOptions";

	public LoginOptions()
	{
	}

}
