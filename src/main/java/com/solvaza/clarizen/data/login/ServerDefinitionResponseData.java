/*
 * App and server locations, plus an organization id that may be null, used for login.
 */
package com.solvaza.clarizen.data.login;

public class ServerDefinitionResponseData {
    public String appLocation;
    public String serverLocation;
    public Integer organizationId;
}
