/*
 * Builds a group of property rows. The constructor inflates one of two layouts without adding it
 * to this card; callers append rows through addViewToContainer and place getView() in their own
 * hierarchy. The flat general-group layout hides its title row. Otherwise a title tap collapses or
 * expands the rows, unless the group is draggable, in which case the title gets a transparent
 * background and no click handler.
 */
package com.solvaza.clarizen.controls.controls.properties;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvaza.clarizen.R;

public class PropertiesGroupControl extends CardView {
    private View view;
    private LinearLayout container;

    public PropertiesGroupControl(Context context, ViewGroup parent, boolean draggable, boolean generalGroup){
        super(context);

        LayoutInflater inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        if (generalGroup) {
            // With attachToRoot false, parent only supplies layout params; nothing is added to
            // parent or to this card.
            this.view = inflater.inflate(R.layout.custom_properties_group_flat, parent, false);
            this.view.findViewById(R.id.properties_cell_container_title).setVisibility(GONE);
        } else {
            this.view = inflater.inflate(R.layout.custom_properties_group, parent, false);
        }

        this.container = (LinearLayout) this.view.findViewById(R.id.properties_cells_container);
        // Rows start expanded, so the first title tap collapses them.
        this.container.setVisibility(View.VISIBLE);

        if(!draggable) {
            this.view.findViewById(R.id.properties_cell_container_title).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the rows between VISIBLE and GONE.
                    if (PropertiesGroupControl.this.container.getVisibility() == View.VISIBLE) {
                        PropertiesGroupControl.this.container.setVisibility(View.GONE);
                    } else {
                        PropertiesGroupControl.this.container.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // Draggable groups keep a non-interactive title with a transparent background.
            this.view.findViewById(R.id.properties_cell_container_title).setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
        }
    }

    public void addViewToContainer(View propertiesCellControl) {
        // Rows appear in the order they are added.
        this.container.addView(propertiesCellControl);
    }

    public View getView(){
        return this.view;
    }

    public void setTitle(String title){
        // The title view is looked up inside the inflated layout on each call.
        TextView headline = (TextView) this.view.findViewById(R.id.properties_group_title);
        headline.setText(title);
    }

    /**
     * Only delegates to CardView; the visible content lives in view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
