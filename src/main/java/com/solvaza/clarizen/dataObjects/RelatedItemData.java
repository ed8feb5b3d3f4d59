/*
 * Serializable related-item entry whose MobileRelation is stored as JSON text by the setter and
 * parsed back on the first get, then cached.
 */
package com.solvaza.clarizen.dataObjects;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.view.definitions.units.MobileRelation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class RelatedItemData implements Serializable
{
    private static final long serialVersionUID = 465434454L;  //any long
    public String title;
    private Object definitionObject;
    private MobileRelation definition;
    public GenericEntity entity;
    public String viewId;

    public void setDefinitionObject(MobileRelation definition)
    {
        Gson gson = new GsonBuilder().create();
        // Stores a String, so the getter's toString call yields this JSON text unchanged.
        definitionObject = gson.toJson(definition);
    }

    public MobileRelation getDefinitionObject()
    {
        // The setter must run before the first get, since definitionObject starts null; a set
        // after a get is not seen because the cached object is returned.
        if (definition == null)
        {
            Gson gson = new GsonBuilder().create();
            definition = gson.fromJson(definitionObject.toString(), MobileRelation.class);
        }
        return definition;
    }
}
