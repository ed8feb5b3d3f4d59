/*
 * Splits a cell label at its first newline into two stacked TextViews and keeps the span the label
 * stands for, so a cell can be refilled either from a TimeObject or from another TimeView. After
 * construction, only setOutOfBounds changes the colours, and only when the dimmed state flips.
 */
package com.solvaza.clarizen.controls.controls.sliders.timeview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvaza.clarizen.controls.controls.sliders.TimeObject;

/**
 * Two-line cell: the label's first line goes to topView, the rest to bottomView. topTextWeight is
 * the share of the cell given to topView. Dimmed like TimeTextView when out of bounds.
 */
public class TimeLayoutView extends LinearLayout implements TimeView {

    protected long startTime;
    protected long endTime;
    protected boolean isCenter;
    protected boolean isOutOfBounds;
    protected TextView topView;
    protected TextView bottomView;

    public TimeLayoutView(Context context, boolean isCenter, int textSize, int orientation, float topTextWeight) {
        super(context);
        this.isCenter = isCenter;
        isOutOfBounds = false;
        setOrientation(orientation);
        setGravity(Gravity.CENTER);

        topView = new TextView(context);
        bottomView = new TextView(context);
        topView.setGravity(Gravity.CENTER);
        bottomView.setGravity(Gravity.CENTER);
        // The top line is drawn at 70% of textSize; both sizes are in dip.
        topView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize * 0.7f);
        bottomView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        // The two weights add up to 1, so with topTextWeight 0.4 the top line gets 40% of the cell
        // along the orientation.
        addView(topView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, topTextWeight));
        addView(bottomView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1 - topTextWeight));

        // The centre cell gets darker text and a bold bottom line; the neighbours share one grey.
        if (isCenter) {
            bottomView.setTypeface(Typeface.DEFAULT_BOLD);
            topView.setTextColor(0xFF333333);
            bottomView.setTextColor(0xFF444444);
        } else {
            topView.setTextColor(0xFF666666);
            bottomView.setTextColor(0xFF666666);
        }
    }

    @Override
    public void setVals(TimeObject _time) {
        setTexts(_time.text.toString());
        startTime = _time.startTime;
        endTime = _time.endTime;
    }

    @Override
    public void setVals(TimeView _time) {
        setTexts(_time.getTimeText());
        startTime = _time.getStartTime();
        endTime = _time.getEndTime();
    }

    private void setTexts(String text) {
        int newLine = text.indexOf('\n');
        // Example: Mon, a newline, then 5 gives top Mon and bottom 5; a label without a newline
        // goes entirely to the top and empties the bottom.
        topView.setText(newLine >= 0 ? text.substring(0, newLine) : text);
        bottomView.setText(newLine >= 0 ? text.substring(newLine + 1) : "");
    }

    @Override
    public long getStartTime()              { return startTime; }

    @Override
    public long getEndTime()                { return endTime; }

    @Override
    public String getTimeText()             { return topView.getText() + "\n" + bottomView.getText(); }

    public boolean isOutOfBounds()          { return isOutOfBounds; }
    public void setOutOfBounds(boolean _outOfBounds) {
        // Colours change only on a transition: entering the state sets a grey with 0x44 alpha, and
        // leaving it sets the opaque grey.
        if (_outOfBounds && !isOutOfBounds) {
            topView.setTextColor(0x44666666);
            bottomView.setTextColor(0x44666666);

        } else if (!_outOfBounds && isOutOfBounds) {
            topView.setTextColor(0xFF666666);
            bottomView.setTextColor(0xFF666666);
        }

        isOutOfBounds = _outOfBounds;
    }
}
