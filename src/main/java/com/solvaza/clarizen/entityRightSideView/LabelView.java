/*
 * Shows one header field of an entity as plain text, falling back to a caller-supplied string when
 * the formatted value is blank.
 */
package com.solvaza.clarizen.entityRightSideView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.adapters.list.ListAdaptersFactory;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;

public class LabelView extends EntityCellDetailView {
    private View view;

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.label_view, this);
    }

    @Override
    protected void fillWithDataHeaderAndEmptyString(GenericEntity dataItem, MobileHeader header, String emptyString, Object listConfig) {
        // The value is formatted by the list handler chosen for this header.
        String displayText = ListAdaptersFactory.handlerInstanceFromHeader(header).getListValueDisplay(header, dataItem);

        // Fallback order is formatted text, then emptyString, then "". For example, a blank value
        // with a null emptyString gives "", so setText never receives null.
        if (displayText == null || displayText.isEmpty())
            displayText = emptyString;

        if (displayText == null)
            displayText = "";

        TextView titleLabel = (TextView) view.findViewById(R.id.label_text);
        titleLabel.setText(displayText);
    }


    /**
     * The mode has no effect on this view.
     */
    @Override
    public void setMode(CellDetailViewMode mode) {

    }
}
