/*
 * Renders the fullest row: an icon, a primary text, a path line, a top detail block and a bottom
 * detail block, the adapter ListAdaptersFactory picks when all four optional parts are set.
 * Alongside the shared init it inflates and measures one cell of its own layout, and
 * fillViewHolder fills the icon, the text, both detail blocks and finally the path line.
 */
package com.solvaza.clarizen.adapters.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;

import java.util.List;

public class IconPathDetailBottomAdapter extends BaseListAdapter {

    private int halfLineMesure;

    @Override
    public void init(Activity activity, List<GenericEntity> items, boolean eof, ModuleViewDefinition definition, int listWidth) {
        // The base init runs first, so the shared setup happens exactly as for every other adapter
        // before this subclass adds its own step.
        super.init(activity, items, eof, definition, listWidth);
        // Inflates one cell with no parent; layout_resource ignores its argument, so index 0 gives
        // the same layout as any row.
        View cell = activity.getLayoutInflater().inflate(layout_resource(0), null);
        cell.measure(listWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int layout_resource(int i) {
        return R.layout.cell_icon_path_detail_bottom;
    }

    @Override
    protected Object createViewHolder(View cell) {
        ViewHolder holder = new ViewHolder();
        holder.primaryField = (TextView)cell.findViewById(R.id.primary_field);
        holder.pathField = (TextView)cell.findViewById(R.id.path_field);
        // The two detail blocks are RelativeLayouts and the path is a TextView, so each is filled
        // by a different helper.
        holder.detailField = (RelativeLayout)cell.findViewById(R.id.detail_field);
        holder.bottomDetailField = (RelativeLayout)cell.findViewById(R.id.bottom_detail_field);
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
        // Top and Bottom modes keep the two detail blocks apart, each reading its own definition
        // field from the same item.
        fillDetailViewWithHeaderAndData(cellHolderWrapper.bottomDetailField, definition.bottomDetailField,
                item, EntityCellDetailView.CellDetailViewMode.CellDetailViewModeBottom);
        // The path line is filled last from bottomPrimaryField, after both detail blocks.
        fillTextView(cellHolderWrapper.pathField, definition.bottomPrimaryField, item, "");
    }

    @Override
    public void toggleSelected(View cell, int row, boolean selected) {
        // Selection is forwarded to the icon alone.
        ViewHolder myViewHolder = (ViewHolder) getHolderFromView(cell, row);
        myViewHolder.icon.toggleSelected(selected);
    }

    /**
     * Five views, the most any holder in this package keeps.
     */
    class ViewHolder{
        public TextView primaryField, pathField;
        public RelativeLayout detailField, bottomDetailField;
        public ObjectImageControl icon;
    }
}
