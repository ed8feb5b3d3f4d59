/*
 * Shows a faded right chevron in a list cell when a hierarchy count on the row's entity is
 * positive. Taps on the chevron go to the cell listener together with the row position. Only
 * headers whose field is ObjectHierarchy are handled. Visibility comes either from one count field
 * or from the sum of several summary fields.
 */
package com.solvaza.clarizen.entityRightSideView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;

public class EntityAccessoryView extends EntityCellDetailView {
    private View view;
    /**
     * Set only when an ObjectHierarchy header is filled with a non-null entity. Otherwise it keeps
     * its previous value, which may be null.
     */
    public AccessoryViewType type;

    public EntityAccessoryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.entity_accessory_view, this);
    }

    /**
     * Hiding also clears the click listener, so a reused view stops reporting taps for a row
     * without a chevron.
     */
    private void isVisibleAccessory(boolean isVisible) {
        final EntityAccessoryView that = this;
        ImageView accessoryImageContainer = (ImageView)view.findViewById(R.id.accessory_image_container);
        if (isVisible)
        {
            accessoryImageContainer.setImageResource(R.drawable.ic_chevron_right);
            accessoryImageContainer.setVisibility(View.VISIBLE);
            accessoryImageContainer.setAlpha(0.25f);
            accessoryImageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // itemPosition is read when the tap happens, so it reflects the latest fill
                    // rather than the position at the time the listener was attached.
                    listener.entityCellDetailViewDidTapView(that, itemPosition);
                }
            });

        }else{
            accessoryImageContainer.setOnClickListener(null);
            accessoryImageContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void fillWithDataHeaderAndEmptyString(GenericEntity dataItem, MobileHeader header, String emptyString, Object listConfig) {
        // Other headers leave the view untouched, and a null dataItem keeps the previous chevron
        // state.
        if (header.fieldApiName.equals("ObjectHierarchy"))
        {
            if (dataItem != null) {
                type = AccessoryViewType.AccessoryViewTypeHierarchy;
                boolean isVisible = false;
                // hierarchyFieldName takes precedence over summaryOf. A value of 3.0 shows the
                // chevron; 0.0, a non-Double or a missing value hides it.
                if (header.hierarchyFieldName != null && !header.hierarchyFieldName.isEmpty()) {
                    Object value = dataItem.getValue(header.hierarchyFieldName);
                    if (value instanceof Double) {
                        double doubleValue = Double.parseDouble(value.toString());
                        if (doubleValue > 0)
                            isVisible = true;
                    }
                } else if (header.summaryOf != null && !header.summaryOf.isEmpty()) {
                    double summary = 0;

                    // Non-Double values are skipped. For example, 0.0, 2.0 and a string sum to
                    // 2.0, which shows the chevron.
                    for (String relationApiName : header.summaryOf) {
                        Object value = dataItem.getValue(relationApiName);
                        if (value instanceof Double)
                            summary += (Double) value;

                    }

                    if (summary > 0)
                        isVisible = true;

                }

                isVisibleAccessory(isVisible);
            }
        }
    }


    public enum AccessoryViewType {
        AccessoryViewTypeHierarchy;
    }
}
