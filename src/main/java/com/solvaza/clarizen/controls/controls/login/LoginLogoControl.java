/*
 * Turns this image view into a tap counter that asks the hosting BaseActivity to
 * openHiddenActivity() on the tenth tap, then resets the count. Each tap also replaces a
 * two-second reset timer. The count therefore only survives while consecutive taps come less than
 * two seconds apart.
 */
package com.solvaza.clarizen.controls.controls.login;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solvaza.clarizen.activities.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class LoginLogoControl extends ImageView {
    private BaseActivity baseActivity;
    private int counter;
    private Timer timeoutTimer = null;
    /**
     * Compared with ==, so the count must land exactly on this value; it is zeroed right after, so
     * it never climbs past ten.
     */
    private final int openCountNumber = 10;

    public LoginLogoControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With any other host context baseActivity stays null, and the tenth tap only resets the
        // count.
        if (context instanceof BaseActivity) {
            this.baseActivity = (BaseActivity) context;
        }

        this.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        counter++;
                                        if (counter == openCountNumber) {
                                            if (baseActivity != null) {
                                                baseActivity.openHiddenActivity();
                                            }
                                            counter = 0;
                                        }
                                        // Cancelling the old timer restarts the two-second window
                                        // on every tap: taps at 0 s, 1.5 s and 3 s keep counting
                                        // because each gap is under 2 s, while a 2.5 s pause lets
                                        // the old timer zero the count.
                                        if (timeoutTimer != null) {
                                            timeoutTimer.cancel();
                                            timeoutTimer.purge();
                                        }
                                        timeoutTimer = new Timer();
                                        timeoutTimer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                // Runs on the Timer's own thread once 2000 ms pass
                                                // with no further tap.
                                                LoginLogoControl.this.counter = 0;
                                            }
                                        }, 2000);
                                    }
                                }

        );
    }

    /**
     * Only delegates to ImageView and adds no drawing of its own.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
