/*
 * Describes Task work items: typeName supplies "Task", which the inherited Add action stores, and
 * four panels are appended after the inherited ones.
 */
package com.solvaza.clarizen.definitions.workItem;

import java.util.List;

public class GenericTaskDefinitions extends WorkItemDefinitions {
    @Override
    public String typeName() {
        return "Task";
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
