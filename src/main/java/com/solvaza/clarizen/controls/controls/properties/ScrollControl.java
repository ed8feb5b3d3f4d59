/*
 * Scroll view that tells its ScrollControlListener about each scroll change after the platform has
 * handled it.
 */
package com.solvaza.clarizen.controls.controls.properties;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollControl extends ScrollView {

    public ScrollControlListener listener;

    public ScrollControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt){
        super.onScrollChanged(l, t, oldl, oldt);
        // There is no null check, so the listener must be assigned before the view can scroll;
        // PropertiesViewControl does this in its constructor.
        listener.onScrollChanged();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    public interface ScrollControlListener{
        public void onScrollChanged();
    }
}
