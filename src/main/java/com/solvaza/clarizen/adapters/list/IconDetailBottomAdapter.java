/*
 * Renders an icon row without a path line: an icon, a primary text, a top detail block and a
 * bottom detail block, with selection shown on the icon. createViewHolder gathers the four views,
 * and fillViewHolder fills the text, the icon, then the two detail blocks for one entity.
 */
package com.solvaza.clarizen.adapters.list;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;

public class IconDetailBottomAdapter extends BaseListAdapter {
    @Override
    protected int layout_resource(int i) {
        return R.layout.cell_icon_detail_bottom;
    }

    @Override
    protected Object createViewHolder(View cell) {
        ViewHolder holder = new ViewHolder();
        holder.primaryField = (TextView)cell.findViewById(R.id.primary_field);
        holder.detailField = (RelativeLayout)cell.findViewById(R.id.detail_field);
        holder.icon = (ObjectImageControl)cell.findViewById(R.id.icon);
        // bottom_detail_field must exist in cell_icon_detail_bottom; if findViewById finds
        // nothing, the bottom block fill later receives null.
        holder.bottomDetailField = (RelativeLayout)cell.findViewById(R.id.bottom_detail_field);
        return holder;
    }

    @Override
    protected void fillViewHolder(View cell, Object holder, GenericEntity item) {
        ViewHolder cellHolderWrapper = (ViewHolder)holder;
        fillTextView(cellHolderWrapper.primaryField, definition.primaryField, item, "");
        fillImageView(cellHolderWrapper.icon, definition.iconField, item, false);
        // Top and Bottom modes tell the two detail blocks apart; both read the same item but from
        // different definition fields, detailField and bottomDetailField.
        fillDetailViewWithHeaderAndData(cellHolderWrapper.detailField, definition.detailField,
                item, EntityCellDetailView.CellDetailViewMode.CellDetailViewModeTop);
        fillDetailViewWithHeaderAndData(cellHolderWrapper.bottomDetailField, definition.bottomDetailField,
                item, EntityCellDetailView.CellDetailViewMode.CellDetailViewModeBottom);
    }

    @Override
    public void toggleSelected(View cell, int row, boolean selected) {
        // Selection goes only to the icon control, so the other views in the cell keep their look.
        ViewHolder myViewHolder = (ViewHolder) getHolderFromView(cell, row);
        myViewHolder.icon.toggleSelected(selected);
    }

    /**
     * Four views are kept: one text, two detail blocks and the icon.
     */
    class ViewHolder{
        public TextView primaryField;
        public RelativeLayout detailField, bottomDetailField;
        public ObjectImageControl icon;
    }
}
