/*
 * Wraps the list of relations shown in an object's details view.
 */
package com.solvaza.clarizen.data.view.definitions.collections;

import com.solvaza.clarizen.data.view.definitions.units.MobileRelation;

import java.util.List;

public class RelationsViewDefinition {

    public List<MobileRelation> relations;
}
