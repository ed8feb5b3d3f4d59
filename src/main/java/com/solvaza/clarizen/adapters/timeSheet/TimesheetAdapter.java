/*
 * Binds time-sheet list cells for BaseListAdapter. Every row inflates one layout, and
 * createViewHolder looks up its four child views once. fillViewHolder then fills those views from
 * a GenericEntity, using the field choices held in the inherited definition. Selection changes
 * reach only the row's icon.
 */
package com.solvaza.clarizen.adapters.timeSheet;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.adapters.list.BaseListAdapter;
import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;

public class TimesheetAdapter extends BaseListAdapter {
    /**
     * Caches the cell's child views so that binding a recycled row needs no repeated findViewById
     * lookups.
     */
    class ViewHolder {
        public TextView primaryField;
        public RelativeLayout detailField;
        public TextView pathField;
        public ObjectImageControl icon;

    }

    @Override
    protected Object createViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.primaryField = (TextView)v.findViewById(R.id.primary_field);
        viewHolder.pathField = (TextView)v.findViewById(R.id.path_field);
        viewHolder.detailField = (RelativeLayout)v.findViewById(R.id.detail_field);
        viewHolder.icon = (ObjectImageControl)v.findViewById(R.id.icon);
        return viewHolder;
    }

    @Override
    protected int layout_resource(int position) {
        // Returns the same layout for every position, so all rows share one holder shape.
        return R.layout.cell_time_sheet;
    }

    @Override
    public void toggleSelected(View view, int position, boolean selected) {
        ViewHolder holder = (ViewHolder)getHolderFromView(view, position);

        // Only the icon shows the selected state; the text views are left as they are.
        holder.icon.toggleSelected(selected);
    }

    @Override
    protected void fillViewHolder(View view, Object viewHolderObj, GenericEntity data) {
        ViewHolder holder = (ViewHolder)viewHolderObj;

        fillImageView(holder.icon, definition.iconField, data, false);

        fillTextView(holder.primaryField, definition.primaryField, data, "");

        // The detail area gets both a header and its data, laid out in top mode.
        fillDetailViewWithHeaderAndData(holder.detailField, definition.detailField, data, EntityCellDetailView.CellDetailViewMode.CellDetailViewModeTop);
        // The path line is filled from the definition's bottomPrimaryField.
        fillTextView(holder.pathField, definition.bottomPrimaryField, data, "");
    }
}
