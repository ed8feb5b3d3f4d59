/*
 * Holds a list of relations, each with a name and an authorization flag.
 */
package com.solvaza.clarizen.data.view;

import com.solvaza.clarizen.data.view.definitions.EntityWritableRelation;

import java.util.List;

public class EntityWritableRelationsResponseData
{
    public List<EntityWritableRelation> relations;
}
