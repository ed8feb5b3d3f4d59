/*
 * Describes Milestone work items: typeName gives "Milestone" for the inherited Add action, and
 * three panels follow the inherited ones, with no Resources panel.
 */
package com.solvaza.clarizen.definitions.workItem;

import java.util.List;

public class MilestoneDefinitions extends WorkItemDefinitions {
    @Override
    public String typeName() {
        return "Milestone";
    }

    @Override
    public List<String> itemVisiblePanels() {
        List<String> sections = super.itemVisiblePanels();

        sections.add("AllChildren");
        sections.add("Followers");
        sections.add("Documents");

        return sections;
    }
}
