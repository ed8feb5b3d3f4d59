/*
 * Renders a row with an icon, a primary text and a single detail block, and forwards selection to
 * the icon. Its detail block uses the Center mode, whereas the adapters in this package that add a
 * path line or a bottom detail pass Top for theirs.
 */
package com.solvaza.clarizen.adapters.list;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;

public class IconDetailAdapter extends BaseListAdapter {
    @Override
    protected int layout_resource(int i) {
        return R.layout.cell_icon_detail;
    }

    @Override
    protected Object createViewHolder(View cell) {
        // The three lookups must match ids in cell_icon_detail; a missing id leaves that holder
        // field null for every later fill.
        ViewHolder holder = new ViewHolder();
        holder.primaryField = (TextView)cell.findViewById(R.id.primary_field);
        holder.detailField = (RelativeLayout)cell.findViewById(R.id.detail_field);
        holder.icon = (ObjectImageControl)cell.findViewById(R.id.icon);
        return holder;
    }

    @Override
    protected void fillViewHolder(View cell, Object holder, GenericEntity item) {
        ViewHolder cellHolderWrapper = (ViewHolder)holder;
        fillTextView(cellHolderWrapper.primaryField, definition.primaryField, item, "");
        fillImageView(cellHolderWrapper.icon, definition.iconField, item, false);
        // Center is the only mode this cell ever passes, since it has one detail block and no
        // second block to pair it with.
        fillDetailViewWithHeaderAndData(cellHolderWrapper.detailField, definition.detailField,
                item, EntityCellDetailView.CellDetailViewMode.CellDetailViewModeCenter);
    }

    @Override
    public void toggleSelected(View cell, int row, boolean selected) {
        // Selection is shown only on the icon; the text and detail views are left untouched.
        ViewHolder myViewHolder = (ViewHolder) getHolderFromView(cell, row);
        myViewHolder.icon.toggleSelected(selected);
    }

    /**
     * Holds the three views this row fills, including the icon that toggleSelected needs.
     */
    class ViewHolder{
        public TextView primaryField;
        public RelativeLayout detailField;
        public ObjectImageControl icon;
    }
}
