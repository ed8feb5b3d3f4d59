/*
 * One button's icon, label, disabled flag, optional background colour and tag.
 */
package com.solvaza.clarizen.dataObjects;

public class FabButtonData
{
    public int icon;
    public String label;
    public boolean disabled;
    public Integer backgroundColor;
    public Object tag;

    /**
     * Colour and tag stay null until a caller sets them.
     */
    public FabButtonData()
    {
        backgroundColor = null;
        tag = null;
    }
}
