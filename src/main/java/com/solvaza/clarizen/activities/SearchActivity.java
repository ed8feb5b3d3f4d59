/*
 * Runs a search as a module list. fillSearchData copies the type name, view id and headers from
 * the handler's data and passes the view id to the toolbar. Each initListWithSearch call shows the
 * container. The first call adds a BaseListFragment for the search text, and later calls reuse
 * that fragment.
 */
package com.solvaza.clarizen.activities;

import android.view.View;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.SearchActionHandler;
import com.solvaza.clarizen.fragments.module.BaseListFragment;

public class SearchActivity extends BaseSearchActivity implements BaseListFragment.ListListener
{
    @Override
    protected void fillSearchData(SearchActionHandler handler)
    {
        typeName = handler.actionsData.typeName;
        viewId = handler.actionsData.viewId;
        headersView = handler.actionsData.headersView;
        toolbar.viewId = viewId;
    }

    @Override
    protected void initListWithSearch(String searchText)
    {
        findViewById(R.id.container).setVisibility(View.VISIBLE);

        // The first search creates the list with swipe-to-refresh turned off and its loading icon
        // showing from the start.
        if (baseListFragment == null)
        {
            baseListFragment = new BaseListFragment();
            baseListFragment.listener = this;
            baseListFragment.init(typeName, viewId);
            baseListFragment.searchText = searchText;
            baseListFragment.loadingIconOnStart = true;
            baseListFragment.disableFetchingListSwipeToRefresh();

            getFragmentManager().beginTransaction().add(R.id.container, baseListFragment).commit();
        }
        else
        {
            // Later searches reuse the fragment with the new text and turn the waiting icon on
            // again.
            baseListFragment.refreshWithSearchText(searchText);
            baseListFragment.toggleWaitingIcon(true);
        }
    }
}
