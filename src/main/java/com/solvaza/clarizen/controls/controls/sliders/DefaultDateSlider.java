/*
 * A DateSlider on the defaultdateslider layout. Unlike its sibling sliders, the shorter
 * constructor calls the four-argument parent constructor directly instead of passing null bounds.
 */
package com.solvaza.clarizen.controls.controls.sliders;

import android.content.Context;

import com.solvaza.clarizen.R;

import java.util.Calendar;

public class DefaultDateSlider extends DateSlider{

    public DefaultDateSlider(Context context,
			OnDateSetListener callBack, Calendar date) {
        super(context, R.layout.defaultdateslider, callBack, date);

	}
	
    public DefaultDateSlider(Context context,
			OnDateSetListener callBack, Calendar date,Calendar minDate,Calendar maxDate) {
        super(context, R.layout.defaultdateslider, callBack, date,minDate,maxDate);

	}


}
