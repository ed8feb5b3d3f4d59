/*
 * Weekly timesheet header: a title with the week start, previous and next arrows, seven day tabs
 * and a final total tab. fillWithData parses the week start, labels each tab and marks today and
 * the selected day. Arrow taps, a date picked from the title, and tab taps update startDate or
 * currentDay and notify the listener. fillWithData must run before any interaction, because those
 * handlers read startDate and currentDay; while isDisabled is set they all return early.
 */
package com.solvaza.clarizen.controls.controls.timesheet;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.metadata.enums.DisplayType;
import com.solvaza.clarizen.data.timeSheet.DayTotalData;
import com.solvaza.clarizen.data.timeSheet.WeekData;
import com.solvaza.clarizen.valueConverters.DateTime;
import com.solvaza.clarizen.valueConverters.DurationComponent;
import com.solvaza.clarizen.valueConverters.NumberFormatter;
import com.solvaza.clarizen.valueTypes.DurationValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimesheetWeekControl extends RelativeLayout implements TimesheetDayControl.TimesheetDayControlListener, DatePickerDialog.OnDateSetListener {

    public enum ChangeTimesheetWeekType {
        ChangeTimesheetWeekNext,
        ChangeTimesheetWeekPrev,
        ChangeTimesheetWeekDate
    }

    public interface TimesheetWeekListener {
        /**
         * from and to are server-format dates of the new week's first and last day; p is -1 for
         * arrow moves and, for a picked date, that date's 1-based position in the new week.
         */
        void timesheetWeekChanged(String from, String to, ChangeTimesheetWeekType type, int p);
        void timesheetWeekDayChanged(String day);
    }


    private final Context context;
    private final LayoutInflater inflater;
    private final RelativeLayout view;

    private TextView title;
    private RelativeLayout prevWeek;
    private RelativeLayout nextWeek;
    private LinearLayout daysTabs;
    /**
     * Day tabs in layout order, so index 0 is DAY1 and index 6 is DAY7.
     */
    private List<TimesheetDayControl> daysView = new ArrayList<>();
    private TimesheetDayControl totalSumView;
    /**
     * First day of the shown week; null until fillWithData runs.
     */
    private Date startDate;
    /**
     * Field name of the selected tab, such as "DAY3", compared against TimesheetDayControl.day.
     */
    private String currentDay;
    public TimesheetWeekListener listener;
    private boolean isDisabled;

    public TimesheetWeekControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = (RelativeLayout)this.inflater.inflate(R.layout.custom_timesheet_week_view, this);
        this.title = (TextView) this.view.findViewById(R.id.timesheet_header_title_text);
        this.title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 onTitleClicked();
            }
        });

        this.prevWeek = (RelativeLayout) this.view.findViewById(R.id.timesheet_header_prev_week);
        this.prevWeek.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeWeek(ChangeTimesheetWeekType.ChangeTimesheetWeekPrev);
            }
        });

        this.nextWeek = (RelativeLayout) this.view.findViewById(R.id.timesheet_header_next_week);
        this.nextWeek.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeWeek(ChangeTimesheetWeekType.ChangeTimesheetWeekNext);
            }
        });

        this.daysTabs = (LinearLayout) this.view.findViewById(R.id.timesheet_tabs);

        buildHeaderDays();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public static Date reportedDateForDay(String day, Date reportDate) {
        // "DAY3" splits into ["", "3"], giving reportDate plus 2 calendar days. A non-numeric
        // suffix throws NumberFormatException; a name without "DAY" returns null.
        String[] split = day.split("DAY");

        if (split.length > 1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(reportDate);
            calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(split[1]) - 1);

            return calendar.getTime();
        }

        return null;
    }
    /**
     * The flag is what the title, arrow and tab handlers check; each returns early while it is
     * set.
     */
    public void disableInteractions(boolean disable) {
        view.setEnabled(!disable);
        isDisabled = disable;

    }

    /**
     * Takes a Calendar DAY_OF_WEEK value (1 = Sunday to 7 = Saturday) or that value modulo 7,
     * where 0 also means Saturday; anything else gives an empty string.
     */
    private String getWeekDayDisplay(int day) {
        switch (day) {
            case 0: case 7:
                return "Sat";
            case 1:
                return "Sun";
            case 2:
                return "Mon";
            case 3:
                return "Tue";
            case 4:
                return "Wed";
            case 5:
                return "Thu";
            case 6:
                return "Fri";
        }

        return "";
    }

    public void fillWithData(WeekData data) {
        startDate = DateTime.parseDate(data.startDate);

        Calendar c = Calendar.getInstance();
        c.setTime(startDate);

        int day = c.get(Calendar.DAY_OF_WEEK);
        currentDay = data.currentDay;

        title.setText("Week of " + DateTime.toShortMonthString(startDate, false));

        Date today = Calendar.getInstance().getTime();

        int dayCount = data.daysTotal.size();
        for (int i = 0; i < dayCount; i++) {
            DayTotalData totalData = data.daysTotal.get(i);

            TimesheetDayControl totalDisplay = getDayTotalView(totalData.fieldName);
            if (totalDisplay != null) {
                Date reportDate = reportedDateForDay(totalData.fieldName, startDate);
                if (reportDate != null) {
                    // Set before filling because fillWithLabelAndValue reads it for the label
                    // colour; a name without "DAY" leaves the earlier value.
                    totalDisplay.isToday = isDateToday(today, reportDate);
                }

                // The label comes from the loop index, not the field name, so labels line up only
                // when daysTotal is ordered from DAY1. For a Monday start (day 2), i = 5 gives 7 %
                // 7 = 0, "Sat", and i = 6 gives 8 % 7 = 1, "Sun".
                totalDisplay.fillWithLabelAndValue(getWeekDayDisplay((day + i) % 7), getTotalDisplay(totalData.value), totalData.fieldName.equals(currentDay));
            }
        }

        // The week total goes in the last tab, labelled "=" and never shown as selected; a missing
        // weekTotal shows blank.
        totalSumView.fillWithLabelAndValue("=", getTotalDisplay(data.weekTotal == null ? null : data.weekTotal.value), false);
    }


    private void changeWeek(ChangeTimesheetWeekType type) {
        if (isDisabled)
            return;

        // Calendar days, so a daylight-saving change inside the week keeps the time of day.
        int daysToAdd = type.equals(ChangeTimesheetWeekType.ChangeTimesheetWeekNext) ? 7 : -7;

        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        c.add(Calendar.DAY_OF_MONTH, daysToAdd);

        startDate = c.getTime();

        // Update end date as well for server...
        c = Calendar.getInstance();
        c.setTime(startDate);
        c.add(Calendar.DAY_OF_MONTH, 6);

        Date end = c.getTime();
        // startDate is already moved here, before the listener reloads the week.
        listener.timesheetWeekChanged(DateTime.toServerString(startDate), DateTime.toServerString(end), type, -1);

    }

    private boolean isDateToday(Date today, Date check) {
        Calendar todayCalendar = Calendar.getInstance();
        Calendar checkCalendar = Calendar.getInstance();

        todayCalendar.setTime(today);
        checkCalendar.setTime(check);

        // Compares the calendar day in the default time zone, ignoring time of day; year is
        // checked too because DAY_OF_YEAR repeats every year.
        return (todayCalendar.get(Calendar.YEAR) == checkCalendar.get(Calendar.YEAR)) && (todayCalendar.get(Calendar.DAY_OF_YEAR) == checkCalendar.get(Calendar.DAY_OF_YEAR));
    }

    private String getTotalDisplay(DurationValue value) {
        if (value == null)
            return "";

        // A value that formats to exactly "0" shows as blank rather than with a unit.
        String val = NumberFormatter.format(value.getValue(), 2, DisplayType.View);
        if (val.equals("0")) {
            return "";
        } else {
            return val + DurationComponent.unitShortDisplay(value);
        }
    }

    /**
     * Maps "DAY1" to "DAY7" onto tabs 0 to 6 and stamps the name on the tab so its click can
     * report it; any other name returns null.
     */
    private TimesheetDayControl getDayTotalView(String day) {
        TimesheetDayControl ans = null;
        if (day.equals("DAY1")) {
            ans = daysView.get(0);
        }

        if (day.equals("DAY2")) {
            ans = daysView.get(1);
        }

        if (day.equals("DAY3")) {
            ans = daysView.get(2);
        }

        if (day.equals("DAY4")) {
            ans = daysView.get(3);
        }

        if (day.equals("DAY5")) {
            ans = daysView.get(4);
        }

        if (day.equals("DAY6")) {
            ans = daysView.get(5);
        }

        if (day.equals("DAY7")) {
            ans = daysView.get(6);
        }

        if (ans != null) {
            ans.day = day;
        }

        return ans;
    }

    private void buildHeaderDays() {
        // The last child of daysTabs is the total tab; every earlier child must be a
        // TimesheetDayControl, and getDayTotalView needs at least seven.
        int count = daysTabs.getChildCount() - 1;
        for (int i = 0; i < count; i++) {
            TimesheetDayControl dayView = (TimesheetDayControl) daysTabs.getChildAt(i);
            dayView.listener = this;
            daysView.add(dayView);
        }

        totalSumView = (TimesheetDayControl) daysTabs.getChildAt(count);
        totalSumView.removeClickable();
    }

    private void onTitleClicked() {
        if (isDisabled)
            return;

        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);

        DatePickerDialog picker = new DatePickerDialog(context, this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        picker.show();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);

        int oldWeekDay = cal.get(Calendar.DAY_OF_WEEK);

        cal = Calendar.getInstance();
        // Month is 0-based in both DatePicker and Calendar, so it passes through; the time of day
        // stays at the current time.
        cal.set(year, month, day);

        Date newDate = cal.getTime();

        int newWeekDay = cal.get(Calendar.DAY_OF_WEEK);
        // Moves back 0 to 6 days to the weekday of the old start. With a Monday start (2), picking
        // Thursday (5) gives -3, the Monday before; picking Sunday (1) gives 1, which becomes -6,
        // also the previous Monday.
        int diff = oldWeekDay - newWeekDay;
        if (diff > 0) {
            diff -= 7;
        }

        cal = Calendar.getInstance();
        cal.setTime(newDate);

        cal.add(Calendar.DAY_OF_MONTH, diff);

        startDate = cal.getTime();

        // Update end date as well for server...
        cal = Calendar.getInstance();
        cal.setTime(startDate);
        cal.add(Calendar.DAY_OF_MONTH, 6);

        Date end = cal.getTime();
        // |diff| + 1 is the picked date's 1-based place in the new week; Thursday after a Monday
        // start gives 4, matching DAY4.
        listener.timesheetWeekChanged(DateTime.toServerString(startDate), DateTime.toServerString(end), TimesheetWeekControl.ChangeTimesheetWeekType.ChangeTimesheetWeekDate, Math.abs(diff) + 1);

    }

    @Override
    public void timesheetDayClicked(TimesheetDayControl dayControl) {
        if (isDisabled)
            return;

        // Tapping the tab that is already selected does nothing, so the listener fires only on a
        // real change.
        if (currentDay.equals(dayControl.day)) {
            return;
        }

        // currentDay must be one of DAY1 to DAY7 here, or getDayTotalView returns null and this
        // call throws.
        getDayTotalView(currentDay).setAsCurrent(false);
        currentDay = dayControl.day;
        dayControl.setAsCurrent(true);

        listener.timesheetWeekDayChanged(dayControl.day);
    }
}
