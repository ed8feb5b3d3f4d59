/*
 * Submits timesheet hours either for one day or for a whole week. handleWithObjectPersonalData
 * reads the view, user, week and day from the host and shows an action sheet with two options, the
 * day first and the week second. A click stores the chosen index and calls execute, and
 * getActionParams then builds the time filter from that index. chosenOption, currentWeek and
 * currentDate are shared across these steps, so nothing executes unless a week was supplied.
 */
package com.solvaza.clarizen.actionHandlers;

import com.solvaza.clarizen.controls.controls.actionsSheet.ActionsSheet;
import com.solvaza.clarizen.controls.controls.timesheet.TimesheetWeekControl;
import com.solvaza.clarizen.data.actionSheet.ActionSheetData;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.view.definitions.TimeFilter;
import com.solvaza.clarizen.valueConverters.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubmitTimesheetsActionHandler extends BaseActionHandler implements ActionsSheet.ActionSheetListener {

    /**
     * 0 means the current day and 1 the whole week, matching the order of actionsSheetOptions.
     */
    private int chosenOption;

    private TimeFilter currentWeek;
    private Date currentDate;
    private String userId;
    private ActionsSheet actionsSheet;
    private List<String> actionsSheetOptions;


    @Override
    public void handleWithObjectPersonalData( List<ObjectPersonalResponseData> personalResponseDatas ) {

        actionName = "SubmitTimesheets";
        @SuppressWarnings("unchecked")
        Map<String, Object> params = (Map<String, Object>) invokeMethodByNameWithParams(
                "actionHandlerGetParamsForHandle", this);
        viewId = params.get("viewId").toString();
        userId = params.get("userId").toString();
        currentWeek = (TimeFilter)params.get("currentWeek");

        // With no week, no action sheet is shown and execute is never reached.
        if (currentWeek != null) {

            Date fromDate = DateTime.parseDate(currentWeek.fromDate);
            // The submitted day comes from the "currentDay" parameter resolved against the week's
            // start date.
            currentDate = TimesheetWeekControl.reportedDateForDay(params.get("currentDay").toString(),fromDate);

            actionsSheetOptions = new ArrayList<String>();
            actionsSheetOptions.add(DateTime.toFullMonthString(currentDate));
            actionsSheetOptions.add("Week of " + DateTime.toFullMonthString(fromDate));

            actionsSheet = new ActionsSheet();
            // The listener is set before the view is built and handed to the host, so clicks reach
            // onActionSheetItemClicked.
            actionsSheet.listener = this;
            invokeMethodByNameWithParams("actionHandlerDidCreateActionSheetView", this, actionsSheet.
                    getActionSheetView(new ActionSheetData("Submit all hours for", actionsSheetOptions)));
        }
    }

    @Override
    public Map<String, Object> getActionParams() {

        // A fresh map is used rather than super.getActionParams(), so only these three keys are
        // sent.
        Map<String, Object> params = new HashMap<String, Object>();

        TimeFilter selectedFilter;
        // Index 1 sends the week filter unchanged; any other value builds a one-day filter whose
        // fromDate and toDate are both currentDate in server format.
        if (chosenOption == 1) {
            selectedFilter = currentWeek;
        }
        else {
            String dateStr = DateTime.toServerString(currentDate);
            selectedFilter = new TimeFilter();
            selectedFilter.fromDate = dateStr;
            selectedFilter.toDate = dateStr;
        }

        params.put("timeFilter", selectedFilter);
        params.put("viewId", viewId);
        params.put("userId", userId);

        return params;
    }

    @Override
    public void onActionSheetItemClicked(int selectedIndex) {

        // Only the two listed options trigger execution; an index of 2 or more does nothing.
        if (selectedIndex < 2) {
            chosenOption = selectedIndex;
            execute();
        }

    }
}
