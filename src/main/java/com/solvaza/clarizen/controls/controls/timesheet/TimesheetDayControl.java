/*
 * One tab of the weekly timesheet strip: it inflates a day layout into itself, shows a day label
 * and a total, and reports taps to its listener. The owner sets isToday before filling the tab,
 * because the label colour comes from that field. setAsCurrent then shows or hides the selection
 * marker and fades the text of tabs that are not selected.
 */
package com.solvaza.clarizen.controls.controls.timesheet;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvaza.clarizen.R;

public class TimesheetDayControl extends LinearLayout {
    public interface TimesheetDayControlListener {
        void timesheetDayClicked(TimesheetDayControl dayControl);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final LinearLayout view;
    private final TextView dayText;
    private final TextView totalText;
    private final LinearLayout isOnIndicator;

    public boolean isToday;
    public String day;
    public TimesheetDayControlListener listener;

    public TimesheetDayControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        isToday = false;
        final TimesheetDayControl that = this;

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root and attach set, inflate returns this control, so view and this are the
        // same object.
        this.view = (LinearLayout)this.inflater.inflate(R.layout.layout_single_day_timesheet, this);
        this.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener must be assigned before the first tap; it is not checked for null here.
                listener.timesheetDayClicked(that);
            }
        });

        dayText = (TextView) view.findViewById(R.id.timesheet_day_title);
        totalText = (TextView) view.findViewById(R.id.timesheet_day_sum);
        isOnIndicator = (LinearLayout) view.findViewById(R.id.timesheet_day_is_on);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * For a tab that must not respond, such as the week-total cell: drops the click handler and
     * disables the view.
     */
    public void removeClickable() {
        this.view.setOnClickListener(null);
        this.setEnabled(false);
    }

    public void fillWithLabelAndValue(String dayLabel, String totalLabel, boolean isCurrentDay) {
        dayText.setText(dayLabel);
        totalText.setText(totalLabel);

        // Colour follows the isToday field, not the isCurrentDay argument, which only drives the
        // selection state below.
        if (isToday) {
            dayText.setTextColor(getResources().getColor(R.color.c_accent));
        } else {
            dayText.setTextColor(getResources().getColor(R.color.c_white));
        }

        setAsCurrent(isCurrentDay);
    }

    public void setAsCurrent(boolean isOn) {
        isOnIndicator.setVisibility(isOn ? View.VISIBLE : View.GONE);
        toggleTextAlpha(isOn);
    }

    public void toggleTextAlpha(boolean on) {
        if (on) {
            dayText.setAlpha(1.0f);
            totalText.setAlpha(1.0f);
        } else {
            // Today's label keeps full opacity even when not selected; its total still fades to
            // half.
            if (!isToday) {
                dayText.setAlpha(0.5f);
            }
            totalText.setAlpha(0.5f);
        }
    }
}
