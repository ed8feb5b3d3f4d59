/*
 * Supplies the Bug type name; all case actions and panels are inherited.
 */
package com.solvaza.clarizen.definitions.cases;

public class BugDefinitions extends CaseDefinitions {
    @Override
    public String typeName() { return "Bug"; }
}
