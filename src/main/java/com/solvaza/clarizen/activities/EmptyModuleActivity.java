/*
 * Screen for the case of no modules: it adds the no-modules message to the container and turns the
 * MainActivity hooks for definitions, container filling, menu and the add button into no-ops.
 */
package com.solvaza.clarizen.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.definitions.base.ActionDefinition;

public class EmptyModuleActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout content = (FrameLayout) this.findViewById(R.id.container);
        // The message is inflated without a parent and then added to the container frame.
        View v = this.getLayoutInflater().inflate(R.layout.no_modules_msg, null);
        content.addView(v);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating any items leaves a menu that shows only the hamburger
        // home indicator.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_hamburger);
        return true;
    }

    @Override
    protected void updateToolbarTitle() {
        // Keeps the toolbar title blank.
        setTitle("");
    }

    @Override
    protected void setupAddButton() {

    }

    @Override
    protected void fillContainer(Object resultObject) {

    }

    @Override
    protected void onMenuItemCreated() {

    }

    @Override
    protected void onAddButtonClicked(View view, String typeName, String viewId, ActionDefinition actionDefinition) {

    }

    @Override
    protected void retrieveDefinition() {

    }
}
