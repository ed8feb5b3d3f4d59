/*
 * Shows an add or edit form fragment and routes menu, Done, back and search events to it.
 * setUpFragment resolves the handler stored under the "Extra Object" key, keeps its prepared
 * fragment in the fragment field, hands it the caller id, takes the title from it and adds it to
 * the container. The menu, Done, back and search methods all read that field, so they depend on it
 * having been set. onFragmentDone returns the resulting ids to the caller and closes the screen.
 */
package com.solvaza.clarizen.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.controls.controls.toolbar.CustomToolbar;
import com.solvaza.clarizen.fragments.form.AddEditFragment;
import com.solvaza.clarizen.fragments.form.BaseFormFragment;
import com.solvaza.clarizen.handlers.AddNewHandler;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.interfaces.AddEditHandlerInterface;

public class AddEditActivity extends BaseFormActivity implements CustomToolbar.CustomToolbarListener,CustomToolbar.CustomToolbarSearchListener {

    /**
     * Form fragment added by setUpFragment. It stays null until then, or when the handler prepares
     * none.
     */
    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity for general toolbar callbacks. The search listener is set
        // separately, only when search is opened.
        toolbar.listener = this;
    }

    @Override
    protected void setUpFragment() {
        AddEditHandlerInterface handler;
        // The stored object is used as a BaseActionHandler, whose add-new handler is taken, when
        // it is one; otherwise it is used directly as an AddNewHandler.
        Object actionTaskHandler = ActivitiesDataManager.getObjectForKey(getIntent().getIntExtra("Extra Object", 0));
        if (actionTaskHandler instanceof BaseActionHandler) {
            handler = ((BaseActionHandler) actionTaskHandler).getAddNewHandler();
        }else {
            handler = ((AddNewHandler) actionTaskHandler);
        }

        if(handler != null) {
            fragment = handler.getPreparedFragment();
            if (fragment != null) {
                ((BaseFormFragment) fragment).callerId = callerId;
                setTitle(((BaseFormFragment) fragment).titleText);
                getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
            }
        }
    }

    /**
     * Forwards the Done press to the form, using the AddEditFragment call when the form is one and
     * the BaseFormFragment call otherwise.
     */
    protected void onActionDonePressed() throws Exception {
        if (fragment instanceof AddEditFragment) {
            ((AddEditFragment) fragment).onActionDoneWasPressed();
        } else {
            ((BaseFormFragment)fragment).onActionDoneWasPressed();
        }
    }

    //BaseActivity
    @Override
    public void onBackPressed() {
        // An open search bar is closed first, and that uses up the back press.
        if(toolbar.hideSearchBar()){
            return;
        }
        // With the handleStopwatch extra set, back handling is left entirely to the fragment.
        if (getIntent().getExtras().getBoolean("handleStopwatch")) {
            ((AddEditFragment) fragment).onBackPressed();
        } else {
            // Otherwise a field with a pending clear-button state change is handled first. Only
            // when no field is pending does the screen close through the inherited back handling.
            if (((AddEditFragment) fragment).fieldWithChangedClearButtonState == null) {
                super.onBackPressed();
            } else {
                ((AddEditFragment) fragment).fieldClearButtonStateChanged(((AddEditFragment) fragment).fieldWithChangedClearButtonState);
            }
        }
    }

    /**
     * Passes the ids back in the "ids" extra with RESULT_OK, then finishes so the caller receives
     * them in onActivityResult.
     */
    public void onFragmentDone(String[] ids) {
        Intent result = new Intent();
        result.putExtra("ids", ids);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected int getHomeIcon() {
        return R.drawable.action_bar_back_black;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // A new record gets only a Done button, and an existing one gets both search and Done
        // buttons. The fragment is then told that the menu exists.
        boolean ret = toolbar.createToolBar(getMenuInflater(), menu);
        if (((AddEditFragment)fragment).isNew) {
            createRightDoneButton(R.drawable.ic_done);
        } else {
            createRightSearchDoneButtons();
        }
        onOptionsMenuCreated();
        return ret;
    }

    public void onOptionsMenuCreated() {
        if (fragment instanceof AddEditFragment) {
            ((AddEditFragment) fragment).onOptionsMenuCreated();
        } else {
            ((BaseFormFragment) fragment).onOptionsMenuCreated();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Only an item titled exactly "Search" opens the search bar. Every other item goes to the
        // inherited handling, and true is returned either way.
        if(item.getTitle() != null && item.getTitle().equals("Search")){
            onSearchMenuItemClicked();
        }
        else {
            super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * This activity becomes the search listener before the floating bar is shown, so typed text
     * reaches customToolbarOnSearchTextChange and then the form's applySearch.
     */
    private void onSearchMenuItemClicked() {
        toolbar.searchListener = this;
        toolbar.toggleFloatingSearchBar(this,true,true);
        ((AddEditFragment) fragment).searchBarTextDidBeginEditing();
    }

    @Override
    public void customToolbarOnSearchTextChange(String s) {
        ((AddEditFragment)fragment).applySearch(s);

    }

    /**
     * The remaining toolbar callbacks are required by the listener interfaces and do nothing here.
     * No item action listener is supplied.
     */
    @Override
    public void customToolbarOnPredefinedActionClicked(int predifinedActionId) {}

    @Override
    public void customToolbarOnHomeButtonClicked() {}

    @Override
    public void customToolbarDidPressClearButton() {}

    @Override
    public void customToolbarDidPressBackButton() {}

    @Override
    public void customToolbarActionsBarRemoved() {}

    @Override
    public Object customToolbarGetItemActionListener() {
        return null;
    }
}
