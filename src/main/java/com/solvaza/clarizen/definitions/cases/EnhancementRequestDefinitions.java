/*
 * Reuses case actions and panels, naming the type EnhancementRequest.
 */
package com.solvaza.clarizen.definitions.cases;

public class EnhancementRequestDefinitions extends CaseDefinitions {
    @Override
    public String typeName() { return "EnhancementRequest"; }
}
