/*
 * Describes the menus and panels for customer records by appending to the base definition's lists,
 * much like the case definitions: a toolbar with Search, Filter and Sort, row actions, item
 * actions that also fill the row overlay, and the Add action. Action order in each returned list
 * follows the order of appending. Item actions depend on APP user and system settings and on the
 * params map, and the Add action always carries Customer as its type.
 */
package com.solvaza.clarizen.definitions.customer;

import android.view.MenuItem;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.BaseDefinition;

import java.util.List;
import java.util.Map;

public class CustomerDefinitions extends BaseDefinition {

    @Override
    public ActionDefinition getModuleAddDefinition(Map<String, Object> params) {
        ActionDefinition add = new ActionDefinition();
        add.order = 300;
        add.handler = "Add";
        add.title="Add";
        add.icon = R.drawable.ic_add_simple_white;
        add.data.put("typeName", "Customer");
        return add;
    }

    /**
     * Orders 100, 200 and 300 place Search, Filter and Sort, each shown in the action bar only if
     * there is room; only Filter has a toggle icon.
     */
    @Override public List<ActionDefinition> moduleActions() {
        List<ActionDefinition> actions = super.moduleActions();
        ActionDefinition searchAction = new ActionDefinition();
        searchAction.icon = R.drawable.ic_search_white;
        searchAction.order = 100;
        searchAction.handler = "Search";
        searchAction.title = "Search";
        searchAction.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        actions.add(searchAction);

        ActionDefinition filterAction = new ActionDefinition();
        filterAction.icon = R.drawable.ic_filter_white;
        filterAction.toggleIcon = R.drawable.ic_filter_on;
        filterAction.order = 200;
        filterAction.handler = "Filter";
        filterAction.title = "Filter";
        filterAction.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        actions.add(filterAction);

        ActionDefinition sortAction = new ActionDefinition();
        sortAction.icon = R.drawable.ic_sort_white;
        sortAction.order = 300;
        sortAction.handler = "Sort";
        sortAction.title = "Sort";
        sortAction.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        actions.add(sortAction);

        return actions;
    }

    /**
     * Starts from the base row actions for the same selected flag, then adds Delete and an
     * untitled More tagged with the module-row overlay type; there is no Mark As row action here.
     */
    @Override  public List<ActionDefinition> moduleRowActions(boolean selected){
        List<ActionDefinition> actions = super.moduleRowActions(selected);

        ActionDefinition deleteAction = new ActionDefinition();
        deleteAction.icon = selected ? R.drawable.ic_delete_white:R.drawable.ic_delete_black;
        deleteAction.handler = "Delete";
        deleteAction.title = "Delete";
        actions.add(deleteAction);

        ActionDefinition moreAction = new ActionDefinition();
        moreAction.icon = selected ? R.drawable.ic_more_vert_white: R.drawable.ic_more_vert;
        moreAction.handler = "More";
        moreAction.moreActionType = ActionDefinition.ActionType.ActionsTypeModuleRowOverlay;
        actions.add(moreAction);

        return actions;
    }

    /**
     * The overlay lists the item actions with selected false, so it always uses the dark icon
     * variants.
     */
    @Override public List<ActionDefinition> moduleRowOverlayActionsWithParams(Map<String, Object> params){
        return  itemActionsWithParams(params, false);
    }

    @Override
    public List<ActionDefinition> itemActionsWithParams(Map<String, Object> params, boolean selected){
        List<ActionDefinition> results = super.itemActionsWithParams(params,selected);

        ActionDefinition stateAction = new ActionDefinition();
        stateAction.icon= selected? R.drawable.ic_markas_hollow_white : R.drawable.ic_markas_hollow;
        // Customers route Mark As to the LifeCycle handler, whereas cases use ChangeCaseState.
        stateAction.handler = "LifeCycle";
        stateAction.title = "Mark As";
        stateAction.moreActionType = ActionDefinition.ActionType.ActionsTypeItemOverlay;
        results.add(stateAction);

        if(APP.userSettings().allowUpload) {
            ActionDefinition cameraAction = new ActionDefinition();
            cameraAction.handler = "Camera";
            cameraAction.title = "Camera";
            cameraAction.icon = selected ? R.drawable.ic_camera_white : R.drawable.ic_camera;
            results.add(cameraAction);
        }

        // A null map shows Add Related; otherwise the value's text must parse as true, so a
        // missing key, whose text is "null", hides it.
        if(params  == null || Boolean.parseBoolean( String.valueOf( params.get("hasRelationsToAdd") ) ) ){
            ActionDefinition addRelatedAction = new ActionDefinition();
            addRelatedAction.handler = "ChooseRelation";
            addRelatedAction.title = "Add Related";
            addRelatedAction.icon = selected ? R.drawable.ic_add_white : R.drawable.ic_add;
            results.add(addRelatedAction);
        }
        // Like and Follow carry toggle titles and icons for their reversed state.
        if( APP.systemSettings().isLikesEnabled() ){
            ActionDefinition likeAction = new ActionDefinition();
            likeAction.handler = "Like";
            likeAction.title = "Like";
            likeAction.toggleTitle = "Unlike";
            likeAction.icon = selected ? R.drawable.ic_like_white : R.drawable.ic_like_black;
            likeAction.toggleIcon = selected ? R.drawable.ic_unlike_white : R.drawable.ic_unlike;
            results.add(likeAction);
        }

        ActionDefinition followAction = new ActionDefinition();
        followAction.handler = "Follow";
        followAction.title = "Follow";
        followAction.toggleTitle= "Unfollow";
        followAction.icon = selected? R.drawable.ic_follow_white : R.drawable.ic_follow;
        followAction.toggleIcon = selected? R.drawable.ic_unfollow_white : R.drawable.ic_unfollow;
        results.add(followAction);

        ActionDefinition deleteAction = new ActionDefinition();
        deleteAction.handler = "Delete";
        deleteAction.title="Delete";
        deleteAction.icon = selected ? R.drawable.ic_delete_white : R.drawable.ic_delete_black;
        results.add(deleteAction);

        return results;
    }

    @Override
    public List<String> itemVisiblePanels(){
        List<String> results = super.itemVisiblePanels();
        results.add("Contacts");
        results.add("Documents");
        results.add("Followers");
        return results;
    }
}
