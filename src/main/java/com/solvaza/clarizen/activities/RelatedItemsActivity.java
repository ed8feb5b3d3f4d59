/*
 * Shows a single relation panel for an entity that arrives in the intent as a RelatedItemData.
 * onCreate sets the title and calls fillContainer, which builds a RelationPanelFragment, commits
 * it synchronously and then configures the add button from that fragment's actions. The toolbar
 * gets one search action, and getDataForSearch hands the same RelatedItemData on to the search
 * flow. Item clicks, FAB enable toggles, returns from the item detail screen and action handlers
 * that are ready to run are passed on. The other listener callbacks do nothing here.
 */
package com.solvaza.clarizen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.controls.controls.floatingActionButton.FloatingActionButtonControl;
import com.solvaza.clarizen.data.view.definitions.roots.ObjectPropertiesViewDefinition;
import com.solvaza.clarizen.dataObjects.FABControlData;
import com.solvaza.clarizen.dataObjects.RelatedItemData;
import com.solvaza.clarizen.dataObjects.SearchActionData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.fragments.objectDetail.BaseDetailFragment;
import com.solvaza.clarizen.fragments.objectDetail.DetailsPropertiesFragment;
import com.solvaza.clarizen.fragments.objectDetail.LinkPropertiesPanelFragment;
import com.solvaza.clarizen.fragments.objectDetail.RelationPanelFragment;
import com.solvaza.clarizen.handlers.FileViewerHandler;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.network.base.ResponseError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RelatedItemsActivity extends MainActivity implements BaseDetailFragment.BaseDetailsFragmentListener
{

    /**
     * Read once from the "Detail Data Object" extra. fillContainer, setupAddButton and
     * getDataForSearch all dereference it.
     */
    private RelatedItemData relatedItemData;
    /**
     * Stays null until fillContainer runs. setupAddButton and onAddButtonClicked check for that.
     */
    private RelationPanelFragment relationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // updateToolbarTitle does nothing while relatedItemData is null, and fillContainer
        // dereferences it, so the data must already be set here.
        updateToolbarTitle();
        fillContainer(null);
    }

    @Override
    protected void getIntentData()
    {
        // The null check keeps the first value, so later calls do not read the intent again.
        if (relatedItemData == null)
        {
            relatedItemData = ((RelatedItemData) getIntent().getSerializableExtra("Detail Data Object"));

        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        toolbar.createToolBar(getMenuInflater(), menu);
        // The actions are set only after the toolbar has built the menu.
        onMenuItemCreated();
        return true;
    }

    @Override
    protected void updateToolbarTitle()
    {
        if (relatedItemData != null)
        {
            setTitle(relatedItemData.title);
        }
    }

    //region Events Methods

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        else
        {
            toolbar.onOptionItemSelected(item);
        }
        // Returns true for every item. Home closes this screen, and all other items go to the
        // toolbar.
        return true;
    }

    //endregion Events Methods

    // The relation panel is filled from the intent in onCreate; there is no module view to load.
    @Override protected void retrieveDefinition() {}

    @Override
    protected void fillContainer(Object data)
    {
        // Each call replaces any fragment already in the container with a new one. The data
        // argument is not used.
        relationFragment =  new RelationPanelFragment().init(this, relatedItemData.entity, relatedItemData.getDefinitionObject(), relatedItemData.viewId, false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // commitNow runs the transaction at once, so the fragment is attached before
        // setupAddButton asks it for actions.
        fragmentManager.beginTransaction().replace(R.id.container, relationFragment).commitNow();

        setupAddButton();
    }

    @Override
    protected void onMenuItemCreated()
    {
        List<ActionDefinition> actions = new ArrayList<>();
        // The only toolbar action, built in code. It is shown on the bar when there is room.
        ActionDefinition searchAction = new ActionDefinition();
        searchAction.icon = R.drawable.ic_search_white;
        searchAction.order = 100;
        searchAction.handler = "Search";
        searchAction.title = "Search";
        searchAction.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        actions.add(searchAction);
        toolbar.setActions(actions);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_white);
        }
    }

    @Override
    protected void setupAddButton()
    {
        // Skipped if no panel exists yet or if the FAB control reports itself disabled.
        if(relationFragment != null && fabControl.isFABEnable())
        {
            FABControlData  data = new FABControlData();
            // The actions come from the panel for the relation that metadata finds by the
            // definition object's apiName and classApiName.
            data.actionsDefinition = relationFragment.getActions(APP.metadata().getRelation(relatedItemData.getDefinitionObject().apiName, relatedItemData.getDefinitionObject().classApiName));
            data.mainTypeName = relatedItemData.getDefinitionObject().apiName;
            fabControl.initWithFABData(data);
        }
    }

    @Override
    protected void onAddButtonClicked(View view, String objectType, String objectId, ActionDefinition actionDefinition)
    {
        // The menu is closed first, then the click is forwarded to the panel with the chosen
        // action.
        fabControl.closeMenu(false);

        if (relationFragment != null)
        {
            relationFragment.onFabClicked(view, objectType, objectId, actionDefinition);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code ITEM_DETAIL with data is handled. The panel reloads
        // only when isDelete is true, and a missing extra counts as false.
        if (resultCode == RESULT_OK && requestCode == Constants.ITEM_DETAIL && data != null)
        {
            // A missing extra reads as false, so the panel is not reloaded.
            Boolean wasDeleted = data.getBooleanExtra("isDelete", false);

            if (wasDeleted)
            {
                relationFragment.refreshPanel();
            }
        }
    }

    public SearchActionData getDataForSearch()
    {
        // Passes this screen's RelatedItemData along, so a search runs within the same relation.
        SearchActionData searchActionData = new SearchActionData();
        searchActionData.relatedItemData = relatedItemData;
        return searchActionData;
    }

    public void actionHandlerReadyForExecute(BaseActionHandler handler)
    {
        // The handler object is stored under its hash code, and the launched activity receives
        // only that integer key as "Extra Object".
        Integer hashCode = handler.hashCode();
        ActivitiesDataManager.storeObjectForKey(hashCode, handler);

        Class handlerActivityClass = handler.getActivityClassType();
        // The target activity class is chosen by the handler itself.
        Intent intent = new Intent(getActivity(), handlerActivityClass);
        intent.putExtra("Extra Object", hashCode);

        startActivity(intent);
    }

    @Override
    public void fragmentPanelOnItemClick(GenericEntity clickedEntity, String linkId)
    {
        // The click and its link id go to the inherited onItemSelected.
        onItemSelected(clickedEntity, linkId);
    }

    @Override
    public void showPropertiesEditView(ObjectPropertiesViewDefinition view, GenericEntity entity)
    {

    }

    @Override
    public void detailFragmentDidRetrieveEntity(GenericEntity entity, Map<String, List<String>> mds)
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
        // The enable state is forwarded to the FAB control by action name.
        fabControl.enableFabAction(actionName, enable);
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
