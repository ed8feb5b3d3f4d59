/*
 * Declares the skill module: inherited resource-group actions plus UserGroups, Documents and
 * Followers panels, with "Skill" as the type name the inherited add action records.
 */
package com.solvaza.clarizen.definitions.resourceEntity;

import java.util.List;

public class SkillDefinitions extends ResourceGroupEntityDefinitions {

    public List<String> itemVisiblePanels()
    {
        List<String> visiblePanels = super.itemVisiblePanels();
        visiblePanels.add("UserGroups");
        visiblePanels.add("Documents");
        visiblePanels.add("Followers");
        return visiblePanels;
    }

    public String typeName() {
        return "Skill";
    }
}
