/*
 * Shows a list whose view definition the caller has already fetched and passed as ListViewData
 * under the List items extra. retrieveDefinition uses that data in place of a request: it sets the
 * type, view id and title, then fills the container directly.
 */
package com.solvaza.clarizen.activities;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.dataObjects.ListViewData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;

public class ListViewActivity extends EntitiesActivity {

    ListViewData data;

    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        data = (ListViewData) intent.getSerializableExtra("List items");
    }

    @Override
    protected void setupAddButton() {

    }

    @Override
    protected void onAddButtonClicked(View sender, String handler, String title, ActionDefinition actionDefinition) {

    }

    @Override
    protected void retrieveDefinition() {
        // data must already have been set by getIntentData.
        typeName = data.type;
        viewId = data.viewId;
        setTitle(data.titleStr);
        fillContainer(data.getViewDefinition());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Respond to the action bar's Up/Home button
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onMenuItemCreated() {
        // Refreshes the filters icon and shows a white back arrow as home, which
        // onOptionsItemSelected answers by finishing.
        updateFiltersIcon();
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_white);
    }
}
