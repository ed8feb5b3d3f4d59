/*
 * Shows a header field as a whole-number percentage label. The label is hidden when the entity has
 * no value for that field.
 */
package com.solvaza.clarizen.entityRightSideView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;

public class ProgressBarView extends EntityCellDetailView {
    private View view;

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.progress_bar_cell_view, this);
    }

    @Override
    protected void fillWithDataHeaderAndEmptyString(GenericEntity dataItem, MobileHeader header, String emptyString, Object listConfig) {
        // Unlike EntityAccessoryView, dataItem is not checked for null, so callers must pass an
        // entity.
        Object progressValue = dataItem.getValue(header.fieldApiName);
        if (progressValue != null) {
            // The value is read through its string form. A Double 42.6 becomes "42.6", rounds to
            // 43 and shows 43%. A non-numeric string makes parseDouble throw
            // NumberFormatException.
            String strPercentage = progressValue.toString();
            double percentageNumber = 0;
            if (strPercentage != null && !strPercentage.isEmpty())
                percentageNumber = Math.round(Double.parseDouble(strPercentage));

            TextView progressBarText = (TextView) view.findViewById(R.id.progress_bar_view_text);

            progressBarText.setText(Integer.toString((int)percentageNumber) + "%");
            progressBarText.setVisibility(View.VISIBLE);

        }
        else
        {
            TextView progressBarText = (TextView) view.findViewById(R.id.progress_bar_view_text);
            // INVISIBLE rather than GONE keeps the label's space, so the cell layout does not
            // shift.
            progressBarText.setVisibility(View.INVISIBLE);
        }
    }

}
