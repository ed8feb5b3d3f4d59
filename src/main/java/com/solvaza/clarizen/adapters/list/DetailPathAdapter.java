/*
 * Renders a row with a primary text, one top detail block and a path line whose text comes from
 * the definition's bottomPrimaryField. The layout's views are gathered into a ViewHolder, and
 * fillViewHolder writes one entity into them through the base class helpers.
 */
package com.solvaza.clarizen.adapters.list;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;

public class DetailPathAdapter extends BaseListAdapter {

    @Override
    protected int layout_resource(int i) {
        return R.layout.cell_detail_path;
    }

    @Override
    protected Object createViewHolder(View cell) {
        ViewHolder holder = new ViewHolder();
        holder.primaryField = (TextView)cell.findViewById(R.id.primary_field);
        // path_field is a plain TextView, not a detail block, so it is filled with fillTextView
        // rather than fillDetailViewWithHeaderAndData.
        holder.pathField = (TextView)cell.findViewById(R.id.path_field);
        holder.detailField = (RelativeLayout)cell.findViewById(R.id.detail_field);
        return holder;
    }

    @Override
    protected void fillViewHolder(View cell, Object holder, GenericEntity item) {
        ViewHolder cellHolderWrapper = (ViewHolder)holder;
        fillTextView(cellHolderWrapper.primaryField, definition.primaryField, item, "");
        fillDetailViewWithHeaderAndData(cellHolderWrapper.detailField, definition.detailField,
                item, EntityCellDetailView.CellDetailViewMode.CellDetailViewModeTop);
        // The path line reads bottomPrimaryField, the same field that sets the path bit in
        // ListAdaptersFactory.
        fillTextView(cellHolderWrapper.pathField, definition.bottomPrimaryField, item, "");
    }

    class ViewHolder{
        public TextView primaryField, pathField;
        public RelativeLayout detailField;
    }
}
