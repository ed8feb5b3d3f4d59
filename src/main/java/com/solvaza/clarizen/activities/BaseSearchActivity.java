/*
 * Turns the entities screen into a search screen. The toolbar starts in search mode with this
 * activity as search listener, the drawer is locked closed, and the SearchActionHandler stored
 * under the "Extra Object" key is handed to fillSearchData. Each text change goes to
 * initListWithSearch, which subclasses implement. The inherited list filling, add button and
 * detail refresh are turned off. Leaving by the back key or the toolbar back button notifies that
 * handler through notifyOnDone.
 */
package com.solvaza.clarizen.activities;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.SearchActionHandler;
import com.solvaza.clarizen.controls.controls.toolbar.CustomToolbar;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.UIHelper;

public abstract class BaseSearchActivity extends EntitiesActivity implements CustomToolbar.CustomToolbarSearchListener {
    @Override
    public void onBackPressed() {
        // The handler is notified after the inherited back handling has run.
        super.onBackPressed();
        notifyOnDone();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.container).setBackgroundColor(getResources().getColor(R.color.c_white));
        toolbar.setSearchContainerBackgroundColor(R.color.c_gray_e);
        toolbar.changeToSearchMode(this,this,false,true);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        fillSearchData((SearchActionHandler) ActivitiesDataManager.getObjectForKey(getIntent().getIntExtra("Extra Object", 0)));
    }

    @Override
    protected void fillContainer(Object item) {
        //don't do anything
        //the list is filled from customToolbarOnSearchTextChange()
    }

    protected abstract void fillSearchData(SearchActionHandler handler);

    @Override
    protected void updateToolbarBackground() {
        toolbar.setToolbarViewBackgroundColor(R.color.c_gray_e);
    }

    @Override
    protected void setupAddButton() {
        //don't add button for add new
    }

    @Override
    public void onStartScrolling() {
        UIHelper.hideKeyboard(this, null);
    }

    protected abstract void initListWithSearch(String text);

    @Override
    protected void refreshFromItemDetailActivity() {
        //don't do anything when coming from detail activity
    }

    @Override
    public void customToolbarOnSearchTextChange(String newText) {
        initListWithSearch(newText);
    }

    @Override
    public void customToolbarDidPressBackButton() {
        notifyOnDone();
        finish();
    }

    @Override
    public void customToolbarDidPressClearButton() {
        // Clearing the text hides the results container instead of running an empty search.
        findViewById(R.id.container).setVisibility(View.GONE);

    }

    @Override
    public void baseListFragmentOnLongPresses(GenericEntity item, int position) {
        super.baseListFragmentOnLongPresses(item,position);
        UIHelper.hideKeyboard(this,null);
    }

    /**
     * Looks the handler up again by the same key. When nothing is stored under it, no one is
     * notified.
     */
    private void notifyOnDone() {
        SearchActionHandler searchActionHandler = (SearchActionHandler) ActivitiesDataManager.getObjectForKey(getIntent().getIntExtra("Extra Object", 0));
        if(searchActionHandler != null) {
            searchActionHandler.notifyOnActivityDone();
        }

    }
}
