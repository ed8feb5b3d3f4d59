/*
 * Holds the shared action and panel setup for work-item types, with typeName as the hook that
 * subclasses override to name the record kind used by the Add action. Every list is rebuilt on
 * each call; the toolbar, row and item lists start from BaseDefinition lists and append, while
 * moduleEditActions builds its own. The overlay reuses the item list with light icons, and item
 * entries are gated by the user's upload right, whether the Timesheet type is disabled in
 * metadata, the likes setting and the hasRelationsToAdd flag in the data map.
 */
package com.solvaza.clarizen.definitions.workItem;

import android.view.MenuItem;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.BaseDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkItemDefinitions extends BaseDefinition {
    /**
     * Returns the type name stored by the Add action; subclasses return their own, so for
     * ProjectDefinitions Add carries "Project".
     */
    public String typeName() {
        return "WorkItem";
    }

    @Override
    public ActionDefinition getModuleAddDefinition(Map<String, Object> data) {
        // No order is set here, unlike the Topic and Timesheet add actions, which use 300.
        ActionDefinition add = new ActionDefinition();

        add.handler = "Add";
        add.title = "Add";
        add.icon = R.drawable.ic_add_simple_white;
        // typeName() is resolved on the runtime class, so the subclass override decides the value:
        // for MilestoneDefinitions the map gets typeName "Milestone".
        add.data.put("typeName", typeName());

        return add;
    }

    @Override
    public List<ActionDefinition> moduleActions() {
        // Search, Filter and Sort follow the base entries at orders 100, 200 and 300; Filter also
        // has an on-state icon.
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
    public List<ActionDefinition> moduleEditActions() {
        // Edit mode offers one Delete, created already disabled, and does not include any
        // base-class edit actions.
        List<ActionDefinition> actions = new ArrayList<>();

        ActionDefinition delete = new ActionDefinition();

        delete.icon = R.drawable.ic_delete_black;
        delete.handler = "Delete";
        delete.title = "Delete";
        delete.disabled = true;

        actions.add(delete);
        return actions;
    }

    @Override
    public List<ActionDefinition> moduleRowActions(boolean dark) {
        // Row buttons start from BaseDefinition.moduleActions and add Delete, Mark Completed and
        // More; dark only selects white icons.
        List<ActionDefinition> actions = super.moduleActions();

        ActionDefinition delete = new ActionDefinition();

        delete.icon = dark ? R.drawable.ic_delete_white : R.drawable.ic_delete_black;
        delete.handler = "Delete";
        delete.title = "Delete";

        actions.add(delete);

        ActionDefinition mark = new ActionDefinition();

        mark.icon = dark ? R.drawable.ic_markas_white : R.drawable.ic_markas_black;
        // Mark Completed has its own handler, separate from the LifeCycle Mark As entry in the
        // item list.
        mark.handler = "MarkCompleted";
        mark.title = "Mark Completed";

        actions.add(mark);

        ActionDefinition more = new ActionDefinition();

        more.icon = dark ? R.drawable.ic_more_vert_white : R.drawable.ic_more_vert;
        more.handler = "More";
        more.moreActionType = ActionDefinition.ActionType.ActionsTypeModuleRowOverlay;

        actions.add(more);

        return actions;
    }

    @Override
    public List<ActionDefinition> moduleRowOverlayActionsWithParams(Map<String, Object> data) {
        // The overlay is the item list with dark fixed to false, so it gets the same gates and the
        // non-white icons.
        return itemActionsWithParams(data, false);
    }

    @Override
    public List<ActionDefinition> itemActionsWithParams(Map<String, Object> data, boolean dark) {
        List<ActionDefinition> actions = super.itemActionsWithParams(data, dark);

        // Mark As always follows the base entries directly; its moreActionType is
        // ActionsTypeItemOverlay.
        ActionDefinition lifeCycle = new ActionDefinition();

        lifeCycle.icon = dark ? R.drawable.ic_markas_hollow_white : R.drawable.ic_markas_hollow;
        lifeCycle.handler = "LifeCycle";
        lifeCycle.title = "Mark As";
        lifeCycle.moreActionType = ActionDefinition.ActionType.ActionsTypeItemOverlay;

        actions.add(lifeCycle);

        if (APP.userSettings().allowUpload) {
            ActionDefinition camera = new ActionDefinition();

            camera.handler = "Camera";
            camera.title = "Camera";
            camera.icon = dark ? R.drawable.ic_camera_white : R.drawable.ic_camera;

            actions.add(camera);
        }

        // Report Time is added only when the metadata's Timesheet type description is not
        // disabled.
        if (!APP.metadata().getTypeDescription("Timesheet").disabled) {
            ActionDefinition report = new ActionDefinition();

            report.handler = "ReportTime";
            report.title = "Report Time";
            report.icon = dark ? R.drawable.ic_time_white : R.drawable.ic_time;

            actions.add(report);
        }

        // A null map shows Add Related; otherwise Boolean.TRUE or "true" in any case shows it, and
        // a missing key becomes the text "null" and hides it.
        if (data == null || Boolean.parseBoolean(String.valueOf(data.get("hasRelationsToAdd")))) {
            ActionDefinition add = new ActionDefinition();

            add.handler = "ChooseRelation";
            add.title = "Add Related";
            add.icon = dark ? R.drawable.ic_add_white : R.drawable.ic_add;

            actions.add(add);
        }

        if (APP.systemSettings().isLikesEnabled()) {
            ActionDefinition like = new ActionDefinition();

            like.handler = "Like";
            like.title = "Like";
            like.toggleTitle = "Unlike";
            like.icon = dark ? R.drawable.ic_like_white : R.drawable.ic_like_black;
            like.toggleIcon = dark ? R.drawable.ic_unlike_white : R.drawable.ic_unlike;

            actions.add(like);
        }

        ActionDefinition follow = new ActionDefinition();

        follow.handler = "Follow";
        follow.title = "Follow";
        follow.toggleTitle = "Unfollow";
        follow.icon = dark ? R.drawable.ic_follow_white : R.drawable.ic_follow;
        follow.toggleIcon = dark ? R.drawable.ic_unfollow_white : R.drawable.ic_unfollow;

        actions.add(follow);

        // This stopwatch has no toggleIcon, unlike the Timesheet row button; Delete then closes
        // the list.
        ActionDefinition stopWatch = new ActionDefinition();

        stopWatch.handler = "StopWatch";
        stopWatch.title = "Start Stopwatch";
        stopWatch.icon = dark ? R.drawable.ic_timer_start_white : R.drawable.ic_timer_start;

        actions.add(stopWatch);

        ActionDefinition delete = new ActionDefinition();

        delete.handler = "Delete";
        delete.title = "Delete";
        delete.icon = dark ? R.drawable.ic_delete_white : R.drawable.ic_delete_black;

        actions.add(delete);

        return actions;
    }

}
