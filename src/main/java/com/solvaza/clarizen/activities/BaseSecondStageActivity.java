/*
 * Provides the shared skeleton for secondary screens. onCreate inflates the layout chosen by
 * getLayoutId, reads the caller id extra, and wires the CustomToolbar found in that layout as the
 * support action bar. Only then does it call setUpFragment, so subclasses build their content
 * after the toolbar exists. Menu creation hands the menu to the toolbar, and the createRight
 * helpers replace the toolbar's right-hand actions. An item titled "Done" is routed to
 * onActionDonePressed, while the back and home paths first let the toolbar close its actions bar.
 */
package com.solvaza.clarizen.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.toolbar.CustomToolbar;
import com.solvaza.clarizen.definitions.base.ActionDefinition;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSecondStageActivity extends BaseActivity {

    /**
     * Null when the layout has no view with id form_toolbar_container. onBackPressed and
     * setUpActionBar check for that case, while onCreateOptionsMenu and the createRight helpers
     * use the toolbar directly.
     */
    protected CustomToolbar toolbar;
    /**
     * Taken from the "callerId" intent extra; null when the caller did not supply it.
     */
    protected String callerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setUpActionBar, because the toolbar is looked up by id
        // inside this content view.
        this.setContentView(this.getLayoutId());

        this.callerId = this.getIntent().getStringExtra("callerId");

        this.setUpActionBar();

        // Runs last, so subclasses can rely on toolbar and callerId already being set.
        this.setUpFragment();
    }

    @Override
    public void onBackPressed() {
        if (toolbar != null) {
            // A true result from hideActionsBar means the press was used to close the actions bar,
            // so the activity stays open. A false result lets normal back handling run.
            boolean shouldBack = ! toolbar.hideActionsBar();
            if (!shouldBack) return;
        }
        super.onBackPressed();
    }

    /**
     * A layout supplied by a subclass needs a form_toolbar_container view for setUpActionBar to
     * find a toolbar.
     */
    protected int getLayoutId(){
        //Override this in derived classes
        return R.layout.activity_base_second_stage;
    }

    protected abstract void setUpFragment();

    protected abstract int getHomeIcon();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar inflates its own actions into the menu, so the list last given through a
        // createRight helper decides what appears.
        toolbar.createToolBar(this.getMenuInflater(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow behaves like back, so it also closes the toolbar's actions bar before
        // leaving.
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            // Done is recognised by the title text set in the createRight helpers, not by item id.
            // Exceptions from the subclass handler are printed and swallowed, which leaves the
            // activity open.
            if (item.getTitle().equals("Done")){
                try {
                    onActionDonePressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Does nothing by default; subclasses override it to act on the Done button.
     */
    protected void onActionDonePressed() throws Exception{

    }

    protected void setUpActionBar(){

        toolbar = (CustomToolbar)findViewById(R.id.form_toolbar_container);
        if (toolbar != null){
            setSupportActionBar(toolbar.getSupportedToolbar());

            ActionBar bar = this.getSupportActionBar();
            if (bar != null){
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // getHomeIcon is abstract, so each subclass chooses the up indicator drawable.
                this.getSupportActionBar().setHomeAsUpIndicator(this.getHomeIcon());
            }
        }
    }

    /**
     * Replaces every toolbar action with a single Done action. Its title must match the check in
     * onOptionsItemSelected.
     */
    protected void createRightDoneButton(int icon){
        List<ActionDefinition> rightActions = new ArrayList<>();
        ActionDefinition  action =  new ActionDefinition();
        action.icon = icon;
        action.moreActionType = ActionDefinition.ActionType.ActionsTypeNone;
        action.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        action.title = "Done";
        rightActions.add(action);
        toolbar.setActions(rightActions);
    }

    /**
     * Search comes first and Done second. Only "Done" is handled here, so Search needs a subclass
     * that checks for its title.
     */
    protected void createRightSearchDoneButtons(){
        List<ActionDefinition> rightActions = new ArrayList<>();
        ActionDefinition searchAction = new ActionDefinition();
        searchAction.icon = R.drawable.ic_search;
        searchAction.handler = "Search";
        searchAction.title = "Search";
        searchAction.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        rightActions.add(searchAction);

        ActionDefinition doneAction = new ActionDefinition();

        doneAction.icon = R.drawable.ic_done;
        doneAction.moreActionType = ActionDefinition.ActionType.ActionsTypeNone;
        doneAction.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        doneAction.title = "Done";
        rightActions.add(doneAction);
        toolbar.setActions(rightActions);
    }

    protected void createRightSearchButton(){
        List<ActionDefinition> rightActions = new ArrayList<>();
        ActionDefinition searchAction = new ActionDefinition();
        searchAction.icon = R.drawable.ic_search;
        searchAction.handler = "Search";
        searchAction.title = "Search";
        searchAction.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        rightActions.add(searchAction);
        toolbar.setActions(rightActions);
    }
}
