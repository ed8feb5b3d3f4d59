/*
 * Contract for time cells: fill from a TimeObject or copy from another cell, read back times and
 * text, and toggle out-of-bounds state.
 */
package com.solvaza.clarizen.controls.controls.sliders.timeview;

import com.solvaza.clarizen.controls.controls.sliders.TimeObject;

public interface TimeView {
    public void setVals(TimeObject _time);
    public void setVals(TimeView _time);

    public long getStartTime();
    public long getEndTime();
    public String getTimeText();

    public boolean isOutOfBounds();
    public void setOutOfBounds(boolean _outOfBounds);
}
