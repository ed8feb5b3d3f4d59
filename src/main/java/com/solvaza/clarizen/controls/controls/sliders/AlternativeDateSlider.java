/*
 * A DateSlider that uses the altdateslider layout. Its shorter constructor passes null for both
 * the minimum and the maximum date.
 */
package com.solvaza.clarizen.controls.controls.sliders;

import android.content.Context;

import com.solvaza.clarizen.R;

import java.util.Calendar;

public class AlternativeDateSlider extends DateSlider {

	public AlternativeDateSlider(Context context,
			OnDateSetListener callBack, Calendar date) {
		this(context, callBack, date,null,null);
	}
       public AlternativeDateSlider(Context context,
			OnDateSetListener callBack, Calendar date,Calendar minDate,Calendar maxDate) {
            super(context, R.layout.altdateslider, callBack, date,minDate,maxDate);
	}


}
