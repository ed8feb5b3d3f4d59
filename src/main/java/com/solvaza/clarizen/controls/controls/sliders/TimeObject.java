package com.solvaza.clarizen.controls.controls.sliders;

/**
 * Value shown by one slider cell: the label and the time span, in milliseconds, it stands for.
 * endTime is the last millisecond of the span.
 */
public class TimeObject {
    public final CharSequence text;
    public final long startTime;
    public final long endTime;

    public TimeObject(CharSequence text, long startTime, long endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
