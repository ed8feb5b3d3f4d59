/*
 * Serializable list screen settings whose view definition is stored as JSON text and rebuilt as a
 * SubsystemViewDefinition on first read, then cached.
 */
package com.solvaza.clarizen.dataObjects;

import com.solvaza.clarizen.data.view.definitions.roots.SubsystemViewDefinition;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class ListViewData implements Serializable
{
    private static final long serialVersionUID = 465436484L; //any long
    public boolean showBackButton;
    public String titleStr;
    public String type;
    private String viewDefinition;
    private SubsystemViewDefinition definition = null;
    public String viewId;

    /**
     * Any object is accepted; Gson writes its fields, and on reading back only those that match
     * SubsystemViewDefinition are filled in.
     */
    public void setViewDefinition(Object viewDefinition)
    {
        Gson gson = new GsonBuilder().create();
        this.viewDefinition = gson.toJson(viewDefinition);
    }

    public SubsystemViewDefinition getViewDefinition()
    {
        // Parsed once; later calls return the cached object even if setViewDefinition has since
        // been called, and while no text is set Gson yields null, so parsing is tried again on
        // each call.
        if (definition == null)
        {
            Gson gson = new GsonBuilder().create();
            definition = gson.fromJson(viewDefinition, SubsystemViewDefinition.class);
        }
        return definition;
    }
}
