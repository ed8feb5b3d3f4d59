/*
 * Carries the URL returned by an app login.
 */
package com.solvaza.clarizen.data.login;

public class AppLoginResponseData {
    public String url;
}
