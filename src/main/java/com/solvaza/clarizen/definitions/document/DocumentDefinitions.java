/*
 * Builds the actions and panels for a single document item on top of the base definitions.
 * itemActionsWithParams adds the following after the base actions, each with a white or dark icon
 * chosen by whiteIcons: Add Related, only when relations may be added; then Delete; then Like,
 * when the system setting enables likes; then Follow. itemVisiblePanels adds a Followers panel to
 * the base panel list.
 */
package com.solvaza.clarizen.definitions.document;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.BaseDefinition;

import java.util.List;
import java.util.Map;

public class DocumentDefinitions extends BaseDefinition {

    @Override
    public List<ActionDefinition> itemActionsWithParams(Map<String, Object> params, boolean whiteIcons) {
        List<ActionDefinition> result = super.itemActionsWithParams(params, whiteIcons);

        // A null params map counts as permission to add relations. Otherwise the key must be
        // present and its value's string form must read "true" in any letter case, so Boolean.TRUE
        // or "TRUE" adds the action while "yes" or an absent key does not.
        if (params == null ||(params.containsKey("hasRelationsToAdd") && Boolean.parseBoolean(params.get("hasRelationsToAdd").toString()))) {
            ActionDefinition chooseRelation = new ActionDefinition();
            chooseRelation.handler = "ChooseRelation";
            chooseRelation.icon = whiteIcons ? R.drawable.ic_add_white : R.drawable.ic_add;
            chooseRelation.title = "Add Related";
            result.add(chooseRelation);
        }

        ActionDefinition delete = new ActionDefinition();
        delete.handler = "Delete";
        delete.icon = whiteIcons ? R.drawable.ic_delete_white : R.drawable.ic_delete_black;
        delete.title = "Delete";
        result.add(delete);

        if (APP.systemSettings().isLikesEnabled()) {
            ActionDefinition like = new ActionDefinition();
            like.handler = "Like";
            like.icon = whiteIcons ? R.drawable.ic_like_white : R.drawable.ic_like_black;
            // Like and Follow each carry a second icon and title for their toggled state, Unlike
            // and Unfollow.
            like.toggleIcon = whiteIcons ? R.drawable.ic_unlike_white : R.drawable.ic_unlike;
            like.title = "Like";
            like.toggleTitle = "Unlike";
            result.add(like);
        }

        ActionDefinition follow = new ActionDefinition();
        follow.handler = "Follow";
        follow.icon = whiteIcons ? R.drawable.ic_follow_white : R.drawable.ic_follow;
        follow.toggleIcon = whiteIcons ? R.drawable.ic_unfollow_white : R.drawable.ic_unfollow;
        follow.title = "Follow";
        follow.toggleTitle = "Unfollow";
        result.add(follow);

        return result;
    }

    @Override
    public List<String> itemVisiblePanels() {
        List<String> panels = super.itemVisiblePanels();
        panels.add("Followers");
        return panels;
    }
}
