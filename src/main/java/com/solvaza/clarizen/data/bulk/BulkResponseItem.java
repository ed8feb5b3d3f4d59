/*
 * One bulk result: a success flag, error details if any, and an untyped body.
 */
package com.solvaza.clarizen.data.bulk;

import com.solvaza.clarizen.network.base.ResponseError;

public class BulkResponseItem {
    public boolean success;
    public ResponseError error;
    public Object body;
}
