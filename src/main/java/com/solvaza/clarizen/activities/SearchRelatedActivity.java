/*
 * Runs a search inside one relation panel. fillSearchData takes the RelatedItemData from the
 * search handler. initListWithSearch creates a RelationPanelFragment on the first search and
 * refreshes it on later ones, then passes it the search text. refreshList, didFinishUpdate and
 * didFinishDelete each reload the panel. Item clicks are passed on, and the other detail-fragment
 * callbacks have empty bodies or return null or false.
 */
package com.solvaza.clarizen.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.actionHandlers.SearchActionHandler;
import com.solvaza.clarizen.controls.controls.floatingActionButton.FloatingActionButtonControl;
import com.solvaza.clarizen.data.view.definitions.roots.ObjectPropertiesViewDefinition;
import com.solvaza.clarizen.dataObjects.RelatedItemData;
import com.solvaza.clarizen.fragments.objectDetail.BaseDetailFragment;
import com.solvaza.clarizen.fragments.objectDetail.DetailsPropertiesFragment;
import com.solvaza.clarizen.fragments.objectDetail.LinkPropertiesPanelFragment;
import com.solvaza.clarizen.fragments.objectDetail.RelationPanelFragment;
import com.solvaza.clarizen.handlers.FileViewerHandler;
import com.solvaza.clarizen.network.base.ResponseError;

import java.util.List;
import java.util.Map;

public class SearchRelatedActivity extends BaseSearchActivity implements BaseDetailFragment.BaseDetailsFragmentListener
{
    /**
     * Set by fillSearchData. initListWithSearch dereferences it when it creates the panel, so
     * fillSearchData must have run first.
     */
    private RelatedItemData relatedItemData;
    /**
     * Null until the first initListWithSearch. refreshList, didFinishUpdate and didFinishDelete
     * call it without a check, so they depend on a search having happened.
     */
    private RelationPanelFragment relationPanelFragment;

    /**
     * Holds the text of the most recent initListWithSearch call.
     */
    private String searchText;

    @Override
    protected void refreshList()
    {
        relationPanelFragment.refreshPanel();
    }

    @Override
    protected void fillSearchData(SearchActionHandler handler)
    {
        relatedItemData = handler.actionsData.relatedItemData;
    }

    @Override
    protected void initListWithSearch(String searchText)
    {
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        this.searchText = searchText;
        if (relationPanelFragment == null)
        {
            relationPanelFragment  = new RelationPanelFragment().init(this, relatedItemData.entity, relatedItemData.getDefinitionObject(), relatedItemData.viewId, false);

            FragmentManager fragmentManager = getSupportFragmentManager();
            // Added with commit, which queues the transaction instead of running it at once as
            // commitNow does.
            fragmentManager.beginTransaction().add(R.id.container, relationPanelFragment).commit();
        }
        else
        {
            relationPanelFragment.refreshPanel();
        }
        // Runs on both paths, so a new panel and a reused one both get the text. For example, a
        // second search for "abc" refreshes the panel and then applies "abc".
        relationPanelFragment.onSearchTextChange(searchText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Does not call the superclass or inflate a toolbar menu here. It only sets up menu items,
        // and returning true lets the menu be shown.
        onMenuItemCreated();
        return true;
    }

    @Override
    public void didFinishUpdate()
    {
        // The panel reloads after an update so it shows the changed values.
        relationPanelFragment.refreshPanel();
    }

    @Override
    public void didFinishDelete()
    {
        // The panel reloads after a delete so the removed item disappears.
        relationPanelFragment.refreshPanel();
    }

    @Override
    public void fragmentPanelOnItemClick(GenericEntity clickedEntity, String linkId)
    {
        // Item clicks in the panel are handled like list selections, together with the selected
        // link's id.
        onItemSelected(clickedEntity, linkId);
    }

    /**
     * The remaining listener callbacks have empty bodies or return null or false.
     */
    @Override
    public void detailFragmentDidRetrieveEntity(GenericEntity entity, Map<String, List<String>> errors)
    {

    }

    @Override
    public void detailFragmentActionHandlerDidFinishedExecuteDelete()
    {

    }

    @Override
    public void fileViewerPanelShowUrlInExternalApp(BaseDetailFragment fragment, FileViewerHandler handler)
    {

    }

    @Override
    public void discussionPanelFragmentDidPressReply(BaseDetailFragment fragment)
    {

    }

    @Override
    public String fileViewerPanelGetItemTitle(BaseDetailFragment fragment)
    {
        return null;
    }

    @Override
    public void showPropertiesEditView(ObjectPropertiesViewDefinition view, GenericEntity entity)
    {

    }

    @Override
    public void scrolledLinkPropertiesDidUpdateLink(LinkPropertiesPanelFragment fragment)
    {

    }

    @Override
    public void detailFragmentRebuildFAB(BaseDetailFragment fragment)
    {

    }

    @Override
    public void scrolledPropertiesDidRetrieveEntityWithError(ResponseError error)
    {

    }

    @Override
    public void scrolledPropertiesDidRefreshed(DetailsPropertiesFragment fragment)
    {

    }

    @Override
    public void scrolledPropertiesDidReportTime(DetailsPropertiesFragment fragment)
    {

    }

    @Override
    public void scrolledPropertiesDidFailRetrieveEntity(BaseDetailFragment fragment, ResponseError error)
    {

    }

    @Override
    public void scrolledPropertiesScrollChanged(BaseDetailFragment fragment)
    {

    }

    @Override
    public boolean scrolledPanelIsActivePanel(BaseDetailFragment fragment)
    {
        // Returns false for every panel.
        return false;
    }

    @Override
    public void fragmentFinishedWithView(Fragment fragment, View view)
    {

    }

    @Override
    public void onMorePanelRelationItemClicked(RelatedItemData relatedItem)
    {

    }

    @Override
    public void scrolledRelationPanelEnableFabAction(BaseDetailFragment fragment, String actionName, boolean enable)
    {

    }

    @Override
    public FloatingActionButtonControl getFabControl()
    {
        return null;
    }

    @Override
    public void detailFragmentActionHandlerReadyForExecute(BaseActionHandler handler)
    {

    }
}
