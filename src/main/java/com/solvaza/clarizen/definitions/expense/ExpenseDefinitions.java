/*
 * Supplies the item actions and panels for a single expense. The action list extends the base list
 * with Add Related when relations are allowed and Like when likes are enabled system-wide, then
 * adds Follow and finally Delete, so Delete comes after Follow here rather than before Like. The
 * panels gain Documents and then Followers, after the base panels.
 */
package com.solvaza.clarizen.definitions.expense;

import android.view.MenuItem;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.BaseDefinition;

import java.util.List;
import java.util.Map;

public class ExpenseDefinitions extends BaseDefinition{


    @Override
    public List<ActionDefinition> itemActionsWithParams(Map<String, Object> params, boolean whiteIcons) {
        List<ActionDefinition> result = super.itemActionsWithParams(params, whiteIcons);

        // Null params allow Add Related. Otherwise the hasRelationsToAdd value must turn into a
        // string that parses as true, so a value of "false" or an absent key leaves the action
        // out.
        if (params == null ||
           (params.containsKey("hasRelationsToAdd")
                    && Boolean.parseBoolean(params.get("hasRelationsToAdd").toString()))) {
            ActionDefinition chooseRelation = new ActionDefinition();
            chooseRelation.handler = "ChooseRelation";
            chooseRelation.icon = whiteIcons ? R.drawable.ic_add_white : R.drawable.ic_add;
            chooseRelation.title = "Add Related";
            result.add(chooseRelation);
        }

        if (APP.systemSettings().isLikesEnabled()) {
            // Like is created only when the likes setting is on. When it is off, the list goes
            // straight from Add Related, or from the base actions, to Follow.
            ActionDefinition like = new ActionDefinition();
            like.handler = "Like";
            like.icon = whiteIcons ? R.drawable.ic_like_white : R.drawable.ic_like_black;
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
        // Follow is the only entry here marked SHOW_AS_ACTION_IF_ROOM; Like and Delete keep the
        // default.
        follow.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        result.add(follow);

        ActionDefinition delete = new ActionDefinition();
        delete.handler = "Delete";
        delete.icon = whiteIcons ? R.drawable.ic_delete_white : R.drawable.ic_delete_black;
        delete.title = "Delete";
        result.add(delete);

        return result;
    }

    @Override
    public List<String> itemVisiblePanels() {
        List<String> panels = super.itemVisiblePanels();
        panels.add("Documents");
        panels.add("Followers");
        return panels;
    }
}
