// Stand-in for Google Analytics v4's Tracker (com.google.android.gms.analytics), which no registry
// serves: a hit is written to the log and sent nowhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public void send(Map<String, String> hit) {
        Log.d("Analytics", "hit " + hit);
    }
}
