/*
 * Session, user and organization ids returned by a login.
 */
package com.solvaza.clarizen.data.login;

public class LoginResponseData {
    public String sessionId;
    public String userId;
    public String organizationId;
}
