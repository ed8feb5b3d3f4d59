/*
 * Static Android UI utilities that cover view lookup and geometry, unit conversion, the soft
 * keyboard, status bar colour, overlays and string joining. Several methods act on the activity
 * returned by ActivitiesDataManager.getTopActivity() and do nothing, or return an empty value,
 * when it is null. The static state is shared by every caller in the process: one progress
 * overlay, one block overlay, a stored connection snackbar, and a depth counter that pairs
 * broadcast action names. Each overlay must be shown before it is removed, and each remove clears
 * its field so the next show can inflate a new one.
 */
package com.solvaza.clarizen.helpers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class UIHelper {
    /**
     * Holds the single progress overlay while it is shown. Because a show does nothing while this
     * is non-null, at most one overlay is added at a time.
     */
    private static RelativeLayout progressView;
    /**
     * Holds the single blocking overlay, tracked the same way as progressView.
     */
    private static RelativeLayout blockView;
    private static Snackbar connectionSnackbar;
    /**
     * Nesting depth for the GET_DATA action names. Registration raises it and broadcast lowers it,
     * so the two calls have to be made in matching pairs.
     */
    private static int refToObjectDepth = 0;

    public static void setConnectionSnackbar(final Snackbar s) {
        connectionSnackbar = s;
    }

    public static Snackbar getConnectionSnackbar() {
        return connectionSnackbar;
    }

    public static boolean isActivityAlive(final Activity a) {
        return (a != null && !a.isFinishing());
    }

    public static void showSnackbar(final String message, final View view, final Snackbar.Callback onDismiss) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).setCallback(onDismiss).show();
    }

    /**
     * Returns the on-screen row when the position is visible. For example, if the first visible
     * position is 10 and there are 5 children, the range is 10..14 and position 12 maps to child
     * index 2.
     */
    public static View getViewByPositionInListView(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            // For a position outside the visible range, the adapter builds a new row with no
            // recycled view. That row is not attached to the list.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Puts the view's screen position and current size into a map under the keys "x", "y", "w" and
     * "h".
     */
    public static Map<String, Integer> getViewLocationOnScreen(View v) {
        Map<String, Integer> loc = new HashMap<>();
        int[] v_loc = new int[2];
        v.getLocationOnScreen(v_loc);
        loc.put("x", v_loc[0]);
        loc.put("y", v_loc[1]);
        loc.put("w", v.getWidth());
        loc.put("h", v.getHeight());
        return loc;
    }

    /**
     * Returns a (0,0) point when there is no top activity.
     */
    public static Point getScreenDimensions() {
        Point size = new Point();
        Activity a = ActivitiesDataManager.getTopActivity();
        if (a != null) {
            Display display = a.getWindowManager().getDefaultDisplay();
            display.getSize(size);
        }

        return size;
    }

    public static int dpToPx(int dp, Resources res) {
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        // The cast truncates the result. For example, 10 dp at density 1.5 gives 15 px, and 11 dp
        // gives 16 px, not 16.5.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    /**
     * Divides by the display density and truncates. For example, 301 px at density 2.0 gives 150
     * dp.
     */
    public static int pxToDp(int px, Resources res) {
        float densityDpi = Resources.getSystem().getDisplayMetrics().density;
        int dp = (int) (px / densityDpi);
        return dp;
    }


    public static void showKeyboard(Activity a, View v) {
        if (v == null || a == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * When no view is passed, it falls back to the activity's focused view. If neither is
     * available, it does nothing.
     */
    public static void hideKeyboard(Activity a, View v) {
        if (v == null) {
            v = a != null ? a.getCurrentFocus() : null;
        }

        if (v != null) {
            InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Returns true only when the view had a parent and was removed. The parent is assumed to be a
     * ViewGroup.
     */
    public static boolean removeViewFromParent(View v) {
        boolean handled = false;
        if (v != null && v.getParent() != null) {
            ViewGroup parent = (ViewGroup) v.getParent();
            parent.removeView(v);
            handled = true;
        }
        return handled;
    }

    /**
     * Fades the view out, after a short delay so that it doesn't blink, and removes it from its
     * parent once the fade has ended.
     */
    public static void fadeOutAndRemove(final View view) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_out);
        // The 100 ms start offset is the delay that the method comment describes.
        animation.setStartOffset(100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Removal is posted to the view's queue, so it runs after the animation callback
                // returns rather than during it.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        removeViewFromParent(view);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Registers a receiver for the app's own broadcasts. RECEIVER_NOT_EXPORTED exists from API 33
     * and keeps broadcasts from other apps out; older versions use the two-argument form.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Returns the top activity's content frame (android.R.id.content), or null when no activity is
     * on top. The overlay methods add their views to this frame.
     */
    public static View getTopView() {
        Activity a = ActivitiesDataManager.getTopActivity();
        View view = a != null ? a.getWindow().getDecorView().findViewById(android.R.id.content) : null;
        return view;
    }

    public static void showWaitingProgressView(Context context) {
        showWaitingProgressView(context, (ViewGroup) getTopView());
    }

    public static void showWaitingProgressView(Context ctx, ViewGroup root) {
        if (root != null && progressView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with the root but attachToRoot false applies the root's layout params.
            // addView then puts the overlay last, which draws it above the existing children.
            progressView = (RelativeLayout) inflater.inflate(R.layout.custom_progress_icon, root, false);
            root.addView(progressView);
        }
    }

    public static void removeWaitingProgressView() {
        removeViewFromParent(progressView);
        progressView = null;
    }

    public static void showBlockView(Context context) {
        ViewGroup root = (ViewGroup) getTopView();
        if (root != null && blockView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            blockView = (RelativeLayout) inflater.inflate(R.layout.custom_block_overlay, root, false);
            root.addView(blockView);
        }
    }

    public static void removeBlockView() {
        removeViewFromParent(blockView);
        blockView = null;
    }

    /**
     * Returns the name for the current depth and then increments the depth. Starting from 0, this
     * returns GET_DATA_0 and leaves the depth at 1.
     */
    public static String getRefToObjectRegistrationAction() {
        String action = "com.cz.GET_DATA_" + refToObjectDepth;
        refToObjectDepth++;
        return action;
    }

    /**
     * Decrements first, so it returns the same name as the matching registration call. From depth
     * 1 it returns GET_DATA_0.
     */
    public static String getRefToObjectBroadcastAction() {
        refToObjectDepth--;
        String action = "com.cz.GET_DATA_" + refToObjectDepth;
        return action;
    }

    /**
     * Peeks at the most recently registered name without changing the depth.
     */
    public static String getCurrentRefToObjectRegistrationAction() {
        return "com.cz.GET_DATA_" + (refToObjectDepth - 1);
    }


    public static boolean isDeviceTabletSize() {
        double inched = getScreenSizeInInches();
        boolean isTablet = inched >= Constants.SIZE_FOR_TABLET_UI;
        return isTablet;
    }


    /**
     * Estimates the screen diagonal from the pixel size and the per-axis dpi. For example,
     * 1080x1920 px at 480 dpi gives 2.25 and 4 inches, and the square root of 5.0625 + 16 is about
     * 4.59 inches.
     */
    public static double getScreenSizeInInches() {
        double inches = 0;
        WindowManager windowManager = ActivitiesDataManager.getTopActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;

        // On API 14 to 16, the raw width and height are read by reflection. If that fails, the
        // metrics values read above are kept.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {
            }
        }

        // From API 17, getRealSize gives the full physical size. If the call throws, the earlier
        // values are kept.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                widthPixels = realSize.x;
                heightPixels = realSize.y;
            } catch (Exception ignored) {
            }
        }

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        double x = 0;
        double y = 0;
        x = Math.pow(widthPixels / dm.xdpi, 2);
        y = Math.pow(heightPixels / dm.ydpi, 2);

        inches = Math.sqrt(x + y);

        return inches;
    }


    /**
     * Returns null for a null or empty list. Otherwise it joins the items with " , ", for example
     * ["a","b","c"] becomes "a , b , c".
     */
    public static String getJointDisplayNames(ArrayList values) {
        String text = "";

        if (values == null || values.size() <= 0) {
            return null;
        }

        if (values.size() == 1) {
            // A single element that is not a GenericEntity is converted to String.
            return (values.get(0) instanceof GenericEntity) ? String.valueOf(((GenericEntity) values.get(0)).displayValue()) :
                    (values.get(0) == null ? null : String.valueOf(values.get(0)));
        }
        // Only the first element decides whether items are joined through displayValue() or
        // through their plain string form.
        if (values.size() > 0 && values.get(0) instanceof GenericEntity) {

            for (int i = 0; i < values.size() - 1; i++) {

                Object value = values.get(i);
                text += ((GenericEntity) value).displayValue() + " , ";
            }
            text += ((GenericEntity) values.get(values.size() - 1)).displayValue();
        } else {
            for (int i = 0; i < values.size() - 1; i++) {

                Object value = values.get(i);
                text += value + " , ";
            }
            text += values.get(values.size() - 1);
        }
        return text;
    }

    /**
     * Only runs on API 21 and up. The translucent flag is cleared so the solid colour set here is
     * what shows.
     */
    public static void setStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    public static void clearStatusBarColor(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Turns the translucent status flag back on, which undoes the solid colour set by
            // setStatusBarColor.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Adds up the left offsets from the view up to the root's direct child. For example, a view at
     * left 10 inside a parent at left 20 gives 30.
     */
    public static int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    public static int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }


    public static Drawable resizeImage(int id, int width, int height, Resources resources, boolean isDpVals) {
        Bitmap b = BitmapFactory.decodeResource(resources, id);
        // When isDpVals is true, the requested size is treated as dp and converted to pixels
        // before scaling.
        if (isDpVals) {
            width = dpToPx(width, resources);
            height = dpToPx(height, resources);
        }
        // Passing false for filter scales without bilinear filtering.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, width, height, false);
        return new BitmapDrawable(resources, bitmapResized);
    }

    /**
     * Looks up a string resource by its name in the app package. Returns "" when the name is null
     * or getIdentifier finds nothing (it returns 0).
     */
    public static String getStringFromXMLByStringIdentifier(Context context, String stringIdentifier) {
        if (stringIdentifier != null) {
            int temp = context.getResources().getIdentifier(stringIdentifier, "string", context.getPackageName());

            if (temp != 0)
                return context.getResources().getString(temp);

        }
        return "";
    }

}
