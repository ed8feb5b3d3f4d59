/*
 * Supplies the shared action and panel setup for the resource-group modules beside it (discussion
 * groups, job titles, skills, user groups), extending BaseDefinition. Module actions build on the
 * base list and add search, filter and sort; row actions add delete and a More entry naming the
 * row overlay; overlay and item screens share itemActionsWithParams. Subclasses override typeName,
 * and because getModuleAddDefinition calls it, each subclass's add action carries its own type
 * name.
 */
package com.solvaza.clarizen.definitions.resourceEntity;

import android.view.MenuItem;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.BaseDefinition;

import java.util.List;
import java.util.Map;

public class ResourceGroupEntityDefinitions extends BaseDefinition {

    /**
     * Returns a default-constructed ActionDefinition with none of these fields set unless params
     * holds allowAdd parsing as true; for example allowAdd "true" gives the order-300 Add action
     * whose data holds typeName from typeName().
     */
    public ActionDefinition getModuleAddDefinition(Map<String, Object>params)
    {
        ActionDefinition addActions = new ActionDefinition();
        if (params!=null && params.containsKey("allowAdd") && Boolean.parseBoolean(params.get("allowAdd").toString())==true) {
            addActions.order=300; addActions.handler = "Add"; addActions.title= "Add"; addActions.icon = R.drawable.ic_add_simple_white; addActions.data.put("typeName", typeName());
        }
        return addActions;
    }


    /**
     * Appends three actions to the base list with orders 100, 200 and 300, each shown in the
     * action bar if room allows; the filter action also carries a toggle icon.
     */
    public List<ActionDefinition> moduleActions()
    {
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

    public List<ActionDefinition> moduleRowActions(boolean asActionBar)
    {
        List<ActionDefinition> actions =super.moduleActions();;
        ActionDefinition deleteActions = new ActionDefinition();
        deleteActions.icon=asActionBar?R.drawable.ic_delete_white:R.drawable.ic_delete_black;
        deleteActions.handler = "Delete"; deleteActions.title="Delete";
        actions.add(deleteActions);

        // More names the row overlay as its moreActionType; asActionBar only picks white or dark
        // icons for both entries.
        ActionDefinition moreActions = new ActionDefinition();
        moreActions.icon=asActionBar?R.drawable.ic_more_vert_white:R.drawable.ic_more_vert;
        moreActions.handler = "More"; moreActions.moreActionType= ActionDefinition.ActionType.ActionsTypeModuleRowOverlay;
        actions.add(moreActions);


        return actions;
    }

    /**
     * Overlay actions are the item actions with dark icons, since isActionBar is false.
     */
    public List<ActionDefinition> moduleRowOverlayActionsWithParams(Map<String, Object>params)
    {
        return itemActionsWithParams(params,false);
    }

    public List<ActionDefinition> itemActionsWithParams(Map<String, Object>params,boolean isActionBar)
    {
        // Builds on the base item actions; subclasses that override this and start a fresh list
        // drop these and the base ones alike.
        List<ActionDefinition> actions = super.itemActionsWithParams(params,isActionBar);

        if (APP.userSettings().allowUpload)
        {
            ActionDefinition camActions = new ActionDefinition();
            camActions.handler = "Camera";
            camActions.title= "Camera";
            camActions.icon = isActionBar?R.drawable.ic_camera_white:R.drawable.ic_camera;
            actions.add(camActions);
        }

        // Null params count as having relations to add; otherwise the value is stringified and
        // parsed, so Boolean.TRUE or "TRUE" pass and a missing key, read as "null", does not.
        if (params == null || Boolean.parseBoolean(String.valueOf(params.get("hasRelationsToAdd"))) == true)
        {
            ActionDefinition relActions = new ActionDefinition();
            relActions.handler = "ChooseRelation";
            relActions.title= "Add Related";
            relActions.icon = isActionBar?R.drawable.ic_add_white:R.drawable.ic_add;
            actions.add(relActions);
        }

        // Like is added only when likes are enabled in system settings; its toggle title and icon
        // hold the Unlike state.
        if (APP.systemSettings().isLikesEnabled())
        {
            ActionDefinition likeActions = new ActionDefinition();
            likeActions.handler = "Like";
            likeActions.title= "Like";
            likeActions.toggleTitle="Unlike";
            likeActions.icon = isActionBar?R.drawable.ic_like_white:R.drawable.ic_like_black;
            likeActions.toggleIcon = isActionBar?R.drawable.ic_unlike_white:R.drawable.ic_unlike;
            actions.add(likeActions);
        }

        ActionDefinition deleteActions = new ActionDefinition();
        deleteActions.handler = "Delete";
        deleteActions.title ="Delete";
        deleteActions.icon = isActionBar?R.drawable.ic_delete_white:R.drawable.ic_delete_black;
        actions.add(deleteActions)    ;

        return actions;
    }

    public String typeName() {
        return "ResourceGroupEntity";
    }
}
