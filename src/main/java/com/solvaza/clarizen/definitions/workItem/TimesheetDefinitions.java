/*
 * Builds the actions for timesheet lists and entries: a Reportable add button whose enabled state
 * depends on a system setting and the license, a toolbar assembled from scratch, row buttons, the
 * row overlay and the single-entry action list. Results depend on global state read through APP:
 * system settings, the current user's settings and license, and the "Approvals Flow" value, which
 * gates Mark As in both the overlay and the item list. The overlay and item lists start from
 * BaseDefinition's lists and append; several entries set timesheetHandling.
 */
package com.solvaza.clarizen.definitions.workItem;

import android.view.MenuItem;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.metadata.enums.LicenseType;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.BaseDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TimesheetDefinitions extends BaseDefinition {

    @Override
    public ActionDefinition getModuleAddDefinition(Map<String, Object> data) {
        // Unlike the work-item and topic definitions, this Add carries no type name; its data
        // holds only isDark set to true.
        ActionDefinition add = new ActionDefinition();

        add.order = 300;
        add.handler = "AddReportable";
        add.title = "Add Reportable";
        add.icon = R.drawable.ic_add_simple_white;

        add.data.put("isDark", true);

        // The button is disabled only when this setting is on and the user has a Limited license;
        // with the setting off, disabled keeps whatever value ActionDefinition starts with.
        if (APP.systemSettings().valueAsBoolean("Allow users to report time on existing unassigned work")) {
            add.disabled = APP.userSettings().licenseType.equals(LicenseType.Limited);
        }

        return add;
    }

    @Override
    public List<ActionDefinition> moduleActions() {
        // A new list is used instead of super.moduleActions(), so no base-class toolbar entries
        // appear here.
        List<ActionDefinition> actions = new ArrayList<>();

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

        // Change User is offered only to super users. It and the entries after it use
        // SHOW_AS_ACTION_NEVER, while Search, Filter and Sort use SHOW_AS_ACTION_IF_ROOM.
        if (APP.userSettings().superUser) {
            ActionDefinition change = new ActionDefinition();

            change.order = 400;
            change.handler = "ChangeUser";
            change.title = "Change User";
            change.showAsAction = MenuItem.SHOW_AS_ACTION_NEVER;

            actions.add(change);
        }

        // Submit and Reminder are always added at orders 500 and 600; without Change User the
        // orders go from 300 straight to 500.
        ActionDefinition submit = new ActionDefinition();

        submit.order = 500;
        submit.handler = "SubmitTimesheets";
        submit.title = "Submit";
        submit.showAsAction = MenuItem.SHOW_AS_ACTION_NEVER;

        actions.add(submit);

        ActionDefinition reminder = new ActionDefinition();

        reminder.order = 600;
        reminder.handler = "TimesheetReminder";
        reminder.title = "Reminder";
        reminder.showAsAction = MenuItem.SHOW_AS_ACTION_NEVER;

        actions.add(reminder);

        return actions;
    }

    @Override
    public List<ActionDefinition> moduleRowActions(boolean dark) {
        // Row buttons start from BaseDefinition.moduleActions, then add Time Entry, Duplicate, the
        // stopwatch and More in that order.
        List<ActionDefinition> actions = super.moduleActions();

        ActionDefinition create = new ActionDefinition();

        create.icon = dark ? R.drawable.ic_time_white : R.drawable.ic_time;
        create.handler = "TimeEntry";
        create.title = "Time Entry";

        actions.add(create);

        ActionDefinition duplicate = new ActionDefinition();

        duplicate.icon = dark ? R.drawable.ic_duplicate_white : R.drawable.ic_duplicate;
        duplicate.handler = "Duplicate";
        duplicate.title = "Duplicate";

        actions.add(duplicate);

        ActionDefinition timer = new ActionDefinition();

        timer.icon = dark ? R.drawable.ic_timer_start_white : R.drawable.ic_timer_start;
        // The toggleIcon gives the stop image for the switched state, while no toggleTitle is set,
        // so the title stays Start Stopwatch.
        timer.toggleIcon = dark ? R.drawable.ic_timer_stop_white : R.drawable.ic_timer_stop;
        timer.handler = "StopWatch";
        timer.title = "Start Stopwatch";

        actions.add(timer);

        ActionDefinition more = new ActionDefinition();

        more.icon = dark ? R.drawable.ic_more_vert_white : R.drawable.ic_more_vert;
        more.handler = "More";
        more.moreActionType = ActionDefinition.ActionType.ActionsTypeModuleRowOverlay;

        actions.add(more);

        return actions;
    }

    @Override
    public List<ActionDefinition> moduleRowOverlayActionsWithParams(Map<String, Object> data) {
        // BaseDefinition's overlay list is extended here rather than reusing
        // itemActionsWithParams, and every icon is the light variant since there is no dark flag.
        List<ActionDefinition> actions = super.moduleRowOverlayActionsWithParams(data);

        ActionDefinition watch = new ActionDefinition();

        watch.icon = R.drawable.ic_timer_start;
        watch.handler = "StopWatch";
        watch.title = "Start Stopwatch";

        actions.add(watch);

        // Mark As is skipped only when the Approvals Flow value, read as a double, equals 2; a
        // value of 1.0 or 3.0 keeps it.
        if ((double)APP.systemSettings().valueAs("Approvals Flow") != 2) {
            ActionDefinition markAs = new ActionDefinition();

            markAs.icon = R.drawable.ic_markas_hollow;
            markAs.handler = "LifeCycle";
            markAs.title = "Mark As";
            // In the overlay, timesheetHandling is set on Mark As and Delete but not on the
            // stopwatch or Duplicate.
            markAs.timesheetHandling = true;
            markAs.moreActionType = ActionDefinition.ActionType.ActionsTypeItemOverlay;

            actions.add(markAs);
        }

        ActionDefinition delete = new ActionDefinition();

        delete.handler = "Delete";
        delete.title = "Delete";
        delete.icon = R.drawable.ic_delete_black;
        delete.timesheetHandling = true;

        actions.add(delete);

        ActionDefinition duplicate = new ActionDefinition();

        duplicate.handler = "Duplicate";
        duplicate.title = "Duplicate";
        duplicate.icon = R.drawable.ic_duplicate;

        actions.add(duplicate);

        return actions;
    }

    @Override
    public List<ActionDefinition> itemActionsWithParams(Map<String, Object> data, boolean dark) {
        // Beyond the base entries the item list holds at most Mark As and Delete, with white icons
        // when dark is true; unlike the overlay, this Delete leaves timesheetHandling unset.
        List<ActionDefinition> actions = super.itemActionsWithParams(data, dark);

        if ((double)APP.systemSettings().valueAs("Approvals Flow") != 2) {
            ActionDefinition markAs = new ActionDefinition();

            markAs.icon = dark ? R.drawable.ic_markas_hollow_white : R.drawable.ic_markas_hollow;
            markAs.handler = "LifeCycle";
            markAs.title = "Mark As";
            markAs.timesheetHandling = true;
            markAs.moreActionType = ActionDefinition.ActionType.ActionsTypeItemOverlay;

            actions.add(markAs);
        }

        ActionDefinition delete = new ActionDefinition();

        delete.handler = "Delete";
        delete.title = "Delete";
        delete.icon = dark ? R.drawable.ic_delete_white : R.drawable.ic_delete_black;

        actions.add(delete);

        return actions;
    }
}
