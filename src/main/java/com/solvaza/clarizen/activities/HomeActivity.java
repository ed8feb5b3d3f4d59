/*
 * Home screen built on MainActivity: fillContainer adds a HomeFragment that reports taps back
 * through HomeFragmentListener. A tap on an entity goes to onItemSelected. A tap on an activity
 * fetches that view's mobile definition and, on a fresh response, opens it in ListViewActivity.
 * Closing that list or an item detail finishes and restarts this activity with its own intent.
 */
package com.solvaza.clarizen.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.dataObjects.ActivityItemData;
import com.solvaza.clarizen.dataObjects.ListViewData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.fragments.home.HomeFragment;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.view.MobileDefinitionRequest;

public class HomeActivity extends MainActivity implements HomeFragment.HomeFragmentListener {

    private HomeFragment homeFragment;

    @Override
    protected void setupAddButton() {
    }

    @Override
    protected void onMenuItemCreated() {
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_hamburger);
    }

    @Override
    protected void onAddButtonClicked(View sender, String handler, String title, ActionDefinition actionDefinition) {

    }

    @Override
    protected void fillContainer(Object viewData) {
        // viewData is not used. The fragment is built, given the support fragment manager, wired
        // to this listener and added to the container, and then the progress bar is hidden.
        homeFragment = new HomeFragment();
        homeFragment.init(getSupportFragmentManager());
        homeFragment.listener = this;
        getFragmentManager().beginTransaction().add(R.id.container, homeFragment).commit();

        showProgressBar(false);
    }

    /////////////////
    //HOME FRAGMENT LISTENER

    @Override
    public void homeFragmentOnItemClicked(GenericEntity entity) {
        onItemSelected(entity, null);
    }

    @Override
    public void homeFragmentOnActivitySelected(ActivityItemData selectedData) {
        // The loading icon stays on until a fresh response or an error; a cache-only response
        // leaves it showing.
        homeFragment.toggleLoadingIcon(true);
        // The request targets the SubsystemView entity id built from the selected view id, and it
        // carries selectedData so the success callback can read the class API name and title.
        String entityId = GenericEntityHelper.entityIdForType("SubsystemView", selectedData.viewId);
        MobileDefinitionRequest getViewDescriptionRequest = new MobileDefinitionRequest(this, entityId, null);
        getViewDescriptionRequest.externalData = selectedData;
        APP.dataAccess().retrieve(getViewDescriptionRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from REQUEST_CODE_OPEN_MY_ACTIVITY (the list opened below) or ITEM_DETAIL,
        // whatever the result, restarts this activity with its original intent and so reloads the
        // home screen.
        if (requestCode == Constants.REQUEST_CODE_OPEN_MY_ACTIVITY || requestCode == Constants.ITEM_DETAIL) {
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    public void mobileDefinitionRequestSuccess(MobileDefinitionRequest mobileDefinitionRequest, Object response, boolean isFromCache) {
        // The refresh that follows a cached response opens nothing, so the list opens once.
        if (!isFromCache) {
            ListViewData listViewData = new ListViewData();
            ActivityItemData activityItemData = (ActivityItemData) mobileDefinitionRequest.externalData;
            listViewData.type = activityItemData.classApiName;
            // The view id comes from the request, while the type and title come from the selected
            // activity.
            listViewData.viewId = mobileDefinitionRequest.viewId;
            listViewData.setViewDefinition(response);
            listViewData.showBackButton = true;
            listViewData.titleStr = activityItemData.title;

            Intent listIntent = new Intent(this, ListViewActivity.class);
            listIntent.putExtra("List items", listViewData);
            // Request code REQUEST_CODE_OPEN_MY_ACTIVITY triggers the restart in onActivityResult
            // when the list closes.
            startActivityForResult(listIntent, Constants.REQUEST_CODE_OPEN_MY_ACTIVITY);
            homeFragment.toggleLoadingIcon(false);
        }
    }

    @Override
    public void mobileDefinitionRequestError(MobileDefinitionRequest mobileDefinitionRequest, ResponseError error) {
        homeFragment.toggleLoadingIcon(false);
        new ErrorMessage(this).initWithError(error).show();
    }

    @Override
    public Activity homeFragmentGetParentActivity() {
        return this;
    }
}
