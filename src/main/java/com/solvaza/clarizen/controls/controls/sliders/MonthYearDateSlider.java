/*
 * A DateSlider on the monthyeardateslider layout, whose title shows only the month and year.
 */
package com.solvaza.clarizen.controls.controls.sliders;

import android.content.Context;

import com.solvaza.clarizen.R;

import java.util.Calendar;

public class MonthYearDateSlider extends DateSlider{

	public MonthYearDateSlider(Context context,
			OnDateSetListener callBack, Calendar date) {
		this(context, callBack, date,null,null);
		
	}
	public MonthYearDateSlider(Context context,
			OnDateSetListener callBack, Calendar date,Calendar minDate,Calendar maxDate) {
		super(context, R.layout.monthyeardateslider, callBack, date,minDate,maxDate);
	}
	
	protected void setTitle() {
		if (mTitleText != null) {
			Calendar cal = getTime();
			// The title string resource is followed by the full month name and the four-digit
			// year, written in the default locale.
			mTitleText.setText(this.getContext().getString(R.string.dateSliderTitle) + String.format(": %tB %tY", cal, cal));
		}

	}


}
