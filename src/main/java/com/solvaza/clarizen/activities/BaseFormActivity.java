/*
 * Adds a Done button to the menu of each form screen and provides helpers for the button's enabled
 * look and for overlay views. Once the menu is built, subclasses get onOptionsMenuCreated to
 * adjust it.
 */
package com.solvaza.clarizen.activities;

import android.view.Menu;
import android.view.View;

import com.solvaza.clarizen.R;

public abstract class BaseFormActivity extends BaseSecondStageActivity {
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        createRightDoneButton(R.drawable.ic_done);
        onOptionsMenuCreated();
        return ret;
    }

    public abstract void onOptionsMenuCreated();

    public void displayView(View view) {
        addViewInTopActivity(view);
    }

    /**
     * The enabled and disabled states only swap the icon of the "Done" item.
     */
    public void setActionDoneStatus(boolean isEnabled) {
        if (isEnabled) {
            toolbar.changeMenuIcon("Done", R.drawable.action_bar_done);
        } else {
            toolbar.changeMenuIcon("Done", R.drawable.action_bar_done_disabled);
        }
    }
}
