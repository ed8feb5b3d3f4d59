/*
 * Root definition for an object's details view, holding its relations view.
 */
package com.solvaza.clarizen.data.view.definitions.roots;

import com.solvaza.clarizen.data.view.definitions.collections.RelationsViewDefinition;

public class ObjectDetailsViewDefinition {

    public RelationsViewDefinition mobileRelationsView;
}
