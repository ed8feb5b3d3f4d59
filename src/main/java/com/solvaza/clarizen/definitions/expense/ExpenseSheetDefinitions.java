/*
 * Defines the menus for expense sheets at three levels: the module list, each row in it, and a
 * single sheet. moduleActions adds Search, Filter and Sort to the base module actions.
 * moduleRowActions gives each row Delete and a More entry whose action type names the row overlay.
 * moduleRowOverlayActionsWithParams fills that overlay by reusing itemActionsWithParams with dark
 * icons, so the overlay and the item screen share one action list. Which item actions appear
 * depends on the user's upload permission, the params map and two system settings.
 */
package com.solvaza.clarizen.definitions.expense;

import android.view.MenuItem;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.BaseDefinition;

import java.util.List;
import java.util.Map;

public class ExpenseSheetDefinitions extends BaseDefinition {

    @Override
    public ActionDefinition getModuleAddDefinition(Map<String, Object> params) {
        // params is not read, so every call returns a new Add definition with the white add icon
        // and typeName ExpenseSheet in its data map.
        ActionDefinition add = new ActionDefinition();
        add.handler = "Add";
        add.title = "Add";
        add.icon = R.drawable.ic_add_simple_white;
        add.data.put("typeName", "ExpenseSheet");
        return add;
    }


    @Override
    public List<ActionDefinition> moduleActions() {
        List<ActionDefinition> result = super.moduleActions();


        ActionDefinition search = new ActionDefinition();
        search.icon = R.drawable.ic_search_white;
        // The order values rise by 100 in the sequence in which Search, Filter and Sort are
        // appended.
        search.order = 100;
        search.handler = "Search";
        search.title = "Search";
        search.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        result.add(search);

        ActionDefinition filter = new ActionDefinition();
        filter.icon = R.drawable.ic_filter_white;
        // Filter keeps a second icon for its toggled-on state.
        filter.toggleIcon = R.drawable.ic_filter_on;
        filter.order = 200;
        filter.handler = "Filter";
        filter.title = "Filter";
        filter.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        result.add(filter);

        ActionDefinition sort = new ActionDefinition();
        sort.icon = R.drawable.ic_sort_white;
        sort.order = 300;
        sort.handler = "Sort";
        sort.title = "Sort";
        sort.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        result.add(sort);

        return result;
    }

    @Override
    public List<ActionDefinition> moduleRowActions(boolean whiteIcons) {
        List<ActionDefinition> result = super.moduleActions();

        ActionDefinition delete = new ActionDefinition();
        delete.icon = whiteIcons ? R.drawable.ic_delete_white : R.drawable.ic_delete_black;
        delete.handler = "Delete";
        delete.title = "Delete";
        result.add(delete);

        ActionDefinition more = new ActionDefinition();
        more.icon = whiteIcons ? R.drawable.ic_more_vert_white : R.drawable.ic_more_vert;
        more.handler = "More";
        // More has no title; its moreActionType names the row overlay, whose actions this class
        // supplies in moduleRowOverlayActionsWithParams.
        more.moreActionType = ActionDefinition.ActionType.ActionsTypeModuleRowOverlay;
        result.add(more);

        return result;
    }

    @Override
    public List<ActionDefinition> moduleRowOverlayActionsWithParams(Map<String, Object> params){
       // Passing false selects the dark icon variants, so the overlay shows the same entries, in
       // the same order, as the item screen would with dark icons.
       return itemActionsWithParams(params,false);
    }

    @Override
    public List<ActionDefinition> itemActionsWithParams(Map<String, Object> params, boolean whiteIcons) {
        List<ActionDefinition> result = super.itemActionsWithParams(params, whiteIcons);

        // Mark As is appended right after the base actions on every call, with the LifeCycle
        // handler.
        ActionDefinition markAs = new ActionDefinition();
        markAs.handler = "LifeCycle";
        markAs.icon = whiteIcons ? R.drawable.ic_markas_hollow_white : R.drawable.ic_markas_hollow;
        markAs.title = "Mark As";
        result.add(markAs);

        // Camera appears only when the current user's settings allow uploads.
        if (APP.userSettings().allowUpload) {
            ActionDefinition camera = new ActionDefinition();
            camera.handler = "Camera";
            camera.title = "Camera";
            camera.icon = whiteIcons ? R.drawable.ic_camera_white : R.drawable.ic_camera;
            result.add(camera);
        }

        // Null params allow Add Related. Otherwise the hasRelationsToAdd value must read "true",
        // in any letter case, once turned into a string.
        if (params == null || (params.containsKey("hasRelationsToAdd") && Boolean.parseBoolean(params.get("hasRelationsToAdd").toString()))) {
            ActionDefinition chooseRelation = new ActionDefinition();
            chooseRelation.handler = "ChooseRelation";
            chooseRelation.icon = whiteIcons ? R.drawable.ic_add_white : R.drawable.ic_add;
            chooseRelation.title = "Add Related";
            result.add(chooseRelation);
        }

        if (APP.systemSettings().isLikesEnabled()) {
            ActionDefinition like = new ActionDefinition();
            like.handler = "Like";
            like.icon = whiteIcons ? R.drawable.ic_like_white : R.drawable.ic_like_black;
            like.toggleIcon = whiteIcons ? R.drawable.ic_unlike_white : R.drawable.ic_unlike;
            like.title = "Like";
            like.toggleTitle = "Unlike";
            // On this screen Like, like Follow, is marked SHOW_AS_ACTION_IF_ROOM.
            like.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
            result.add(like);
        }

        ActionDefinition follow = new ActionDefinition();
        follow.handler = "Follow";
        follow.icon = whiteIcons ? R.drawable.ic_follow_white : R.drawable.ic_follow;
        follow.toggleIcon = whiteIcons ? R.drawable.ic_unfollow_white : R.drawable.ic_unfollow;
        follow.title = "Follow";
        follow.toggleTitle = "Unfollow";
        follow.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        result.add(follow);

        // The reminder depends on a named system setting read as a boolean. Its handler is
        // ApprovalRequest, although its title is Reminder.
        if (APP.systemSettings().valueAsBoolean("Enable approvals of expense sheets")) {
            ActionDefinition reminder = new ActionDefinition();
            reminder.handler = "ApprovalRequest";
            reminder.icon = whiteIcons ? R.drawable.ic_mail_white : R.drawable.ic_mail;
            reminder.title = "Reminder";
            result.add(reminder);
        }

        // Delete is appended last whatever the settings. With every option on, the item order is:
        // base actions, Mark As, Camera, Add Related, Like, Follow, Reminder, Delete.
        ActionDefinition delete = new ActionDefinition();
        delete.handler = "Delete";
        delete.icon = whiteIcons ? R.drawable.ic_delete_white : R.drawable.ic_delete_black;
        delete.title = "Delete";
        result.add(delete);

        return result;
    }

    @Override
    public List<String> itemVisiblePanels() {
        // Expenses, Documents and Followers are appended after the base panels, in that order.
        List<String> panels = super.itemVisiblePanels();
        panels.add("Expenses");
        panels.add("Documents");
        panels.add("Followers");
        return panels;
    }
}
