/*
 * Text cell implementing TimeView: it shows a label, keeps start and end times copied from a
 * TimeObject or from another TimeView, and dims its text while marked out of bounds. Centre and
 * side cells get their colours once, at construction.
 */
package com.solvaza.clarizen.controls.controls.sliders.timeview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.solvaza.clarizen.controls.controls.sliders.TimeObject;

public class TimeTextView extends TextView implements TimeView {

    protected long startTime;
    protected long endTime;
    protected boolean isOutOfBounds;

    public TimeTextView(Context context, boolean isCenter, int textSize) {
        super(context);
        isOutOfBounds = false;

        setupView(isCenter, textSize);
    }

    protected void setupView(boolean isCenter, int textSize) {
        this.setGravity(Gravity.CENTER);
        // Size is in density-independent pixels, so the same number gives the same physical size
        // on screens of any density.
        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        if (isCenter) {
            this.setTypeface(Typeface.DEFAULT_BOLD);
            this.setTextColor(0xFF333333);
        } else {
            this.setTextColor(0xFF666666);
        }
    }

    @Override
    public void setVals(TimeObject _time) {
        this.setText(_time.text);
        startTime = _time.startTime;
        endTime = _time.endTime;
    }

    @Override
    public void setVals(TimeView _time) {
        this.setText(_time.getTimeText());
        startTime = _time.getStartTime();
        endTime = _time.getEndTime();
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime()                  { return endTime; }

    @Override
    public String getTimeText()             { return getText().toString(); }

    public boolean isOutOfBounds()         { return isOutOfBounds; }
    public void setOutOfBounds(boolean _outOfBounds) {
        // Colour changes only on a transition; the 0x44 alpha makes the text mostly transparent.
        // Leaving bounds restores the side-cell colour even for a centre cell, whose construction
        // colour differed.
        if (_outOfBounds && !isOutOfBounds) {
            this.setTextColor(0x44666666);

        } else if (!_outOfBounds && isOutOfBounds) {
            this.setTextColor(0xFF666666);
        }

        isOutOfBounds = _outOfBounds;
    }
}
