/*
 * Serializable holder pairing a class API name and view id with a title and a count.
 */
package com.solvaza.clarizen.dataObjects;

import java.io.Serializable;

public class ActivityItemData implements Serializable
{
    public String   classApiName;
    public String   viewId;
    public String   title;
    public Double   count;
}
