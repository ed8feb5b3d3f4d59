/*
 * Form adapter with no rows: it reports zero items and returns no view.
 */
package com.solvaza.clarizen.adapters.form;

import android.view.View;
import android.view.ViewGroup;

public class CustomActionAdapter extends BaseFormAdapter {



    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }
}
