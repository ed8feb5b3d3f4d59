/*
 * Declares the job-title module: inherited resource-group actions plus Users, Documents and
 * Followers panels, with "JobTitle" as the type name the inherited add action records.
 */
package com.solvaza.clarizen.definitions.resourceEntity;

import java.util.List;

public class JobTitleDefinitions extends ResourceGroupEntityDefinitions {

    public List<String> itemVisiblePanels()
    {
        List<String> visiblePanels = super.itemVisiblePanels();
        visiblePanels.add("Users");
        visiblePanels.add("Documents");
        visiblePanels.add("Followers");
        return visiblePanels;
    }

    public String typeName() {
        return "JobTitle";
    }
}
