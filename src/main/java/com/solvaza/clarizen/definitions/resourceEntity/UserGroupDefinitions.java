/*
 * Configures the user-group module on top of ResourceGroupEntityDefinitions, keeping its search,
 * filter, sort, add and row actions. The item action list is rebuilt from scratch rather than
 * extended, giving camera, relation and like entries under their conditions, then follow, join and
 * delete every time. Overlay rows get the same list with dark icons.
 */
package com.solvaza.clarizen.definitions.resourceEntity;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.definitions.base.ActionDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserGroupDefinitions extends ResourceGroupEntityDefinitions {

    public List<String> itemVisiblePanels()
    {
        // GroupMembers and Documents follow the inherited panels; unlike job titles and skills, no
        // Followers panel is added.
        List<String> visiblePanels = super.itemVisiblePanels();
        visiblePanels.add("GroupMembers");
        visiblePanels.add("Documents");
        return visiblePanels;
    }


    public List<ActionDefinition> moduleRowOverlayActionsWithParams(Map<String, Object>params)
    {
        return itemActionsWithParams(params,false);
    }

    public List<ActionDefinition> itemActionsWithParams(Map<String, Object>params,boolean isActionBar)
    {
        // A fresh list, so nothing from the parent's or base item actions appears; entries keep
        // the insertion order below.
        List<ActionDefinition> actions = new ArrayList<ActionDefinition>();

        // userSettings().allowUpload is read on every call, so a changed setting shows up the next
        // time the list is built.
        if (APP.userSettings().allowUpload)
        {
            ActionDefinition camActions = new ActionDefinition();
            camActions.handler = "Camera";
            camActions.title= "Camera";
            camActions.icon = isActionBar?R.drawable.ic_camera_white:R.drawable.ic_camera;
            actions.add(camActions);
        }

        // With params {"hasRelationsToAdd": true} the value becomes "true" and passes; {} gives
        // "null", which parses false, while null params passes outright.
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

        // From here on the entries are unconditional, so with uploads and likes off and
        // hasRelationsToAdd false the list is Follow, JoinGroup, Delete.
        ActionDefinition followActions = new ActionDefinition();
        followActions.handler = "Follow";
        followActions.title="Follow";
        followActions.toggleTitle="Unfollow";
        followActions.icon = isActionBar?R.drawable.ic_follow_white:R.drawable.ic_follow;
        followActions.toggleIcon = isActionBar?R.drawable.ic_unfollow_white:R.drawable.ic_unfollow;
        actions.add(followActions);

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
        return "UserGroup";
    }
}
