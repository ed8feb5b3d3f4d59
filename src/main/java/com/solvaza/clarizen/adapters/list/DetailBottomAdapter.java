/*
 * Renders a list row from a view definition's primary field plus two detail blocks, for
 * definitions that set a detail and a bottom detail but no icon or bottom primary field.
 * createViewHolder looks up the cell's child views, and fillViewHolder writes one entity into
 * them.
 */
package com.solvaza.clarizen.adapters.list;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;

public class DetailBottomAdapter extends BaseListAdapter {
    @Override
    protected int layout_resource(int i) {
        return R.layout.cell_detail_bottom;
    }

    @Override
    protected Object createViewHolder(View cell) {
        ViewHolder holder = new ViewHolder();
        holder.primaryField = (TextView)cell.findViewById(R.id.primary_field);
        holder.detailField = (RelativeLayout)cell.findViewById(R.id.detail_field);
        holder.bottomDetailField = (RelativeLayout)cell.findViewById(R.id.bottom_detail_field);
        return holder;
    }

    @Override
    protected void fillViewHolder(View cell, Object holder, GenericEntity item) {
        // The cast requires the holder to be the ViewHolder built by createViewHolder; any other
        // object throws ClassCastException.
        ViewHolder cellHolderWrapper = (ViewHolder)holder;
        fillTextView(cellHolderWrapper.primaryField, definition.primaryField, item, "");
        // Both blocks read the same item from different definition fields, and only the mode, Top
        // here and Bottom below, tells them apart.
        fillDetailViewWithHeaderAndData(cellHolderWrapper.detailField, definition.detailField,
                item, EntityCellDetailView.CellDetailViewMode.CellDetailViewModeTop);
        fillDetailViewWithHeaderAndData(cellHolderWrapper.bottomDetailField, definition.bottomDetailField,
                item, EntityCellDetailView.CellDetailViewMode.CellDetailViewModeBottom);
    }

    /**
     * Keeps the cell's child views so each fill reads fields instead of searching the view tree.
     */
    class ViewHolder{
        public TextView primaryField;
        public RelativeLayout detailField, bottomDetailField;
    }
}
