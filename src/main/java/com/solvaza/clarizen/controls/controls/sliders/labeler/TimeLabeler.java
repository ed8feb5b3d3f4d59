package com.solvaza.clarizen.controls.controls.sliders.labeler;

import com.solvaza.clarizen.controls.controls.sliders.TimeObject;

import java.util.Calendar;

/**
 * Labels one slider column: the column moves the time by step units of a Calendar field, and each
 * cell shows the span of that unit, written with format (a String.format pattern whose arguments
 * all refer to the same Calendar, e.g. "%1$ta\n%1$te").
 */
public class TimeLabeler {
    /**
     * Minute step of the time column
     */
    public static final int MINUTEINTERVAL = 15;

    private static final int[] FIELDS_BY_SIZE = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};

    private final int field;
    private final int step;
    private final String format;

    public TimeLabeler(int field, int step, String format) {
        this.field = field;
        this.step = step;
        this.format = format;
    }

    /**
     * Moves time by the given number of steps of this column.
     */
    public long add(long time, int steps) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.add(field, steps * step);
        return cal.getTimeInMillis();
    }

    /**
     * The cell value for the unit that holds time. For a minute column with step 15, 10:37 gives
     * the span 10:30 to 10:44:59.999 labelled "30".
     */
    public TimeObject getElem(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        boolean smaller = false;
        for (int f : FIELDS_BY_SIZE) {
            if (smaller)
                cal.set(f, cal.getActualMinimum(f));
            if (f == field)
                smaller = true;
        }
        cal.set(field, (cal.get(field) / step) * step);
        long startTime = cal.getTimeInMillis();
        String text = String.format(format, cal);
        cal.add(field, step);
        return new TimeObject(text, startTime, cal.getTimeInMillis() - 1);
    }
}
