/*
 * Builds a quick-add action sheet from the classes the user settings allow adding to, and when an
 * item is tapped it creates and runs the handler of the matching action.
 */
package com.solvaza.clarizen.actionHandlers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.controls.controls.actionsSheet.ActionsSheet;
import com.solvaza.clarizen.data.actionSheet.ActionSheetData;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;

import java.util.ArrayList;
import java.util.List;

public class QuickAddActionHandler extends BaseActionHandler implements ActionsSheet.ActionSheetListener
{
    /**
     * Filled by appending in handleWithObjectPersonalData and never cleared here; sheet positions
     * are indexes into this list.
     */
    private List<ActionDefinition> actions = new ArrayList<>();

    private BaseActionHandler handler;

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> availabilityData)
    {
        ActionsSheet actionsSheet = new ActionsSheet();
        actionsSheet.listener = this;

        List<String> addableClasses = APP.userSettings().addableClasses;
        // Entries are added in a fixed order: Task, then the two Timesheet entries, then Expense.
        // For example, if only Task and ExpenseSheet are addable, position 0 is New Task and
        // position 1 is Add Expense.
        if(addableClasses.contains("Task"))
        {

            ActionDefinition action = new ActionDefinition();
            action.handler = "Add";
            action.title = "New Task";
            action.data.put("typeName", "Task");
            actions.add(action);
        }



        if(addableClasses.contains("Timesheet"))
        {
            ActionDefinition action;

            action = new ActionDefinition();
            action.handler = "Add";
            action.title = "Report Time";
            action.data.put("typeName", "Timesheet");
            actions.add(action);

            // The stopwatch entry carries no typeName data.
            action = new ActionDefinition();
            action.handler = "StartWork";
            action.title = "Start Stopwatch";
            actions.add(action);
        }



        // Gated on the ExpenseSheet class, but the form it opens is for typeName Expense.
        if(addableClasses.contains("ExpenseSheet"))
        {
            ActionDefinition action;

            action = new ActionDefinition();
            action.handler = "Add";
            action.title = "Add Expense";
            action.data.put("typeName", "Expense");
            actions.add(action);
        }

        List<String> actionTitles = new ArrayList<>();
        for (ActionDefinition action : actions)
        {
            actionTitles.add(action.title);
        }

        // Titles are built from actions in the same order, so sheet position i maps to
        // actions.get(i); the sheet title is empty.
        invokeMethodByNameWithParams("actionHandlerDidCreateActionSheetView", this, actionsSheet.getActionSheetView(new ActionSheetData("", actionTitles)));
    }

    @Override
    public void onActionSheetItemClicked(int position)
    {
        // Positions at or past the end of the list are ignored.
        if (position < actions.size())
        {
            // The child handler gets this handler's listener and viewId, but not externalData, and
            // it runs with null availability data.
            handler = actions.get(position).createHandler();
            handler.listener = this.listener;
            handler.viewId = this.viewId;
            handler.handleWithObjectPersonalData(null);
        }
    }
}
