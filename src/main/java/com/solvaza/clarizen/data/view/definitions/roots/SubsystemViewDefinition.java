/*
 * Root definition for a subsystem's view: how it is displayed, its module header layout, and its
 * sorting and filter definitions.
 */
package com.solvaza.clarizen.data.view.definitions.roots;

import com.solvaza.clarizen.data.view.definitions.collections.FiltersViewDefinition;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.data.view.definitions.collections.SortingViewDefinition;

public class SubsystemViewDefinition {

    /**
     * Display modes the view can take.
     */
    public enum DisplayOption
    {
        List,
        Chart,
        Thumbnail,
        ResourceLoad
    }

    public DisplayOption  displayOption;

    public ModuleViewDefinition mobileView;

    public SortingViewDefinition mobileSortingView;

    public FiltersViewDefinition mobileFiltersView;
}
