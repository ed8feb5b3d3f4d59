/*
 * Keeps one selected instant, mTime, and redraws every column from it: each column's TimeLabeler
 * turns mTime shifted by -1, 0 and +1 of its unit into the three cells' labels and spans. Columns
 * exist only for the ids found in the layout, so a layout without hour and minute columns gives a
 * date-only picker. A touch on a column becomes a step count that goes to that column's labeler.
 * Every change then goes through clamp before setTime repaints the columns and the title. setTime
 * must run after the columns are built, which onCreate does last.
 */
package com.solvaza.clarizen.controls.controls.sliders;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.sliders.labeler.TimeLabeler;
import com.solvaza.clarizen.controls.controls.sliders.timeview.DayTimeLayoutView;
import com.solvaza.clarizen.controls.controls.sliders.timeview.TimeTextView;
import com.solvaza.clarizen.controls.controls.sliders.timeview.TimeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dialog for picking a date (and time) with columns of date parts. The layout passed in names its
 * parts by id: dateSliderTitleText (the title), dateSliderOkButton and dateSliderCancelButton, and
 * any of the columns dateSliderYearColumn, dateSliderMonthColumn, dateSliderDayColumn,
 * dateSliderWeekDayColumn (weekday over day number), dateSliderHourColumn and
 * dateSliderMinuteColumn (TimeLabeler.MINUTEINTERVAL steps). Each column shows the previous, the
 * selected and the next value; tapping a neighbour or dragging the column moves the time, kept
 * within minTime and maxTime when they are given. Set passes the time to the listener; Cancel only
 * closes the dialog.
 */
public class DateSlider extends Dialog {

    /**
     * Receives a copy of the selected time when the Set button is pressed, before the dialog
     * closes.
     */
    public interface OnDateSetListener {
        void onDateSet(DateSlider view, Calendar selectedDate);
    }

    /**
     * Cells per column; index CELLS / 2 (1) is the selected value, and both the tap arithmetic and
     * setTime take their centre from it.
     */
    private static final int CELLS = 3;
    private static final int TEXT_SIZE = 18;

    protected TextView mTitleText;
    protected OnDateSetListener onDateSetListener;
    /**
     * The single selected instant, read and moved by every column's touch listener and by setTime;
     * getTime hands out copies of it.
     */
    protected Calendar mTime;
    protected Calendar minTime;
    protected Calendar maxTime;
    private final int layoutResId;
    /**
     * Filled by addColumn in the order of the calls in onCreate, and only for columns present in
     * the layout.
     */
    private final List<Column> columns = new ArrayList<Column>();

    /**
     * cells[0] shows the previous unit, cells[1] the selected one and cells[2] the next, as filled
     * by setTime.
     */
    private static class Column {
        TimeLabeler labeler;
        TimeView[] cells = new TimeView[CELLS];
    }

    public DateSlider(Context context, int layoutResId, OnDateSetListener listener, Calendar initialTime) {
        this(context, layoutResId, listener, initialTime, null, null);
    }

    public DateSlider(Context context, int layoutResId, OnDateSetListener listener, Calendar initialTime, Calendar minTime, Calendar maxTime) {
        super(context);
        this.layoutResId = layoutResId;
        this.onDateSetListener = listener;
        this.minTime = minTime;
        this.maxTime = maxTime;
        // mTime is a new Calendar holding only the millisecond value, so later changes to
        // initialTime do not reach the dialog; a null initialTime starts at the current time.
        mTime = Calendar.getInstance();
        if (initialTime != null)
            mTime.setTimeInMillis(initialTime.getTimeInMillis());
        mTime.setTimeInMillis(clamp(mTime.getTimeInMillis()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);

        mTitleText = (TextView) findViewById(R.id.dateSliderTitleText);

        // The weekday column moves by days like the day column but gets two-line cells.
        addColumn(R.id.dateSliderYearColumn, new TimeLabeler(Calendar.YEAR, 1, "%1$tY"), false);
        addColumn(R.id.dateSliderMonthColumn, new TimeLabeler(Calendar.MONTH, 1, "%1$tb"), false);
        addColumn(R.id.dateSliderDayColumn, new TimeLabeler(Calendar.DAY_OF_MONTH, 1, "%1$te"), false);
        addColumn(R.id.dateSliderWeekDayColumn, new TimeLabeler(Calendar.DAY_OF_MONTH, 1, "%1$ta\n%1$te"), true);
        addColumn(R.id.dateSliderHourColumn, new TimeLabeler(Calendar.HOUR_OF_DAY, 1, "%1$tH"), false);
        addColumn(R.id.dateSliderMinuteColumn, new TimeLabeler(Calendar.MINUTE, TimeLabeler.MINUTEINTERVAL, "%1$tM"), false);

        View okButton = findViewById(R.id.dateSliderOkButton);
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDateSetListener != null)
                        onDateSetListener.onDateSet(DateSlider.this, getTime());
                    dismiss();
                }
            });
        }
        View cancelButton = findViewById(R.id.dateSliderCancelButton);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // The cells are created empty; this first setTime fills their labels and spans and writes
        // the title.
        setTime(mTime.getTimeInMillis());
    }

    private void addColumn(int columnId, TimeLabeler labeler, boolean twoLines) {
        final LinearLayout layout = (LinearLayout) findViewById(columnId);
        // A column missing from the layout is skipped, adding no cells and no touch handling.
        if (layout == null)
            return;
        final Column column = new Column();
        column.labeler = labeler;
        for (int i = 0; i < CELLS; i++) {
            boolean isCenter = i == CELLS / 2;
            View cell = twoLines ?
                    new DayTimeLayoutView(getContext(), isCenter, TEXT_SIZE, LinearLayout.VERTICAL, 0.4f) :
                    new TimeTextView(getContext(), isCenter, TEXT_SIZE);
            // Height 0 with weight 1 gives each cell an equal third of the column.
            layout.addView(cell, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            column.cells[i] = (TimeView) cell;
        }
        columns.add(column);

        final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        layout.setOnTouchListener(new View.OnTouchListener() {
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the down and up positions matter, so the column changes once, when the
                // finger lifts.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // max(1, ...) keeps the division finite while the column has no height yet.
                    float cellHeight = Math.max(1f, (float) layout.getHeight() / CELLS);
                    float dy = event.getY() - downY;
                    int steps;
                    if (Math.abs(dy) > touchSlop) {
                        // dragging down brings the earlier values into the middle
                        steps = -Math.round(dy / cellHeight);
                        // Example: height 300 gives cellHeight 100, and a drag of +150 gives
                        // -round(1.5) = -2, two units earlier; a drag just past the slop, such as
                        // +40, rounds to 0 and is forced to -1.
                        if (steps == 0)
                            steps = dy > 0 ? -1 : 1;
                    } else {
                        // a tap on a neighbour selects it
                        steps = Math.min(CELLS - 1, Math.max(0, (int) (event.getY() / cellHeight))) - CELLS / 2;
                    }
                    if (steps != 0)
                        setTime(column.labeler.add(mTime.getTimeInMillis(), steps));
                }
                // Returning true for every event consumes the down event, so the column also
                // receives the matching up event.
                return true;
            }
        });
    }

    private long clamp(long time) {
        // The minimum is tested first, so if minTime is later than maxTime the result is minTime.
        if (minTime != null && time < minTime.getTimeInMillis())
            return minTime.getTimeInMillis();
        if (maxTime != null && time > maxTime.getTimeInMillis())
            return maxTime.getTimeInMillis();
        return time;
    }

    /**
     * Moves the selection to time (kept within the bounds) and refreshes the columns and the title.
     */
    protected void setTime(long time) {
        mTime.setTimeInMillis(clamp(time));
        for (Column column : columns) {
            for (int i = 0; i < CELLS; i++) {
                // Example for the minute column with mTime 10:20: the centre cell gets 10:15 to
                // 10:29:59.999 labelled 15, and the first cell, from 10:05, gets 10:00 to
                // 10:14:59.999 labelled 00.
                TimeObject value = column.labeler.getElem(column.labeler.add(mTime.getTimeInMillis(), i - CELLS / 2));
                column.cells[i].setVals(value);
                // A cell is dimmed only when its whole span lies outside the bounds; with minTime
                // 10:20 the 10:00 span is dimmed, while the 10:15 span, which reaches past 10:20,
                // is not.
                column.cells[i].setOutOfBounds((minTime != null && value.endTime < minTime.getTimeInMillis()) ||
                        (maxTime != null && value.startTime > maxTime.getTimeInMillis()));
            }
        }
        setTitle();
    }

    /**
     * The selected time; a copy, so changing it leaves the dialog alone.
     */
    public Calendar getTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mTime.getTimeInMillis());
        return cal;
    }

    /**
     * Writes the title from getTime(); subclasses override it for their own format.
     */
    protected void setTitle() {
        if (mTitleText != null) {
            Calendar cal = getTime();
            // Each of the three %t conversions takes cal, giving the day of the month, the full
            // month name and the four-digit year after the title resource.
            mTitleText.setText(getContext().getString(R.string.dateSliderTitle) + String.format(": %te %tB %tY", cal, cal, cal));
        }
    }
}
