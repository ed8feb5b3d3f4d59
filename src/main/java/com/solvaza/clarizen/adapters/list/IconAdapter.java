/*
 * Renders a row with a primary text and an ObjectImageControl icon, and routes selection changes
 * to the icon. toggleSelected finds the cell's holder through getHolderFromView, so it relies on
 * the holder type created here.
 */
package com.solvaza.clarizen.adapters.list;

import android.view.View;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;

public class IconAdapter extends BaseListAdapter {

    @Override
    protected int layout_resource(int i) {
        return R.layout.cell_icon;
    }

    @Override
    protected Object createViewHolder(View cell) {
        ViewHolder holder = new ViewHolder();
        holder.primaryField = (TextView)cell.findViewById(R.id.primary_field);
        holder.icon = (ObjectImageControl)cell.findViewById(R.id.icon);
        return holder;
    }

    @Override
    protected void fillViewHolder(View cell, Object holder, GenericEntity item) {
        ViewHolder cellHolderWrapper = (ViewHolder)holder;
        fillTextView(cellHolderWrapper.primaryField, definition.primaryField, item, "");
        // The icon is filled from iconField, and the trailing false is the value every icon
        // adapter in this package passes.
        fillImageView(cellHolderWrapper.icon, definition.iconField, item, false);
    }

    /**
     * Selection is drawn by the icon control itself, and selected is handed to it unchanged.
     */
    @Override
    public void toggleSelected(View cell, int row, boolean selected) {
        // The cast needs the holder stored for this cell to be this class's ViewHolder; a holder
        // of another type throws ClassCastException.
        ViewHolder myViewHolder = (ViewHolder) getHolderFromView(cell, row);
        myViewHolder.icon.toggleSelected(selected);
    }

    /**
     * Keeps the icon reference so toggleSelected can reach it without searching the cell again.
     */
    class ViewHolder{
        public TextView primaryField;
        public ObjectImageControl icon;
    }
}
