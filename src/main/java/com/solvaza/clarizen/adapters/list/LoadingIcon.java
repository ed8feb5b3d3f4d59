/*
 * Supplies a row that shows only the cell_loading_icon layout; it keeps no holder and binds no
 * entity data.
 */
package com.solvaza.clarizen.adapters.list;

import android.view.View;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;

public class LoadingIcon extends BaseListAdapter {

    @Override
    protected int layout_resource(int i) {
        return R.layout.cell_loading_icon;
    }

    @Override
    protected Object createViewHolder(View cell) {
        // No child views are looked up because the row is never filled with item data.
        return null;
    }

    @Override
    protected void fillViewHolder(View cell, Object holder, GenericEntity item) {
    }
}
