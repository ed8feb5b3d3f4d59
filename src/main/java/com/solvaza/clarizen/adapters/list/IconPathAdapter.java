/*
 * Renders a row with an icon, a primary text and a path line, with selection drawn on the icon. It
 * is the one adapter in this package whose primary text fill receives an extra flag, set from the
 * entity type derived from the item's id.
 */
package com.solvaza.clarizen.adapters.list;

import android.view.View;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;
import com.solvaza.clarizen.helpers.GenericEntityHelper;

public class IconPathAdapter extends BaseListAdapter{
    @Override
    protected int layout_resource(int i) {
        return R.layout.cell_icon_path;
    }

    @Override
    protected Object createViewHolder(View cell) {
        ViewHolder holder = new ViewHolder();
        holder.primaryField = (TextView)cell.findViewById(R.id.primary_field);
        holder.pathField = (TextView)cell.findViewById(R.id.path_field);
        holder.icon = (ObjectImageControl)cell.findViewById(R.id.icon);
        return holder;
    }

    @Override
    protected void fillViewHolder(View cell, Object holder, GenericEntity item) {
        ViewHolder cellHolderWrapper = (ViewHolder)holder;
        // typeNameFromId derives a type name from item.id(); the flag is true only when that name
        // equals "User", and putting the literal first means a null name yields false instead of
        // throwing.
        fillTextView(cellHolderWrapper.primaryField, definition.primaryField, item, "",
                "User".equals(GenericEntityHelper.typeNameFromId(item.id())));
        // The path line reads bottomPrimaryField and gets no extra flag.
        fillTextView(cellHolderWrapper.pathField, definition.bottomPrimaryField, item, "");
        fillImageView(cellHolderWrapper.icon, definition.iconField, item, false);
    }

    @Override
    public void toggleSelected(View cell, int row, boolean selected) {
        // Only the icon reflects selection.
        ViewHolder myViewHolder = (ViewHolder) getHolderFromView(cell, row);
        myViewHolder.icon.toggleSelected(selected);
    }

    class ViewHolder{
        public TextView primaryField, pathField;
        public ObjectImageControl icon;
    }
}
