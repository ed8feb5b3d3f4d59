/*
 * A DateSlider on the datetimeslider layout, with a title that shows the date and a time whose
 * minutes are rounded down to the labeler's interval.
 */
package com.solvaza.clarizen.controls.controls.sliders;

import android.content.Context;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.sliders.labeler.TimeLabeler;

import java.util.Calendar;

public class DateTimeSlider extends DateSlider{

	public DateTimeSlider(Context context,
			OnDateSetListener callBack, Calendar date) {
		this(context, callBack, date,null,null);
	}
	public DateTimeSlider(Context context,
			OnDateSetListener callBack, Calendar date,Calendar minDate,Calendar maxDate) {
		super(context, R.layout.datetimeslider, callBack, date,minDate,maxDate);
	}
	
    protected void setTitle() {
        if (mTitleText != null) {
        	Calendar cal = getTime();
        	// Integer division floors the minutes to a multiple of MINUTEINTERVAL. For example,
        	// with an interval of 15, minute 37 becomes 30.
        	int minutes=(cal.get(Calendar.MINUTE)/TimeLabeler.MINUTEINTERVAL)*TimeLabeler.MINUTEINTERVAL;
        	
            // Day has no leading zero, month and year are two digits, and the hour is 24-hour, so
            // 14:37 shows as 14:30 in the example above.
            mTitleText.setText(String.format("Selected DateTime: %te/%tm/%ty %tH:%02d", cal, cal, cal, cal, minutes));
        }
    }

}
