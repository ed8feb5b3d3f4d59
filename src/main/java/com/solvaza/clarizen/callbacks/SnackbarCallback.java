/*
 * Keeps the activity's floating action button clear of a snackbar. When the snackbar appears, the
 * button slides up by the snackbar's measured height, and when it is dismissed, the button slides
 * back to its resting position, each over 200 ms. Each step from activity to button view is
 * null-checked, so a missing piece just skips the animation.
 */
package com.solvaza.clarizen.callbacks;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.solvaza.clarizen.activities.BaseActivity;
import com.solvaza.clarizen.controls.controls.floatingActionButton.FloatingActionButtonControl;

public class SnackbarCallback extends Snackbar.Callback {

    private BaseActivity activity;
    private final int animationDuration = 200;

    public SnackbarCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShown(Snackbar snackbar) {
        // Move FloatingActionButton up above the snackbar
        if (activity != null){
            FloatingActionButtonControl floatingActionButtonControl = activity.getFloatingActionButtonControl();
            if (floatingActionButtonControl != null) {
                View fabView = floatingActionButtonControl.getFabView();
                if (fabView != null) {
                    // Negating the height moves the button upward; for example, a 144 px snackbar
                    // gives a translationY of -144.
                    int snackbarHeight = snackbar.getView().getMeasuredHeight();
                    fabView.animate().setDuration(animationDuration).translationY(snackbarHeight*-1);
                }
            }
        }
        super.onShown(snackbar);
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        // Move FloatingActionButton back down
        if (activity != null){
            FloatingActionButtonControl floatingActionButtonControl = activity.getFloatingActionButtonControl();
            if (floatingActionButtonControl != null) {
                View fabView = floatingActionButtonControl.getFabView();
                if (fabView != null) {
                    // Translation 0 restores the original position, however far the button moved
                    // up.
                    fabView.animate().setDuration(animationDuration).translationY(0);
                }
            }
        }
        super.onDismissed(snackbar, event);
    }
}
