/*
 * Configures how discussion-group records appear: which detail panels show and which actions a row
 * overlay or item screen offers. Search, filter, sort, add and row actions come from
 * ResourceGroupEntityDefinitions, but the item action list is rebuilt here, adding join and leave
 * and dropping anything the parent or base class would contribute.
 */
package com.solvaza.clarizen.definitions.resourceEntity;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.definitions.base.ActionDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiscussionGroupDefinitions extends ResourceGroupEntityDefinitions {

    /**
     * Appends to whatever list the parent returns, so the GroupMembers and Documents panels come
     * after the inherited ones.
     */
    public List<String> itemVisiblePanels()
    {
        List<String> visiblePanels = super.itemVisiblePanels();
        visiblePanels.add("GroupMembers");
        visiblePanels.add("Documents");
        return visiblePanels;
    }



    /**
     * Overlay rows reuse the item actions with isActionBar false, so every icon is the dark
     * variant rather than the white one.
     */
    public List<ActionDefinition> moduleRowOverlayActionsWithParams(Map<String, Object>params)
    {
        return itemActionsWithParams(params,false);
    }

    public List<ActionDefinition> itemActionsWithParams(Map<String, Object>params,boolean isActionBar)
    {
        // A fresh list rather than super's, so none of the parent's or base item actions appear;
        // entries keep the insertion order below.
        List<ActionDefinition> actions = new ArrayList<ActionDefinition>();

        if (APP.userSettings().allowUpload)
        {
            ActionDefinition camActions = new ActionDefinition();
            camActions.handler = "Camera";
            camActions.title= "Camera";
            camActions.icon = isActionBar?R.drawable.ic_camera_white:R.drawable.ic_camera;
            actions.add(camActions);
        }

        // The relation action appears when params is null or its hasRelationsToAdd value parses as
        // true: Boolean.TRUE or "true" in any case passes, while a missing key becomes "null" and
        // fails.
        if (params == null || Boolean.parseBoolean(String.valueOf(params.get("hasRelationsToAdd"))) == true)
        {
            ActionDefinition relActions = new ActionDefinition();
            relActions.handler = "ChooseRelation";
            relActions.title= "Add Related";
            relActions.icon = isActionBar?R.drawable.ic_add_white:R.drawable.ic_add;
            actions.add(relActions);
        }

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

        // Join and delete are added unconditionally, so the list always ends with JoinGroup then
        // Delete.
        ActionDefinition actJoinGroupActions = new ActionDefinition();
        actJoinGroupActions.handler = "JoinGroup";
        actJoinGroupActions.title ="Join";
        actJoinGroupActions.toggleTitle="Leave";
        actJoinGroupActions.icon = isActionBar?R.drawable.ic_join_white:R.drawable.ic_join;
        actJoinGroupActions.toggleIcon = isActionBar?R.drawable.ic_unjoin_white:R.drawable.ic_unjoin;
        actions.add(actJoinGroupActions)    ;

        ActionDefinition deleteActions = new ActionDefinition();
        deleteActions.handler = "Delete";
        deleteActions.title ="Delete";
        deleteActions.icon = isActionBar?R.drawable.ic_delete_white:R.drawable.ic_delete_black;
        actions.add(deleteActions)    ;

        return actions;
    }


    public String typeName() {
        return "DiscussionGroup";
    }
}
