/*
 * Describes the menus and panels for case-type records by extending what the base definition
 * returns: toolbar actions, row actions, row-overlay and item actions, visible item panels and the
 * Add action. Each method takes the superclass list and appends new ActionDefinition entries, so
 * base entries come first and appending order is the order within each list. Item actions depend
 * on user and system settings read through APP and on a params map. Subclasses change only
 * typeName, which ends up in the Add action's data.
 */
package com.solvaza.clarizen.definitions.cases;

import android.view.MenuItem;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.BaseDefinition;

import java.util.List;
import java.util.Map;

public class CaseDefinitions extends BaseDefinition {
    @Override
    public List<String> itemVisiblePanels(){
        // Base panels come first and Documents and Followers are appended, so the list the
        // superclass returns must accept additions.
        List<String> results = super.itemVisiblePanels();
        results.add("Documents");
        results.add("Followers");
        return results;
    }


    /**
     * Search, Filter and Sort get orders 100, 200 and 300, and SHOW_AS_ACTION_IF_ROOM lets Android
     * place each in the action bar when space allows, otherwise in the overflow menu.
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
        // toggleIcon carries the alternate image for the filter's other state; Search and Sort
        // have none.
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
     * selected picks white icons for a highlighted row and black ones otherwise; the More entry
     * has no title and is tagged with the module-row overlay type.
     */
    @Override  public List<ActionDefinition> moduleRowActions(boolean selected){
        List<ActionDefinition> actions = super.moduleActions();

        ActionDefinition deleteAction = new ActionDefinition();
        deleteAction.icon = selected ? R.drawable.ic_delete_white:R.drawable.ic_delete_black;
        deleteAction.handler = "Delete";
        deleteAction.title = "Delete";
        actions.add(deleteAction);

        ActionDefinition stateAction = new ActionDefinition();
        stateAction.icon = selected ? R.drawable.ic_markas_white: R.drawable.ic_markas_black;
        stateAction.handler = "ChangeCaseState";
        stateAction.title="Mark As";
        actions.add(stateAction);

        ActionDefinition moreAction = new ActionDefinition();
        moreAction.icon = selected ? R.drawable.ic_more_vert_white: R.drawable.ic_more_vert;
        moreAction.handler = "More";
        moreAction.moreActionType = ActionDefinition.ActionType.ActionsTypeModuleRowOverlay;
        actions.add(moreAction);
        return actions;
    }

    /**
     * The overlay shows the same list as the item view but always with selected false, so only the
     * dark icon variants appear.
     */
    @Override public List<ActionDefinition> moduleRowOverlayActionsWithParams(Map<String, Object> params){
        return  itemActionsWithParams(params, false);
    }

    /**
     * Appends after the base actions in this order: Mark As, Camera when uploads are allowed, Add
     * Related, Like when likes are enabled, Follow and Delete. With uploads and likes off and
     * hasRelationsToAdd false, only Mark As, Follow and Delete are added.
     */
    @Override
    public List<ActionDefinition> itemActionsWithParams(Map<String, Object> params, boolean selected){
        List<ActionDefinition> results = super.itemActionsWithParams(params,selected);

        ActionDefinition stateAction = new ActionDefinition();
        stateAction.icon= selected? R.drawable.ic_markas_hollow_white : R.drawable.ic_markas_hollow;
        stateAction.handler = "ChangeCaseState";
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

        // A null map shows Add Related; otherwise the value is turned into text and parsed, so
        // Boolean.TRUE or "True" shows it while a missing key becomes "null" and hides it.
        if(params  == null ||
           Boolean.parseBoolean( String.valueOf(params.get("hasRelationsToAdd")) ) ){
            ActionDefinition addRelatedAction = new ActionDefinition();
            addRelatedAction.handler = "ChooseRelation";
            addRelatedAction.title = "Add Related";
            addRelatedAction.icon = selected ? R.drawable.ic_add_white : R.drawable.ic_add;
            results.add(addRelatedAction);
        }
        // Like and Follow each carry a toggleTitle and toggleIcon for their reversed state, Unlike
        // and Unfollow.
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

    /**
     * Subclasses override this name, and getModuleAddDefinition reads it through dynamic dispatch,
     * so a BugDefinitions instance puts "Bug" into the Add action's data.
     */
    public String typeName() { return "Case"; }

    /**
     * A new Add action is built on each call with order 300 and the record type under the
     * "typeName" key; params is not read.
     */
    @Override
    public ActionDefinition getModuleAddDefinition(Map<String, Object> params) {
        ActionDefinition add = new ActionDefinition();
        add.order = 300;
        add.handler = "Add";
        add.title="Add";
        add.icon = R.drawable.ic_add_simple_white;
        add.data.put("typeName", typeName());
        return add;
    }

}
