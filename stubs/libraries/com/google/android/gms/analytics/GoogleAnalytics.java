// Stand-in for Google Analytics v4 (com.google.android.gms.analytics), which no registry serves.
// It hands out trackers that log their hits locally and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** configResId names the tracker's XML configuration (res/xml); it is not read here. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
