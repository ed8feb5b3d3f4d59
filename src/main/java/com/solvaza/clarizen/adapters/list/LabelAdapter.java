/*
 * Renders the fallback row that shows only the primary field text; ListAdaptersFactory returns it
 * whenever the set of optional parts matches none of its combinations, including when none are
 * set.
 */
package com.solvaza.clarizen.adapters.list;

import android.view.View;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;

public class LabelAdapter extends BaseListAdapter {
    @Override
    protected int layout_resource(int i) {
        return R.layout.cell_label;
    }

    @Override
    protected Object createViewHolder(View cell) {
        ViewHolder holder = new ViewHolder();
        holder.primaryField = (TextView)cell.findViewById(R.id.primary_field);
        return holder;
    }

    @Override
    protected void fillViewHolder(View cell, Object holder, GenericEntity item) {
        ViewHolder cellHolderWrapper = (ViewHolder)holder;
        fillTextView(cellHolderWrapper.primaryField, definition.primaryField, item, "");
    }

    /**
     * Only one view is kept because this row has no icon, path or detail block.
     */
    class ViewHolder{
        public TextView primaryField;
    }
}
