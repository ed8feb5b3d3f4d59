/*
 * Declares the same five methods as ActivityStateHelper.ActivityStateListener with identical
 * signatures: a finished fragment's view, a ready action handler, a list item click, the headers
 * view definition and an active-filters check. Neither type extends the other.
 */
package com.solvaza.clarizen.interfaces;

import android.app.Activity;
import android.view.View;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;

public interface ActivityStateInterface {
    public void fragmentFinishedWithView(Activity activity , View view);

    public void actionHandlerReadyForExecute(BaseActionHandler actionHandler);

    public void onListItemClick(GenericEntity item);

    public ModuleViewDefinition getHeadersViewDefinition();

    public boolean filtersViewHasActiveFilters();
}
