package com.solvaza.clarizen.adapters.form;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * Base of the form row adapters. Subclasses assign the inflater and give two kinds of rows:
 * type 0 for a field row and type 1 for a group separator. Rows are identified by position.
 */
public abstract class BaseFormAdapter extends BaseAdapter {

    protected LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
