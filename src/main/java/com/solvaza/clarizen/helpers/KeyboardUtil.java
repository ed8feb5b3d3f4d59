/*
 * Detects the soft keyboard by watching global layout passes of the activity window, resizes the
 * given TextView to match, and reports shown or hidden to a Listener. Each pass compares the
 * screen height with the bottom of the visible frame. A nonzero gap shrinks the view and reports
 * shown. A zero gap restores MATCH_PARENT once and reports hidden. The listener is called without
 * a check, so it must be assigned before the first layout pass.
 */
package com.solvaza.clarizen.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class KeyboardUtil {
    private View decorView;
    private TextView contentView;
    /**
     * Static, so the last value measured by any instance is what getKeyboardHeight returns.
     */
    private static int keyboardHeight;
    public Listener listener;


    public KeyboardUtil(Activity act, TextView contentView1) {
    	
        decorView = act.getWindow().getDecorView();
        contentView = contentView1;
        // Registration happens only on API 19 and above. Below that the view is never resized and
        // the height stays 0.
        if (Build.VERSION.SDK_INT >= 19)
        	decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            long c = System.currentTimeMillis();

            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            int screenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
            // Example: a screen height of 1920 with a frame bottom of 1200 gives a gap of 720,
            // which is stored and applied as 1440.
            int heightDifference = screenHeight - r.bottom;
            heightDifference = heightDifference*2;
            keyboardHeight = heightDifference;
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            
            if ( heightDifference != 0 ) {
                params.height = heightDifference ;
                contentView.setLayoutParams(params);
                listener.keyboardIsShown(true);
                int topPadding = contentView.getPaddingBottom();
            }
            else {
                // A height of -1 is MATCH_PARENT, so the view is restored and hidden is reported
                // only after an earlier shrink, not on every pass.
                if (heightDifference == 0  && params.height != -1){
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    contentView.setLayoutParams(params);
                    listener.keyboardIsShown(false);
                    int topPadding = contentView.getPaddingBottom();
                }
            }
        }
    };

    /**
     * enable and disable add and remove the same listener object, and disable stops all resizing
     * and notifications.
     */
    public void enable() {
    	if (Build.VERSION.SDK_INT >= 19)
    		decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public void disable() {
    	if (Build.VERSION.SDK_INT >= 19)
    		decorView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);

    }

    /**
     * Does nothing when the activity is null or has no focused view.
     */
    public static void hideKeyboard(Activity context) {
    	if (context != null && context.getCurrentFocus() != null)
    		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).
    			hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
    }

    public interface Listener {
        public void keyboardIsShown(boolean IsShown);
    }
    
    public static int getKeyboardHeight() {
    	return keyboardHeight;
    }
}
