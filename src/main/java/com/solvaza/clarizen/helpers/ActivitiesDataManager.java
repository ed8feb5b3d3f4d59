/*
 * Keeps process-wide static state for the app's screens. It holds a list of open activities in the
 * order added, with the last entry treated as the top and the first as the root. It also holds a
 * map of objects passed between screens by integer key, a list of shown views handled last-in
 * first-out, and a one-time slot for a cropped bitmap. The activity list only changes through
 * setActivity, removeActivity and closeActivitiesAbove.
 */
package com.solvaza.clarizen.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.activities.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ActivitiesDataManager {

    private static List<Activity> openedActivities = new ArrayList<Activity>();


    private static Map<Integer, Object> objectsData = new HashMap<Integer, Object>();
    private static List<View> shownViews = new ArrayList<>();

    private static Bitmap cropImageBitmap;


    /**
     * Storing under an existing key replaces the earlier object.
     */
    public static void storeObjectForKey(Integer key, Object data) {
        objectsData.put(key, data);
    }

    /**
     * The cast is unchecked, so a wrong type appears as a ClassCastException where the caller uses
     * the result. A missing key gives null.
     */
    public static <T> T getObjectForKey(Integer key) {
        if (objectsData.containsKey(key))
            return (T) objectsData.get(key);
        else
            return null;
    }

    public static void setActivity(Activity activity) {
        openedActivities.add(activity);
    }
     /**
      * Falls back to the application-wide context when no activity is registered.
      */
     public static Context getAppContext() {
         Activity topActivity = getTopActivity();
         if (topActivity == null) {
             return APP.getContext();
         }
         return topActivity.getApplicationContext();
     }
    public static Activity getTopActivity() {
        if (!openedActivities.isEmpty()) {
            int toIndex = openedActivities.size() - 1;
            if (toIndex < 0)
                toIndex = 0;
            return openedActivities.get(toIndex);
        } else
            return null;
    }

    /**
     * Throws IndexOutOfBoundsException when no activity is registered, unlike getTopActivity.
     */
    public static Activity getRootActivity() {
        return openedActivities.get(0);
    }

    public static void removeActivity(Activity activity) {
        openedActivities.remove(activity);
    }

    /**
     * Returns null when the activity is first in the list or not registered, since indexOf then
     * gives 0 or -1.
     */
    public static Activity getActivityBeforeMe(Activity activity) {
        int pos = openedActivities.indexOf(activity);

        if (pos>0)
            return openedActivities.get(pos-1);
        else
            return null;
    }

    public static Activity popToRootActivity() {
        if (!openedActivities.isEmpty()) {
            closeActivitiesAbove(openedActivities.get(0));
            return openedActivities.get(0);
        } else
            return null;
    }

    /**
     * Finishes every activity after the given one, from the top down and with no transition
     * animation, then drops them from the list. An activity not in the list gives limit -1, so
     * every registered activity is finished.
     */
    public static void closeActivitiesAbove(Activity activity) {

        if (activity == null) {
            return;
        }
        int limit = openedActivities.indexOf(activity);
        List<Activity> closedActivityList = new ArrayList<Activity>();

        for (int i = openedActivities.size() - 1; i > limit; i--) {
            closedActivityList.add(openedActivities.get(i));
            Activity activityToClose = closedActivityList.get(closedActivityList.size() - 1);
            activityToClose.overridePendingTransition(0, 0);
            activityToClose.finish();
        }

        openedActivities.removeAll(closedActivityList);
    }

    public static void setShownViews(View view)
    {
        shownViews.add(view);
    }

    /**
     * Removes the most recently shown view from its parent and from the list. It returns false
     * when the list is empty or its last entry is null, and then nothing is removed.
     */
    public static boolean handleShownViews()
    {
        if(!shownViews.isEmpty())
        {
            View view = shownViews.get(shownViews.size() - 1);
            if(view != null)
            {
                shownViews.remove(view);
                return UIHelper.removeViewFromParent(view);
            }
        }
        return false;
    }

    /**
     * True only when exactly two activities are registered and the given one is the second, the
     * one just above index 0.
     */
    public static boolean isRootActivity(BaseActivity activity) {
        return openedActivities.size() == 2 && activity.equals(openedActivities.get(1));
    }

    public static void setCropImageBitmap(Bitmap bitmap)
    {
        cropImageBitmap = bitmap;
    }

    /**
     * Hands the bitmap over once. The slot is cleared, so a second call returns null until
     * setCropImageBitmap runs again.
     */
    public static Bitmap getCropImageBitmap()
    {
        Bitmap bitmap = cropImageBitmap;
        cropImageBitmap = null;
        return bitmap;
    }

    /**
     * Finds a registered activity by its hashCode. Zero or negative values return null without
     * searching, and a match is cast to BaseActivity.
     */
    public static BaseActivity getActivityByHasCode(int activityHash){
        if(activityHash>0){
            for(Activity activity : openedActivities){
                if(activity.hashCode()==activityHash){
                    return (BaseActivity)activity;
                }
            }
        }
        return null;
    }
}
