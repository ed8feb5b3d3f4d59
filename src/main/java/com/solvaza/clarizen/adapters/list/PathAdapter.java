/*
 * Renders a two-line row, the primary field text over a path line taken from bottomPrimaryField,
 * with no icon or detail block; ListAdaptersFactory returns it when bottomPrimaryField is the only
 * optional part set.
 */
package com.solvaza.clarizen.adapters.list;

import android.view.View;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;

public class PathAdapter extends BaseListAdapter {
    @Override
    protected int layout_resource(int i) {
        return R.layout.cell_path;
    }

    @Override
    protected Object createViewHolder(View cell) {
        ViewHolder holder = new ViewHolder();
        holder.primaryField = (TextView)cell.findViewById(R.id.primary_field);
        holder.pathField = (TextView)cell.findViewById(R.id.path_field);
        return holder;
    }

    @Override
    protected void fillViewHolder(View cell, Object holder, GenericEntity item) {
        ViewHolder cellHolderWrapper = (ViewHolder)holder;
        fillTextView(cellHolderWrapper.primaryField, definition.primaryField, item, "");
        // Both lines go through fillTextView with the same empty string argument and differ only
        // in the definition field they read.
        fillTextView(cellHolderWrapper.pathField, definition.bottomPrimaryField, item, "");
    }

    class ViewHolder{
        public TextView primaryField, pathField;
    }
}
