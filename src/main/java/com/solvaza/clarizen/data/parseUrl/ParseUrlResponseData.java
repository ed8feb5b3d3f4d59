/*
 * Parse result: a type string plus a name-keyed map of untyped data.
 */
package com.solvaza.clarizen.data.parseUrl;

import java.util.Map;

public class ParseUrlResponseData {
    public String type;
    public Map<String, Object> data;
}
