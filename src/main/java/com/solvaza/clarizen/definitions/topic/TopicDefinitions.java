/*
 * Supplies the panel names and action definitions that describe how Topic records are shown: extra
 * detail panels, the module's Add button, toolbar Search, Filter and Sort, per-row Delete and
 * More, and the action list for a single topic. Each list method starts from a list returned by
 * BaseDefinition and appends to it, so base entries come first. The row overlay reuses the
 * single-item list. Which item actions appear depends on app-wide system settings, the current
 * user's settings and the data map passed in.
 */
package com.solvaza.clarizen.definitions.topic;

import android.view.MenuItem;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.BaseDefinition;

import java.util.List;
import java.util.Map;

public class TopicDefinitions extends BaseDefinition {

    @Override
    public List<String> itemVisiblePanels() {
        // The list from the base class is changed in place and returned, so it has to be
        // modifiable or the add calls would throw.
        List<String> sections = super.itemVisiblePanels();

        sections.add("Documents");
        sections.add("Followers");

        return sections;
    }

    @Override
    public ActionDefinition getModuleAddDefinition(Map<String, Object> data) {
        // A new definition is built on every call; the data argument is not read, and the created
        // type is fixed to Topic through the typeName entry.
        ActionDefinition add = new ActionDefinition();

        add.order = 300;
        add.handler = "Add";
        add.title = "Add";
        add.icon = R.drawable.ic_add_simple_white;

        add.data.put("typeName", "Topic");

        return add;
    }

    @Override
    public List<ActionDefinition> moduleActions() {
        // The three toolbar actions take orders 100, 200 and 300, and all use
        // SHOW_AS_ACTION_IF_ROOM.
        List<ActionDefinition> actions = super.moduleActions();

        ActionDefinition search = new ActionDefinition();

        search.icon = R.drawable.ic_search_white;
        search.order = 100;
        search.handler = "Search";
        search.title = "Search";
        search.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;

        actions.add(search);

        ActionDefinition filter = new ActionDefinition();

        filter.icon = R.drawable.ic_filter_white;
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

    @Override
    public List<ActionDefinition> moduleRowActions(boolean dark) {
        // Row buttons start from the list BaseDefinition.moduleActions returns, then append Delete
        // and More; dark only swaps white icons in for black ones.
        List<ActionDefinition> actions = super.moduleActions();

        ActionDefinition delete = new ActionDefinition();

        delete.icon = dark ? R.drawable.ic_delete_white : R.drawable.ic_delete_black;
        delete.handler = "Delete";
        delete.title = "Delete";

        actions.add(delete);

        ActionDefinition more = new ActionDefinition();

        more.icon = dark ? R.drawable.ic_more_vert_white : R.drawable.ic_more_vert;
        more.handler = "More";
        more.moreActionType = ActionDefinition.ActionType.ActionsTypeModuleRowOverlay;

        actions.add(more);

        return actions;
    }

    @Override
    public List<ActionDefinition> moduleRowOverlayActionsWithParams(Map<String, Object> data) {
        // The overlay shows the same list as the item screen, always with light-theme icons
        // because dark is passed as false.
        return itemActionsWithParams(data, false);
    }

    @Override
    public List<ActionDefinition> itemActionsWithParams(Map<String, Object> data, boolean dark) {
        List<ActionDefinition> actions = super.itemActionsWithParams(data, dark);

        ActionDefinition follow = new ActionDefinition();

        follow.handler = "Follow";
        follow.title = "Follow";
        // Follow, and Like below, carry a toggleTitle and toggleIcon, giving a second label and
        // image for the switched state.
        follow.toggleTitle = "Unfollow";
        follow.icon = dark ? R.drawable.ic_follow_white : R.drawable.ic_follow;
        follow.toggleIcon = dark ? R.drawable.ic_unfollow_white : R.drawable.ic_unfollow;

        actions.add(follow);

        // Like is added only when the system setting enables likes, and Camera only when the
        // current user may upload.
        if (APP.systemSettings().isLikesEnabled()) {
            ActionDefinition like = new ActionDefinition();

            like.handler = "Like";
            like.title = "Like";
            like.toggleTitle = "Unlike";
            like.icon = dark ? R.drawable.ic_like_white : R.drawable.ic_like_black;
            like.toggleIcon = dark ? R.drawable.ic_unlike_white : R.drawable.ic_unlike;

            actions.add(like);
        }

        if (APP.userSettings().allowUpload) {
            ActionDefinition camera = new ActionDefinition();

            camera.handler = "Camera";
            camera.title = "Camera";
            camera.icon = dark ? R.drawable.ic_camera_white : R.drawable.ic_camera;

            actions.add(camera);
        }

        // A null map shows Add Related. Otherwise the value is turned into text and parsed:
        // Boolean.TRUE or "true" in any case gives true, while a missing key becomes the text
        // "null" and hides the action.
        if (data == null || Boolean.parseBoolean(String.valueOf(data.get("hasRelationsToAdd")))) {
            ActionDefinition add = new ActionDefinition();

            add.handler = "ChooseRelation";
            add.title = "Add Related";
            add.icon = dark ? R.drawable.ic_add_white : R.drawable.ic_add;

            actions.add(add);
        }

        // Delete is appended last, so it ends the item list whichever optional entries were added.
        ActionDefinition delete = new ActionDefinition();

        delete.handler = "Delete";
        delete.title = "Delete";
        delete.icon = dark ? R.drawable.ic_delete_white : R.drawable.ic_delete_black;

        actions.add(delete);

        return actions;
    }

}
