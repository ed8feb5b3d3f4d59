/*
 * Carries a single id field, the current view's id in a response.
 */
package com.solvaza.clarizen.data.view;

public class CurrentViewIdResponseData
{
    public String id;
}
