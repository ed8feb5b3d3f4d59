/*
 * Creates one shared instance of each app-wide service when the process starts and hands them out
 * through static getters, so code without a Context can still reach them. onCreate first stores
 * the application context and preferences, then builds the data and settings objects, registers
 * the connectivity receiver, and finally creates the network manager. The getters return null
 * until onCreate has run.
 */
package com.solvaza.clarizen;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.solvaza.clarizen.data.metadata.Metadata;
import com.solvaza.clarizen.data.userInfo.SystemSettings;
import com.solvaza.clarizen.data.userInfo.UserSettings;
import com.solvaza.clarizen.dataAccess.DataAccess;
import com.solvaza.clarizen.dataAccess.ReferencedObjectsCache;
import com.solvaza.clarizen.network.NetworkManager;
import com.solvaza.clarizen.stopWatch.StopWatch;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class APP extends Application {

    /**
     * Holds the application context rather than an activity, so keeping it in a static field does
     * not hold on to any screen.
     */
    private static Context context;

    private static SharedPreferences preferences;

    private static Metadata metadata;

    private static SystemSettings systemSettings;

    private static UserSettings userSettings;

    private static DataAccess dataAccess;

    private static SystemPreferences systemPreferences;

    private static ReferencedObjectsCache referencedObjectsCache;

    private static NetworkManager networkManager;

    private static StopWatch stopWatch;

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting starts before the other objects are built, so exceptions thrown by their
        // constructors are reported too.
        Fabric.with(this, new Crashlytics());
        APP.context = getApplicationContext();
        // getContext() reads the field set on the line above, so this order must stay.
        APP.preferences = getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        APP.metadata = new Metadata();

        APP.systemSettings =  new SystemSettings();

        APP.userSettings =  new UserSettings();

        APP.dataAccess = new DataAccess();

        APP.referencedObjectsCache = new ReferencedObjectsCache();

        APP.systemPreferences = new SystemPreferences();

        APP.stopWatch = new StopWatch();

        // Android 7 and later deliver connectivity changes only to receivers registered at run time.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        APP.networkManager = new NetworkManager(this);
        // The server location is chosen once at startup, from whether the manager reports a
        // connection to TB at that moment.
        if (networkManager.isConnectedToTB()) {
            networkManager.setServerLocation(Constants.API_TB);
        } else {
            networkManager.setServerLocation(Constants.API_PRODUCTION);
        }

    }

    public static Context getContext() {
        return context;
    }

    public static SharedPreferences preferences() { return preferences; }

    public static NetworkManager network() { return networkManager; }

    public static Metadata metadata() { return metadata; }

    public static SystemSettings systemSettings() { return systemSettings; }

    public static UserSettings userSettings() { return userSettings; }

    public static DataAccess dataAccess() { return dataAccess; }

    public static ReferencedObjectsCache referencedObjectsCache() { return referencedObjectsCache; }

    public static SystemPreferences systemPreferences() { return systemPreferences; }

    public static StopWatch stopWatch() { return stopWatch; }
}
