/*
 * Serializable input for building an object details screen: entity, ids, link and panel flags, and
 * an untyped view definition converted on demand.
 */
package com.solvaza.clarizen.dataObjects;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.view.definitions.roots.ObjectDetailsViewDefinition;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class ObjectDetailGeneratorData implements Serializable
{
    private static final long serialVersionUID = 465434454L; //any long
    public String entityId;
    public Object viewDefinition;
    public GenericEntity entity;
    public String linkId;
    public boolean openInWorkPlanPanel = false;
    public boolean itemLinksHaveActions;
    public Object linksHaveCustomActions;
    public String viewId;
    /**
     * Cache for the converted view definition; it starts null and is filled on the first
     * getViewDefinition call.
     */
    private ObjectDetailsViewDefinition definition = null;

    public ObjectDetailsViewDefinition getViewDefinition()
    {
        // Round-trips the untyped viewDefinition through JSON, so a map of fields is mapped onto
        // ObjectDetailsViewDefinition; the result is cached and later changes to viewDefinition
        // are not seen.
        if (definition == null)
        {
            Gson gson = new GsonBuilder().create();
            definition = gson.fromJson(gson.toJson(viewDefinition), ObjectDetailsViewDefinition.class);
        }
        return definition;
    }
}
