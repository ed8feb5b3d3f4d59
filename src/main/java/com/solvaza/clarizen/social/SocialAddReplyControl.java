/*
 * Inflates the add-reply layout into this LinearLayout and turns taps on the layout or on its
 * reply input into one callback, socialAddReplyClicked, which receives this control. The public
 * listener has to be assigned before the first tap because both click handlers call it directly.
 */
package com.solvaza.clarizen.social;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solvaza.clarizen.R;

public class SocialAddReplyControl extends LinearLayout {
    public interface SocialAddReplyListener {
        void socialAddReplyClicked(SocialAddReplyControl control);
    }

    private View view;
    public SocialAddReplyListener listener;

    public SocialAddReplyControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to this control and returns the root,
        // so view is this control itself and its click listener covers the whole control.
        view = layoutInflater.inflate(R.layout.discussion_add_reply_layout, this);
        // Inside the anonymous listeners this would mean the listener object, so the control is
        // captured here to be passed to the callback.
        final SocialAddReplyControl that = this;
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.socialAddReplyClicked(that);
            }
        });
        // The input gets its own handler because a clickable child takes the touch for itself, so
        // a tap on it would not reach the click listener set on the whole control.
        view.findViewById(R.id.add_reply_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.socialAddReplyClicked(that);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
