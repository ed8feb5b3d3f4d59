/*
 * Wraps the list of individual responses returned by a bulk execution.
 */
package com.solvaza.clarizen.data.bulk;

import java.util.List;

public class BulkExecuteResponseData {
    public List<RestResponse> responses;
}
