/*
 * Shows a fragment supplied by an action handler as an overlay screen with a gray toolbar, white
 * text and a close icon. setUpFragment fetches a BaseActionHandler from ActivitiesDataManager by
 * the integer key in the "Extra Object" intent extra, applies the handler's title when it has one,
 * and adds its prepared fragment to fragment_container.
 */
package com.solvaza.clarizen.activities;

import android.app.Fragment;
import android.view.Menu;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;

public class ActionsOverlayViewActivity extends BaseSecondStageActivity {

    @Override
    protected void setUpFragment() {
        // A missing extra gives key 0. When the lookup returns null, or the handler prepares no
        // fragment, nothing is added and the container stays empty.
        BaseActionHandler actionTaskHandler = (BaseActionHandler) ActivitiesDataManager.getObjectForKey(getIntent().getIntExtra("Extra Object", 0));
        if (actionTaskHandler != null) {
            String title = actionTaskHandler.getTitleToUpdate();
            if(title != null){
                setTitle(title);
            }
            Fragment actionsFragment = actionTaskHandler.getPreparedFragment();
            if (actionsFragment != null) {
                getFragmentManager().beginTransaction().add(R.id.fragment_container, actionsFragment).commit();
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        toolbar.setToolbarViewBackgroundColor(R.color.c_gray_6);
        toolbar.setToolbarTextColor(R.color.c_white);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected int getHomeIcon() {
        return R.drawable.action_bar_close_white;
    }

}
