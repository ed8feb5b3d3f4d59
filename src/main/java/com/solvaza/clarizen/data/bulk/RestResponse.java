/*
 * One response entry: its numeric status code and an untyped body.
 */
package com.solvaza.clarizen.data.bulk;

public class RestResponse {
    public int statusCode;
    public Object body;
}
