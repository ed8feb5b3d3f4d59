/*
 * Plain holder of a title and an untyped payload to expand.
 */
package com.solvaza.clarizen.dataObjects;

public class ExpandViewerData
{
    public String title;
    public Object expandData;
}
