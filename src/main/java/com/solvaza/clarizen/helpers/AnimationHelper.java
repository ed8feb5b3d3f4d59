/*
 * Opens and closes views by changing their layout height on every animation frame, and fades them
 * in or out by alpha. Both height animations report that they change bounds and call requestLayout
 * on each frame, so the parent lays them out again.
 */
package com.solvaza.clarizen.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class AnimationHelper {



    /**
     * Measures the height the view wants, starts it at 0 and grows it in step with the
     * interpolated time. For a 200 px target, the view is 100 px at the halfway point. The last
     * frame sets WRAP_CONTENT instead of the number, so later content changes still resize the
     * view.
     */
    public static void expand(final View v, int duration) {

        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(duration);
        v.startAnimation(a);
    }

    /**
     * Shrinks from the current measured height toward 0 and sets GONE on the last frame. The
     * height from the previous frame stays in the layout params, and expand resets it to 0 before
     * growing.
     */
    public static void collapse(final View view, int duration) {
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                }else{
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(duration);
        view.startAnimation(a);
    }


    public static void fadeIn(final View view){
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0.0f);
        view.animate().alpha(1.0f);

    }

    /**
     * The view goes GONE at once while its alpha animates to 0. fadeIn starts by setting alpha to
     * 0, so the two can alternate.
     */
    public static void fadeOut(final View view) {
        view.setVisibility(View.GONE);
        view.setAlpha(1.0f);
        view.animate().alpha(0.0f);
    }

}
