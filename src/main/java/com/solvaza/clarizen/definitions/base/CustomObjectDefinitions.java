/*
 * Definitions for custom object types: the module toolbar offers Search, Filter and Sort actions,
 * each shown as an action when there is room.
 */
package com.solvaza.clarizen.definitions.base;

import android.view.MenuItem;

import com.solvaza.clarizen.R;

import java.util.List;

public class CustomObjectDefinitions extends BaseDefinition {

    /**
     * Fixed type name shared by every custom type, whatever its own name.
     */
    public String typeName() {
        return "CustomItem";
    }

    @Override
    public List<ActionDefinition> moduleActions() {
        List<ActionDefinition> actions = super.moduleActions();
        ActionDefinition search = new ActionDefinition();
        search.icon = R.drawable.ic_search_white;
        // Orders 100, 200 and 300 place Search before Filter and Filter before Sort.
        search.order = 100;
        search.handler = "Search";
        search.title = "Search";
        search.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        actions.add(search);

        ActionDefinition filter = new ActionDefinition();
        filter.icon = R.drawable.ic_filter_white;
        // Filter alone sets a toggle icon alongside its normal icon.
        filter.toggleIcon = R.drawable.ic_filter_on;
        filter.order = 200;
        filter.handler = "Filter";
        filter.title = "Filter";
        filter.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        actions.add(filter);

        ActionDefinition sort = new ActionDefinition();
        sort.icon = R.drawable.ic_sort_white;
        sort.order = 300;
        sort.handler = "Sort";
        sort.title = "Sort";
        sort.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        actions.add(sort);

        return actions;
    }


}
