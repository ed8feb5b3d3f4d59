/*
 * Displays a single comment object inside the main activity shell. onCreate adds its layout to the
 * inherited container, and getIntentData reads the ObjectDetailGeneratorData that names the
 * entity. retrieveDefinition then asks the data layer for the comment body, its last updater and
 * the update time. On success, the HTML body goes into a WebView, the date and user cells are
 * filled through presentation handlers, and the floating button's actions are refreshed with the
 * entity's permissions. The action handler callbacks at the end let those actions show progress,
 * read the current entity and close this screen after a delete.
 */
package com.solvaza.clarizen.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.dataObjects.FABControlData;
import com.solvaza.clarizen.dataObjects.ObjectDetailGeneratorData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.DefinitionFactory;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.dataObjects.DataObjectsRequest;
import com.solvaza.clarizen.presentationHandlers.DateHandler;
import com.solvaza.clarizen.presentationHandlers.RefToObjectHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentActivity extends MainActivity implements DataObjectsRequest.Listener {

    /**
     * Read from the intent only while still null, so a value set earlier survives repeated
     * getIntentData calls.
     */
    private ObjectDetailGeneratorData objectDetailData = null;
    /**
     * Stays null when the floating button is disabled, and dataRetrieveRequestSuccess then skips
     * the action refresh.
     */
    private FABControlData fabData;
    /**
     * The retrieved comment. It is null until dataRetrieveRequestSuccess runs and is what
     * actionHandlerGetEntities returns.
     */
    private GenericEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The comment layout goes into the container from the parent's layout, which exists once
        // super.onCreate has run.
        FrameLayout frameLayout = (FrameLayout)findViewById(R.id.container);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_comment, frameLayout);

    }

    @Override
    protected void updateToolbarTitle() {
        if (objectDetailData != null){
            // The title is the label of the type encoded in the entity id, not any comment text.
            setTitle(APP.metadata().getTypeLabel(GenericEntityHelper.typeNameFromId(objectDetailData.entityId)));
        }
    }

    @Override
    protected void getIntentData(){
        if (objectDetailData == null){
            objectDetailData = (ObjectDetailGeneratorData) getIntent().getSerializableExtra("Detail Data Object");
        }

        showBackIcon = getIntent().getBooleanExtra("Detail show back button", false);
        // typeName comes from the entity id, so the intent must carry the detail data.
        // setupAddButton and the display cells depend on typeName.
        typeName = GenericEntityHelper.typeNameFromId(objectDetailData.entityId);
    }

    @Override
    protected void onMenuItemCreated(){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            if (showBackIcon){
                // A back arrow when opened as a detail screen and a hamburger otherwise, matching
                // the home handling in onOptionsItemSelected.
                actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_white);
            }else{
                actionBar.setHomeAsUpIndicator(R.drawable.action_bar_hamburger);
            }
        }
    }

    @Override
    protected void onAddButtonClicked(View view, String handlerName, String handlerParam, ActionDefinition action){
        if (action != null){
            // A null action does nothing. The handler gets this activity as its listener, so it
            // can call the listener methods below, and it runs without personal response data.
            BaseActionHandler handler = action.createHandler();
            handler.listener = this;
            handler.viewId = this.viewId;
            handler.customData = action.data;
            handler.handleWithObjectPersonalData(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // With the back icon, home simply closes the screen; otherwise the parent's home
            // handling runs. Any other item is reported as handled without doing anything.
            if (showBackIcon) finish();
            else super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void fillContainer(Object result) {

    }

    @Override
    protected void retrieveDefinition(){
        if (objectDetailData != null){
            DataObjectsRequest request = new DataObjectsRequest(this);
            request.operation = DataObjectsRequest.Operation.Retrieve;
            request.entityId = objectDetailData.entityId;

            // Only these four fields are requested. The user's display field name is looked up in
            // metadata for the User type rather than being fixed.
            List<String> fields = new ArrayList<>();
            fields.add("Comment");
            fields.add("LastUpdatedBy." + APP.metadata().getTypeDisplayField("User"));
            fields.add("LastUpdatedBy.State");
            fields.add("LastUpdatedOn");

            request.fields = fields;
            APP.dataAccess().retrieve(request);

        }
    }

    @Override
    protected void setupAddButton(){

        // fabData is created only when the floating button is enabled, and
        // dataRetrieveRequestSuccess checks exactly that later.
        if (fabControl.isFABEnable()){
            fabData = new FABControlData();
            fabData.actionsDefinition = DefinitionFactory.getDefinitionForType(typeName).itemActionsWithParams(null,true);
            fabData.mainTypeName = this.typeName;
            fabControl.initWithFABData(fabData);
        }
    }

    @Override
    public void dataCreateRequestSuccess(DataObjectsRequest request, String entityId) { }

    @Override
    public void dataRetrieveRequestSuccess(DataObjectsRequest request, GenericEntity entity){
        this.entity = entity;
        // entity must be assigned before these calls, because the helpers read this.entity.
        createWebViewWithText(this.entity.getValue("Comment"));
        setDetailValue();
        setUserValue();

        if (fabData == null) return; // no add button, so no action to update
        // Each action is rebuilt with one response entry. Its authorized methods come from the
        // entity's Permissions value only when that value is an ArrayList.
        for (ActionDefinition action : fabData.actionsDefinition) {
            List<ObjectPersonalResponseData> listResponses = new ArrayList<ObjectPersonalResponseData>();
            ObjectPersonalResponseData data = new ObjectPersonalResponseData();

            Object permissions = this.entity.getValue("Permissions");
            if (permissions != null && permissions instanceof ArrayList) {
                data.authorizedMethods = (List<String>) this.entity.getValue("Permissions");
            }
            listResponses.add(data);

            BaseActionHandler handler = action.createHandler();
            // A fresh handler gets onBeforeRebuild first, and is then passed to updateActionButton
            // together with the entity and the response list.
            handler.onBeforeRebuild();
            fabControl.updateActionButton(handler, action, entity, null, listResponses);
        }
    }

    @Override
    public void dataObjectsRequestSuccess(DataObjectsRequest request) { }

    /**
     * Errors are ignored, so a failed retrieve leaves the comment, user and date cells unfilled.
     */
    @Override
    public void dataObjectsRequestError(DataObjectsRequest request, ResponseError error) { }

    private void createWebViewWithText(Object commentString) {
        // A missing Comment value leaves the WebView unloaded.
        if (commentString == null) {
            return;
        }
        WebView web = (WebView) findViewById(R.id.comment_webview);

        // The comment text goes into the body as is, so it renders as HTML. The transparent
        // background lets the layout behind the WebView show through.
        String html = "<html><head><title></title></head><body style=\"background:transparent;\">";
        html += commentString.toString();
        html += "</body></html>";
        web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    private void setUserValue() {

        // When valueAs yields null for LastUpdatedBy, the user name and image are left unset.
        GenericEntity userEntity = entity.valueAs(GenericEntity.class, "LastUpdatedBy");

        if (userEntity == null) {
            return;
        }

        TextView cellText = (TextView)findViewById(R.id.comment_user_name);
        ObjectImageControl userImageView = (ObjectImageControl) findViewById(R.id.comment_user_image);

        // The header tells RefToObjectHandler which field and class the value belongs to, so it
        // can format the user reference the way a list cell would.
        MobileHeader header = new MobileHeader();
        header.fieldApiName = "LastUpdatedBy";
        header.classApiName = typeName;
        RefToObjectHandler handler = new RefToObjectHandler();
        CharSequence userDisplay = handler.getListValueDisplay(userEntity, header, entity);

        cellText.setText(userDisplay);
        userImageView.initObjectImage(userEntity, null, false, false);
    }

    private void setDetailValue() {

        TextView cellText = (TextView)findViewById(R.id.comment_detail);

        DateHandler handler = new DateHandler();

        MobileHeader header = new MobileHeader();
        header.fieldApiName = "LastUpdatedOn";
        header.classApiName = typeName;


        // DateHandler formats LastUpdatedOn as a list cell would, with the header identifying the
        // field.
        CharSequence lastUpdatedDisplay = handler.getListValueDisplay(entity.valueAs(Date.class, "LastUpdatedOn"), header, entity);

        cellText.setText(lastUpdatedDisplay);

    }

    /*************************************************************************************************************************************
     *******************************************************  BaseActionHandlerListener *************************************************
     *************************************************************************************************************************************/

    public void actionHandlerDidFinishedExecuteDelete() {

        // Screens above this one are closed first. Root status is read before finish, so the
        // landing page can be opened when nothing is left beneath.
        ActivitiesDataManager.closeActivitiesAbove(this);
        Boolean isRootActivity = ActivitiesDataManager.isRootActivity(this);
        Intent resultIntent = new Intent();
        // The caller receives RESULT_OK with isDelete set to true.
        resultIntent.putExtra("isDelete", true);
        this.setResult(RESULT_OK, resultIntent);
        this.finish();
        if (isRootActivity) {
            this.startActivityWithType(APP.userSettings().landingPage);
        }
    }

    public void actionHandlerDidStartWaiting(BaseActionHandler inHandler) {

        UIHelper.showWaitingProgressView(this);
    }

    public void actionHandlerDidFinishedWaiting(BaseActionHandler inHandler) {

        UIHelper.removeWaitingProgressView();
    }

    /**
     * Handlers always act on the one retrieved comment. Before the retrieve completes, this list
     * holds a single null.
     */
    public List<GenericEntity> actionHandlerGetEntities(BaseActionHandler inHandler) {

        List<GenericEntity> classEntities = new ArrayList<>();
        classEntities.add(this.entity);
        return classEntities;
    }
}
