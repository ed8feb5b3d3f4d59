/*
 * Renders a row with an icon, a primary text, a top detail block and a path line, and sends
 * selection changes to the icon. The icon is filled before the text here, and the path line, which
 * reads bottomPrimaryField, is filled last.
 */
package com.solvaza.clarizen.adapters.list;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;

public class IconDetailPathAdapter extends BaseListAdapter {

    @Override
    protected int layout_resource(int i) {
        return R.layout.cell_icon_detail_path;
    }

    @Override
    protected Object createViewHolder(View cell) {
        ViewHolder holder = new ViewHolder();
        holder.primaryField = (TextView)cell.findViewById(R.id.primary_field);
        // primary_field and path_field are both TextViews, so both go through fillTextView, each
        // with its own definition field.
        holder.pathField = (TextView)cell.findViewById(R.id.path_field);
        holder.detailField = (RelativeLayout)cell.findViewById(R.id.detail_field);
        holder.icon = (ObjectImageControl)cell.findViewById(R.id.icon);
        return holder;
    }

    @Override
    protected void fillViewHolder(View cell, Object holder, GenericEntity item) {
        ViewHolder cellHolderWrapper = (ViewHolder)holder;
        fillImageView(cellHolderWrapper.icon, definition.iconField, item, false);
        fillTextView(cellHolderWrapper.primaryField, definition.primaryField, item, "");
        fillDetailViewWithHeaderAndData(cellHolderWrapper.detailField, definition.detailField,
                item, EntityCellDetailView.CellDetailViewMode.CellDetailViewModeTop);
        // The path line takes bottomPrimaryField, the field whose presence makes
        // ListAdaptersFactory pick a path layout.
        fillTextView(cellHolderWrapper.pathField, definition.bottomPrimaryField, item, "");
    }

    @Override
    public void toggleSelected(View cell, int row, boolean selected) {
        // Toggle the icon's skin
        ViewHolder myViewHolder = (ViewHolder) getHolderFromView(cell, row);
        myViewHolder.icon.toggleSelected(selected);
    }

    /**
     * Two text views, one detail block and the icon; toggleSelected reads only the icon.
     */
    class ViewHolder{
        public TextView primaryField, pathField;
        public RelativeLayout detailField;
        public ObjectImageControl icon;
    }
}
