/*
 * A LinkMovementMethod that tracks one pressed CustomClickableSpan per gesture. On down it marks
 * the span pressed and selects its text. Moving off the span cancels the press, and on release a
 * click is delivered only if the press survived. Every event is consumed.
 */
package com.solvaza.clarizen.social;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovementMethod extends LinkMovementMethod {

    /**
     * The span pressed on ACTION_DOWN, or null once the gesture leaves it or ends.
     */
    private CustomClickableSpan mPressedSpan;
    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPressedSpan = getPressedSpan(textView, spannable, event);

             if (mPressedSpan != null) {
                 mPressedSpan.setPressed(true);
                 Selection.setSelection(spannable, spannable.getSpanStart(mPressedSpan), spannable.getSpanEnd(mPressedSpan));
             }
         } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
             CustomClickableSpan touchedSpan = getPressedSpan(textView, spannable, event);
             // Moving off the span drops the press, so a later release produces no click.
             if (mPressedSpan != null && touchedSpan != mPressedSpan) {
                 mPressedSpan.setPressed(false);
                 mPressedSpan = null;
                 Selection.removeSelection(spannable);
             }
         } else {
             if (mPressedSpan != null) {
                 mPressedSpan.setPressed(false);
                 super.onTouchEvent(textView, spannable, event);
             }
             mPressedSpan = null;
             Selection.removeSelection(spannable);
         }
         return true;
     }

    /**
     * Touch coordinates are moved into the text layout by removing padding and adding scroll. For
     * x = 50, left padding 10 and scrollX 0, the layout x is 40. The line is found from y, the
     * character offset from x, and the first CustomClickableSpan covering that offset is returned,
     * or null.
     */
    private CustomClickableSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();

        x += textView.getScrollX();
        y += textView.getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        CustomClickableSpan[] link = spannable.getSpans(off, off, CustomClickableSpan.class);
        CustomClickableSpan touchedSpan = null;

        if (link.length > 0) {
            touchedSpan = link[0];
        }

        return touchedSpan;
    }

}
