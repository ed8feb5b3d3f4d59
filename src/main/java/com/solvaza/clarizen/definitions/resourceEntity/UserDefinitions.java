/*
 * Configures the user module directly on BaseDefinition, so it inherits nothing from the
 * resource-group classes beside it even though much of its code matches theirs. Module actions add
 * search, filter and sort; row actions add delete and More; overlay rows reuse the item actions,
 * which add relation, follow and delete after the base item actions. No typeName override appears
 * here, so the add action writes the literal "User".
 */
package com.solvaza.clarizen.definitions.resourceEntity;

import android.view.MenuItem;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.BaseDefinition;

import java.util.List;
import java.util.Map;

public class UserDefinitions extends BaseDefinition {



    /**
     * Unlike the resource-group version, params is ignored and the Add action is always filled in,
     * with order 300 and typeName "User" in its data.
     */
    public ActionDefinition getModuleAddDefinition(Map<String, Object>params)
    {
        ActionDefinition addActions = new ActionDefinition();
        addActions.order=300; addActions.handler = "Add"; addActions.title= "Add"; addActions.icon = R.drawable.ic_add_simple_white; addActions.data.put("typeName", "User");
        return addActions;
    }

    public List<ActionDefinition> moduleActions()
    {
        // Search, filter and sort get orders 100, 200 and 300 and may sit in the action bar when
        // room allows; filter also has a toggle icon.
        List<ActionDefinition> actions =super.moduleActions();;
        ActionDefinition searchActions = new ActionDefinition();
        searchActions.icon=R.drawable.ic_search_white;
        searchActions.order = 100; searchActions.handler = "Search"; searchActions.title="Search"; searchActions.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        actions.add(searchActions);

        ActionDefinition filterActions = new ActionDefinition();
        filterActions.icon=R.drawable.ic_filter_white;
        filterActions.toggleIcon = R.drawable.ic_filter_on;
        filterActions.order = 200; filterActions.handler = "Filter"; filterActions.title="Filter"; filterActions.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        actions.add(filterActions);

        ActionDefinition sortActions = new ActionDefinition();
        sortActions.icon=R.drawable.ic_sort_white;
        sortActions.order = 300; sortActions.handler = "Sort"; sortActions.title="Sort"; sortActions.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        actions.add(sortActions);


        return actions;
    }

    /**
     * asActionBar only chooses white or dark icons; the More entry names the row overlay through
     * its moreActionType.
     */
    public List<ActionDefinition> moduleRowActions(boolean asActionBar)
    {
        List<ActionDefinition> actions =super.moduleActions();;
        ActionDefinition deleteActions = new ActionDefinition();
        deleteActions.icon=asActionBar?R.drawable.ic_delete_white:R.drawable.ic_delete_black;
        deleteActions.handler = "Delete"; deleteActions.title="Delete";
        actions.add(deleteActions);

        ActionDefinition moreActions = new ActionDefinition();
        moreActions.icon=asActionBar?R.drawable.ic_more_vert_white:R.drawable.ic_more_vert;
        moreActions.handler = "More"; moreActions.moreActionType= ActionDefinition.ActionType.ActionsTypeModuleRowOverlay;
        actions.add(moreActions);


        return actions;
    }

    /**
     * Passing false keeps overlay icons dark.
     */
    public List<ActionDefinition> moduleRowOverlayActionsWithParams(Map<String, Object>params)
    {
        return itemActionsWithParams(params,false);
    }

    /**
     * Extends the base item actions rather than starting fresh, then adds relation, follow and
     * delete; there is no camera or like entry here.
     */
    public List<ActionDefinition> itemActionsWithParams(Map<String, Object>params,boolean isActionBar)
    {
        List<ActionDefinition> actions = super.itemActionsWithParams(params,isActionBar);
        // Null params include the relation action; otherwise hasRelationsToAdd is stringified and
        // parsed, so "true" in any case passes and an absent key fails.
        if (params == null || Boolean.parseBoolean(String.valueOf(params.get("hasRelationsToAdd"))) == true)
        {
            ActionDefinition relActions = new ActionDefinition();
            relActions.handler = "ChooseRelation";
            relActions.title = "Add Related";
            relActions.icon = isActionBar ? R.drawable.ic_add_white : R.drawable.ic_add;
            actions.add(relActions);
        }

        // Follow is always present; its toggle title and icon describe the Unfollow state.
        ActionDefinition followActions = new ActionDefinition();
        followActions.handler = "Follow";
        followActions.title="Follow";
        followActions.toggleTitle="Unfollow";
        followActions.icon = isActionBar?R.drawable.ic_follow_white:R.drawable.ic_follow;
        followActions.toggleIcon = isActionBar?R.drawable.ic_unfollow_white:R.drawable.ic_unfollow;
        actions.add(followActions)    ;

        ActionDefinition deleteActions = new ActionDefinition();
        deleteActions.handler = "Delete";
        deleteActions.title ="Delete";
        deleteActions.icon = isActionBar?R.drawable.ic_delete_white:R.drawable.ic_delete_black;
        actions.add(deleteActions)    ;

        return actions;
    }

    public List<String> itemVisiblePanels()
    {
        // Adds three panels after the inherited ones: MemberOfGroups, Documents and Followers.
        List<String> visiblePanels = super.itemVisiblePanels();
        visiblePanels.add("MemberOfGroups");
        visiblePanels.add("Documents");
        visiblePanels.add("Followers");
        return visiblePanels;
    }
}
