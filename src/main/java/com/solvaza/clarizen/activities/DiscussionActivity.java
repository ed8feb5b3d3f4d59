/*
 * A MainActivity in which container filling, the add button, the menu hook and add-button handling
 * are all overridden to do nothing.
 */
package com.solvaza.clarizen.activities;

import android.view.View;

import com.solvaza.clarizen.definitions.base.ActionDefinition;

public class DiscussionActivity extends MainActivity {
    @Override
    protected void fillContainer(Object resultObject) {

    }

    @Override
    protected void setupAddButton() {

    }

    @Override
    protected void onMenuItemCreated() {

    }

    @Override
    protected void onAddButtonClicked(View view, String typeName, String viewId, ActionDefinition actionDefinition) {

    }
}
