/*
 * Lists the users who liked a discussion message. onCreate uses metadata lookups to get the User
 * display field and the Like field that links a like to its user. It then builds a view definition
 * whose title and icon are read through that link, and requests the first page. fetchWithPaging
 * sends an ObjectRelationRequest on the "LikedBy" relation of the message named by the "messageId"
 * extra. Each successful response is converted and handed to FetchingListView together with the
 * same definition. A row tap opens the linked entity rather than the like itself, and most other
 * listener callbacks here do nothing or return null or false.
 */
package com.solvaza.clarizen.social;

import android.os.Bundle;
import android.view.View;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.FetchingList.FetchingListView;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.BaseSecondStageActivity;
import com.solvaza.clarizen.adapters.list.BaseListAdapter;
import com.solvaza.clarizen.controls.controls.toolbar.CustomToolbar;
import com.solvaza.clarizen.data.query.GetItemsResponseData;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.query.GetItemsRequest;
import com.solvaza.clarizen.network.query.ObjectRelationRequest;

public class SocialLikesActivity extends BaseSecondStageActivity implements GetItemsRequest.Listener, FetchingListView.FetchingListListener, FetchingListView.FetchingListDataListener, CustomToolbar.CustomToolbarListener {

    private FetchingListView fetchingListView;
    private ModuleViewDefinition definition;
    /**
     * Name of the User field used as each row's title.
     */
    private String userDisplayField;
    /**
     * Field on a Like record that points to the related user. The title, the icon and item clicks
     * all read through it.
     */
    private String targetFieldName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar listener is assigned here and also in setUpActionBar.
        toolbar.listener = this;
        toolbar.setToolbarViewBackgroundColor(R.color.c_primary);
        userDisplayField = APP.metadata().getTypeDisplayField("User");
        // The LikedBy relation on DiscussionMessage supplies a source field name, and that field
        // is resolved to the matching link field of the Like type.
        targetFieldName = APP.metadata().getLinkTargetField("Like", APP.metadata().getRelation("LikedBy", "DiscussionMessage").sourceFieldName);
        this.definition = new ModuleViewDefinition();
        this.definition.primaryField = new MobileHeader();
        this.definition.primaryField.fieldApiName = userDisplayField;
        this.definition.primaryField.classApiName = "User";
        // Rows are Like records, so the title is the user's display field read through the link
        // rather than a field of the Like itself.
        this.definition.primaryField.relatedFieldApiName = this.targetFieldName;
        this.definition.iconField = new MobileHeader();
        this.definition.iconField.fieldApiName = "ObjectImage";
        // The icon is read from the related user's ObjectImage field through the same link.
        this.definition.iconField.relatedFieldApiName = this.targetFieldName;

        fetchingListView = (FetchingListView) findViewById(R.id.activitySocialLikesListView);
        fetchingListView.dataListener = this;
        fetchingListView.listener = this;
        // The first page starts at offset 0 with the default page size. Later pages go through the
        // same fetchWithPaging method, which this activity provides as the list's data listener.
        fetchWithPaging(new Paging(0, Constants.DEFAULT_PAGING_SIZE), false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_social_likes;
    }

    @Override
    protected int getHomeIcon() {
        return R.drawable.action_bar_back_white;
    }

    @Override
    protected void setUpFragment() {

    }

    @Override
    protected void setUpActionBar() {
        super.setUpActionBar();
        toolbar.listener = this;
    }

    @Override
    public void getItemsRequestSuccess(GetItemsRequest request, Object requestResponseData, boolean isEdit) {
        // The cast assumes this request's success data is GetItemsResponseData.
        GetItemsResponseData responseData = (GetItemsResponseData)requestResponseData;
        // The response's paging is passed on so the list can ask for the next page, and isEdit is
        // forwarded unchanged.
        fetchingListView.reloadWithFetchedItems(responseData.convertEntities(), responseData.paging, definition, this, isEdit);
    }

    @Override
    public void getItemsRequestError(GetItemsRequest request, ResponseError responseError) {

    }

    @Override
    public void fetchingListOnItemClick(GenericEntity entity, int position, View view) {
        // The value behind targetFieldName is read as a GenericEntity, so the selection is the
        // liking user, not the Like row.
        onItemSelected(entity.valueAs(GenericEntity.class, this.targetFieldName), null);
    }

    @Override
    public void fetchingListOnLongClickRemoved() {

    }

    @Override
    public boolean fetchingListOnLongItemClick(GenericEntity entity, int position, View view) {
        return false;
    }

    @Override
    public View fetchingListGetHeaderView(FetchingListView fetchingListView) {
        return null;
    }

    @Override
    public Object fetchingListGetAdditionalDataForDetailView(EntityCellDetailView entityCellDetailView) {
        return null;
    }

    @Override
    public void fetchingListDidSelectEntityCellDetailView(FetchingListView fetchingListView, EntityCellDetailView entityCellDetailView, int position) {

    }

    @Override
    public boolean isItemSelected(GenericEntity selectedItem) {
        return false;
    }

    @Override
    public BaseListAdapter fetchingListGetAdapter(FetchingListView fetchingListView) {
        return null;
    }

    @Override
    public void fetchWithPaging(Paging paging, boolean isEdit) {
        ObjectRelationRequest request = new ObjectRelationRequest(this);
        // The message id comes from the "messageId" intent extra, and the request returns the
        // objects in its "LikedBy" relation for the given page.
        request.objectId = this.getIntent().getStringExtra("messageId");
        request.relation = "LikedBy";
        request.paging = paging;
        APP.dataAccess().retrieve(request);
    }

    @Override
    public void onStartScrolling() {

    }

    @Override
    public void customToolbarOnHomeButtonClicked() {

    }

    @Override
    public void customToolbarActionsBarRemoved() {

    }

    @Override
    public Object customToolbarGetItemActionListener() {
        return null;
    }

    @Override
    public void customToolbarOnPredefinedActionClicked(int predefinedActionId) {

    }
}
