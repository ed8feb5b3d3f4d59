/*
 * Holds raw setting values, which SystemSettings reads by position and pairs with the requested
 * name at the same index.
 */
package com.solvaza.clarizen.data.userInfo;

import java.util.List;

public class SystemSettingsResponseData
{
    public List<Object> values;
}
