/*
 * Inflates a header layout into itself, shows a title given through initWithText, and reports any
 * tap on it to its listener as a request to go back one level. The listener field must be assigned
 * before the first tap.
 */
package com.solvaza.clarizen.FetchingList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.R;

public class HierarchyHeaderView extends RelativeLayout {
    private View view;

    public HierarchyHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a non-null root the inflater attaches the layout to this view and returns the root,
        // so the click listener set below covers the whole header.
        view = li.inflate(R.layout.hierarchy_header_view, this);

        // Inside the anonymous listener `this` is the listener object, so the header is captured
        // here to pass to the callback.
        final HierarchyHeaderView that = this;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.hierarchyHeaderViewDidTapBack(that);
            }
        });
    }

    /**
     * Returns this, so a caller can create, title and assign the header in one expression.
     */
    public HierarchyHeaderView initWithText(String text)
    {
        TextView title = (TextView)view.findViewById(R.id.hierarchy_header_title);
        title.setText(text);
        return this;
    }

    interface HierarchyHeaderViewListener{
        void hierarchyHeaderViewDidTapBack(HierarchyHeaderView header);
    }

    public HierarchyHeaderViewListener listener;
}
