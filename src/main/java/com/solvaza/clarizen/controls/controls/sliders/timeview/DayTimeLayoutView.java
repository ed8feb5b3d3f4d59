/*
 * Recolours a time layout cell while its end time falls on a Sunday, and restores workday colours
 * once it no longer does. Both setVals overloads let the superclass copy the values first, then
 * compare the Sunday state with the stored flag and repaint only when it changes. The colour
 * methods leave the text alone while the cell is out of bounds.
 */
package com.solvaza.clarizen.controls.controls.sliders.timeview;

import android.content.Context;

import com.solvaza.clarizen.controls.controls.sliders.TimeObject;

import java.util.Calendar;

public class DayTimeLayoutView extends TimeLayoutView {
    /**
     * Last applied state, so colours are reset only on a transition, not on every update.
     */
    protected boolean isSunday;

    public DayTimeLayoutView(Context context, boolean isCenter, int textSize, int orientation, float topTextWeight) {
        super(context, isCenter, textSize, orientation, topTextWeight);

        isSunday = false;
    }

    @Override
    public void setVals(TimeObject _time) {
        super.setVals(_time);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(_time.endTime);

        // Judged on the end time in the default time zone, so a span ending Sunday 00:30 counts as
        // Sunday.
        if (endCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && !isSunday) {
            isSunday = true;
            colorMeSunday();

        } else if (isSunday && endCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            isSunday = false;
            colorMeWorkday();
        }
    }

    protected void colorMeSunday() {
        if (isOutOfBounds)
            return;

        if (isCenter) {
            this.bottomView.setTextColor(0xFF773333);
            this.topView.setTextColor(0xFF553333);
        } else {
            this.bottomView.setTextColor(0xFF442222);
            this.topView.setTextColor(0xFF553333);
        }
    }

    protected void colorMeWorkday() {
        if (isOutOfBounds)
            return;

        if (isCenter) {
            this.topView.setTextColor(0xFF333333);
            this.bottomView.setTextColor(0xFF444444);
        } else {
            this.topView.setTextColor(0xFF666666);
            this.bottomView.setTextColor(0xFF666666);
        }
    }

    @Override
    public void setVals(TimeView _time) {
        super.setVals(_time);

        // The argument must be a DayTimeLayoutView or the cast throws ClassCastException; its flag
        // is copied as it stands rather than recomputed from a time.
        DayTimeLayoutView otherView = (DayTimeLayoutView)_time;
        if (otherView.isSunday && !isSunday) {
            isSunday = true;
            colorMeSunday();

        } else if (isSunday && !otherView.isSunday) {
            isSunday = false;
            colorMeWorkday();
        }
    }
}
