/*
 * Describes Project work items: typeName returns "Project", used by the inherited Add action, and
 * four panels are appended to the inherited panel list.
 */
package com.solvaza.clarizen.definitions.workItem;

import java.util.List;

public class ProjectDefinitions extends WorkItemDefinitions {
    @Override
    public String typeName() {
        return "Project";
    }

    @Override
    public List<String> itemVisiblePanels() {
        List<String> sections = super.itemVisiblePanels();

        sections.add("AllChildren");
        sections.add("Resources");
        sections.add("Followers");
        sections.add("Documents");

        return sections;
    }
}
