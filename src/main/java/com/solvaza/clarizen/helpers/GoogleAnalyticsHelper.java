/*
 * Sends analytics events through one tracker that is created lazily and shared across the process.
 * trackEvent builds an event hit from a category and an action, adds up to four custom dimensions
 * from APP.userSettings(), and sends it through getDefaultTracker.
 */
package com.solvaza.clarizen.helpers;

import android.app.Application;
import android.content.Context;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.apache.commons.lang3.StringUtils;

public abstract class GoogleAnalyticsHelper extends Application {
	
    /**
     * Built once from the R.xml.global_tracker configuration and reused for every later hit.
     */
    private static Tracker mTracker = null;
	
	/**
	 * Synchronized so that concurrent first calls create only one tracker. The context is used
	 * only on the call that creates it.
	 */
	public synchronized static Tracker getDefaultTracker(Context context) {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        
        return mTracker;
	}
	
	//Help func to ease use
	public static void trackEvent(Context context, String category, String action){
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
	      .setCategory(category)
	      .setAction(action);
		builder = fillCustomDimension(builder);
		getDefaultTracker(context).send(builder.build());
	}
	
	/**
	 * Index 1 holds the organization name, 2 the user id, 3 the organization id and 4 the license
	 * type. A null or empty value leaves its dimension unset on the hit rather than sending an
	 * empty one.
	 */
	private static HitBuilders.EventBuilder fillCustomDimension(HitBuilders.EventBuilder eventBuilder){
		if (!StringUtils.isEmpty(APP.userSettings().organizationName))
			eventBuilder.setCustomDimension(1, APP.userSettings().organizationName);
		if (APP.userSettings().userId != null )
			eventBuilder.setCustomDimension(2, APP.userSettings().userId);
		if (!StringUtils.isEmpty(APP.userSettings().organizationId))
			eventBuilder.setCustomDimension(3, APP.userSettings().organizationId);
		if (APP.userSettings().licenseType != null)
			eventBuilder.setCustomDimension(4, APP.userSettings().licenseType.toString());
		return eventBuilder;
	}
}
