/*
 * One navigation entry: its id, display name and image data held as a string.
 */
package com.solvaza.clarizen.data.view.definitions;

public class NavigationPanelItem
{
    public String navigationId;
    public String imageBytes;
    public String displayName;
}
