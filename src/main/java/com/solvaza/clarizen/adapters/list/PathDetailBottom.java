/*
 * Renders a row with a primary text, a path line, a top detail block and a bottom detail block,
 * without an icon. It keeps no selection override, so selection handling stays with the base
 * class, unlike the icon adapters that forward it to their icon control.
 */
package com.solvaza.clarizen.adapters.list;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;

public class PathDetailBottom extends BaseListAdapter {
    @Override
    protected int layout_resource(int i) {
        return R.layout.cell_path_detail_bottom;
    }

    @Override
    protected Object createViewHolder(View cell) {
        ViewHolder holder = new ViewHolder();
        holder.primaryField = (TextView)cell.findViewById(R.id.primary_field);
        holder.pathField = (TextView)cell.findViewById(R.id.path_field);
        holder.detailField = (RelativeLayout)cell.findViewById(R.id.detail_field);
        holder.bottomDetailField = (RelativeLayout)cell.findViewById(R.id.bottom_detail_field);
        return holder;
    }

    @Override
    protected void fillViewHolder(View cell, Object holder, GenericEntity item) {
        ViewHolder cellHolderWrapper = (ViewHolder)holder;
        fillTextView(cellHolderWrapper.primaryField, definition.primaryField, item, "");
        // Top and Bottom modes tell the two detail blocks apart; both read the same item from
        // different definition fields.
        fillDetailViewWithHeaderAndData(cellHolderWrapper.detailField, definition.detailField,
                item, EntityCellDetailView.CellDetailViewMode.CellDetailViewModeTop);
        fillDetailViewWithHeaderAndData(cellHolderWrapper.bottomDetailField, definition.bottomDetailField,
                item, EntityCellDetailView.CellDetailViewMode.CellDetailViewModeBottom);
        // The path line is filled last from bottomPrimaryField, as in IconPathDetailBottomAdapter.
        fillTextView(cellHolderWrapper.pathField, definition.bottomPrimaryField, item, "");
    }

    /**
     * Two text views and two detail blocks, with no icon.
     */
    class ViewHolder{
        public TextView primaryField, pathField;
        public RelativeLayout detailField, bottomDetailField;
    }
}
