/*
 * Shows a social feed beneath a selector that switches between a News Feed pseudo-item and the
 * user's groups. Choosing an item sets selectedEntity, where null means News Feed, and fetches the
 * matching feed. The fetching list then requests further pages through
 * socialFetchingListFetchWithPaging. Groups are loaded whenever the selector asks for items, and
 * search text filters them locally without a new request. Joining a group creates a membership
 * link record whose type and fields are resolved from metadata in the constructor; once that
 * succeeds, the group is selected and its feed is refreshed.
 */
package com.solvaza.clarizen.fragments.social;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.FetchingList.SocialFetchingListView;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.itemSelector.ItemSelectorControl;
import com.solvaza.clarizen.data.metadata.describeMetadata.RelationDescription;
import com.solvaza.clarizen.data.query.GetItemsResponseData;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.data.social.FeedEntity;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.dataObjects.DataObjectsRequest;
import com.solvaza.clarizen.network.social.BaseFeedRequest;
import com.solvaza.clarizen.network.social.EntityFeedRequest;
import com.solvaza.clarizen.network.social.GroupsRequest;
import com.solvaza.clarizen.network.social.NewsFeedRequest;

import java.util.ArrayList;
import java.util.List;

public class SocialFragment extends Fragment implements BaseFeedRequest.BaseFeedListener, ItemSelectorControl.ItemSelectorListener, ItemSelectorControl.ItemSelectorDataSourceListener, GroupsRequest.GroupsRequestListener, DataObjectsRequest.Listener, SocialFetchingListView.SocialFetchingListViewListener {

    private RelativeLayout view;
    private ItemSelectorControl itemSelector;
    private RelativeLayout listViewContainer;
    private SocialFetchingListView socialFetchingList;
    private String groupDisplayField;
    /**
     * Null selects the news feed; otherwise the feed of this group entity is fetched.
     */
    private GenericEntity selectedEntity;
    public SocialFragmentListener listener;
    private String groupLinkSourceField;
    private String groupLinkTypeName;
    private String groupLinkTargetField;
    /**
     * Null until the first groups response, and reloadAllGroups does nothing before then.
     */
    private List<GenericEntity> allGroups;
    private String searchText;
    /**
     * Index 0 holds the News Feed pseudo-item added in onCreateView; when no search is active, the
     * groups are appended after it.
     */
    private List<GenericEntity> predefinedItems;

    public SocialFragment() {
        super();
        predefinedItems = new ArrayList<>();
        // Metadata is read at construction, so it must already be loaded when the fragment is
        // created. The MemberOfGroups relation on User gives the link type and source field, and
        // the target field is looked up from those two.
        RelationDescription relationDescription = APP.metadata().getRelation("MemberOfGroups", "User");
        groupLinkSourceField = relationDescription.sourceFieldName;
        groupLinkTypeName = relationDescription.linkTypeName;
        groupLinkTargetField = APP.metadata().getLinkTargetField(groupLinkTypeName, groupLinkSourceField);
        groupDisplayField = APP.metadata().getTypeDisplayField("Group");
        // Falls back to "Name" when Group defines no display field.
        if (groupDisplayField == null) {
            groupDisplayField = "Name";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (RelativeLayout) inflater.inflate(R.layout.fragment_social, container, false);
        //first create control

        itemSelector = (ItemSelectorControl) view.findViewById(R.id.feeds_selector_control);
        itemSelector.viewContainer = view;
        itemSelector.listener = this;
        itemSelector.dataSourceListener = this;
        itemSelector.itemDisplayField = this.groupDisplayField;
        itemSelector.itemIdentField = "id";
        itemSelector.addSearchBar = true;
        itemSelector.footerLeftButton = "Join another group";
        itemSelector.infoEnabled = true;
        itemSelector.setViewBackgroundColor(R.color.c_secondary);
        itemSelector.selectionViewBackgroundColor = R.color.c_secondary;

        //now just create selector and put the selected NewsFeed item
        GenericEntity itemData = new GenericEntity();
        itemData.setValue(this.groupDisplayField, "News Feed");
        itemData.setValue("id", "NewsFeed");
        itemData.setValue("hideInfo", true);    //News feed has no info

        predefinedItems.add(itemData);
        itemSelector.setSelectedItem(predefinedItems.get(0));

        listViewContainer = (RelativeLayout) view.findViewById(R.id.social_list_view_container);
        socialFetchingList = (SocialFetchingListView) listViewContainer.findViewById(R.id.social_fetching_list);
        // Starts the first fetch; the list calls back into socialFetchingListFetchWithPaging to
        // load pages.
        socialFetchingList.fetchItems(this);

        return view;
    }

    public boolean onBackPressed() {
        // Returns true only when an open selector view was closed, so the host should then skip
        // its own back handling.
        if (itemSelector.closeSelectorView())
        {
            return true;
        }

        return false;
    }

    public String getGroupDisplayField()
    {
        return groupDisplayField;
    }

    /**
     * Reads the groups from the last groups response, so one must have arrived before this is
     * called.
     */
    public ArrayList<String> getAllGroupsIds()
    {
        ArrayList<String> ids = new ArrayList<>();

        for(GenericEntity group : allGroups)
        {
            ids.add(group.id());
        }

        return ids;
    }

    /**
     * Retrieves only the display field of the selected group, and dataRetrieveRequestSuccess puts
     * the result into the selector; a group must be selected when this is called.
     */
    public void onSelectorDetailDone()
    {
        DataObjectsRequest request = new DataObjectsRequest(this);
        request.operation = DataObjectsRequest.Operation.Retrieve;
        request.entityId = selectedEntity.id();
        List<String> fields = new ArrayList<>();
        fields.add(groupDisplayField);
        request.fields = fields;
        APP.dataAccess().retrieve(request);
    }

    public void updateSelectorAndViewWithItem(GenericEntity entity)
    {
        // The list-changed flag is set before selecting, the selector is closed, and only then is
        // the feed refreshed for the new selection.
        itemSelector.selectorViewListChanged = true;
        itemSelector.setSelectedItem(entity);
        itemSelector.closeSelectorView();
        selectedEntity = entity;
        socialFetchingList.onRefresh();
    }

    public void updateSelectedPost()
    {
    }

    public void updateSelectedRelatedEntity()
    {


    }

    public void onGroupAddDone(GenericEntity groupEntity)
    {
        //first create link between user and group
        GenericEntity entityToCreate = new GenericEntity();
        // The link record pairs the current user's full id, as source, with the group id, as
        // target.
        entityToCreate.setValue(groupLinkSourceField, APP.userSettings().getUserFullId());
        entityToCreate.setValue(groupLinkTargetField, groupEntity.id());

        DataObjectsRequest request = new DataObjectsRequest(this);
        request.operation = DataObjectsRequest.Operation.Create;
        // Creation targets the link type by a path made of a slash and the type name.
        request.entityId = "/" + groupLinkTypeName;
        request.entity = entityToCreate;
        // The group travels with the request, so dataCreateRequestSuccess can select it once the
        // link exists.
        request.externalData = groupEntity;

        APP.network().sendRequest(request);
    }

    @Override
    public void feedRequestSuccess(BaseFeedRequest request, List<FeedEntity> entities, Paging paging, boolean tailFetching) {

        socialFetchingList.reloadList(getActivity(), entities, paging);
        UIHelper.removeWaitingProgressView();
    }

    @Override
    public void feedRequestError(BaseFeedRequest request, ResponseError error) {
        UIHelper.removeWaitingProgressView();
        socialFetchingList.fetchFailed();
    }

    private void fetchWithPaging(Paging paging, boolean headOfTheFeed)
    {
        // Head-of-feed fetches show no overlay; item selection passes false, so it shows one over
        // the list container.
        if (!headOfTheFeed) {
            UIHelper.showWaitingProgressView(getActivity(), listViewContainer);
        }

        BaseFeedRequest request;
        if (selectedEntity == null)
        {
            request = new NewsFeedRequest(this);
            //request news feed
        }
        else
        {
            EntityFeedRequest entityFeedRequest = new EntityFeedRequest(this);
            entityFeedRequest.entityId = selectedEntity.id();
            request = entityFeedRequest;
            //request social feed
        }

        // Both feed kinds request the same discussion message fields from metadata, with the
        // paging passed in.
        request.fields = APP.metadata().getDiscussionMessageFields();
        request.paging = paging;
        APP.dataAccess().retrieve(request);
    }

    @Override
    public void groupsRequestSuccess(GroupsRequest request, GetItemsResponseData data) {
        // The cached groups are replaced and then filtered again against the current search text.
        allGroups = data.convertEntities();
        reloadAllGroups();
    }

    @Override
    public void groupsRequestFailed(GroupsRequest request, ResponseError error) {

    }

    private void reloadAllGroups() {

        if (allGroups == null) return;

        List<GenericEntity> groupsToReturn = new ArrayList<>();
        if (this.searchText == null || this.searchText.isEmpty()) {

            // Drops the groups appended by an earlier reload so they are not duplicated. For
            // example, with three groups the list grows to four, is trimmed back to one on the
            // next reload, and returns to four rather than seven. A new list is created instead of
            // clearing the old one, which was handed to the selector earlier.
            if (predefinedItems.size() > 1) {
                GenericEntity newsFeedEntity = predefinedItems.get(0);
                predefinedItems = new ArrayList<GenericEntity>();
                predefinedItems.add(newsFeedEntity);
            }

            predefinedItems.addAll(allGroups);
            groupsToReturn = predefinedItems;
        } else {
            // Searching matches a case-insensitive substring of each group's display field; for
            // example, "dev" matches "Mobile Dev". Groups with no display value and the News Feed
            // item are left out of search results.
            for (GenericEntity groupEntity : allGroups) {

                Object groupValue = groupEntity.getValue(groupDisplayField);
                String groupName = groupValue == null ? null : groupValue.toString();
                if (groupName != null) {
                    if (groupName.toLowerCase().contains(this.searchText.toLowerCase())) {
                        groupsToReturn.add(groupEntity);
                    }
                }
            }
        }
        // Paging is passed as null, because all groups arrive in one response.
        itemSelector.reloadWithFetchingItemsAndPaging(groupsToReturn, null);
    }


    //group item selector
    @Override
    public void itemSelectorFetchWithPaging(Paging paging) {
        //fetch groups
        searchText = itemSelector.getSearchText();

        GroupsRequest request;

        request = new GroupsRequest(this);
        APP.network().sendRequest(request);
    }

    @Override
    public void itemSelectorWillOpenView(ItemSelectorControl control) {
        // Cleared so the selector opens on the full, unfiltered list.
        searchText = null;
    }

    @Override
    public int itemSelectorMaxHeight(ItemSelectorControl control) {
        return 0;
    }

    @Override
    public void itemSelectorDidCreateView(ItemSelectorControl control, Object viewObject) {

    }


    @Override
    public void itemSelectorDidSelectItem(ItemSelectorControl control, GenericEntity item) {
        if (item != null)
        {
            // Every selectable item must carry an id, because it is converted to a string and
            // compared with the pseudo-item's id.
            if (item.getValue("id").toString().equals("NewsFeed"))
            {
                selectedEntity = null;
            }
            else
            {
                selectedEntity = item;
            }

            // The list is told about the selection before the new feed is fetched with the list's
            // current paging.
            socialFetchingList.onItemSelected();
            fetchWithPaging(socialFetchingList.getPaging(), false);
        }
    }

    @Override
    public void itemSelectorDidPressLeftButton(ItemSelectorControl control) {
        listener.socialFragmentDidPressAddGroup(this);
    }

    @Override
    public void itemSelectorDidPressRightButton(ItemSelectorControl control) {
        GenericEntity groupEntity = control.getSelectedItem();
        // No info is shown for the News Feed pseudo-item.
        if (!groupEntity.getValue("id").toString().equals("NewsFeed")) {
            listener.socialFragmentDidPressInfoEntity(groupEntity);
        }
    }

    @Override
    public void itemSelectorSearchTextChanged(String searchText)
    {
        // Null or unchanged text causes no reload; clearing the search happens when the selector
        // opens.
        if (searchText != null && !searchText.equals(this.searchText))
        {
            this.searchText = searchText;
            reloadAllGroups();
        }
    }
    @Override
    public void socialFetchingListFetchWithPaging(SocialFetchingListView socialList, Paging paging, boolean headOfTheFeed) {
        //read feed now
        fetchWithPaging(paging, headOfTheFeed);
    }

    @Override
    public void socialFetchingListOnReplyClicked(SocialFetchingListView socialList) {
        listener.socialFragmentDidClickReply(this);
    }

    @Override
    public void dataRetrieveRequestSuccess(DataObjectsRequest request, GenericEntity entity) {
        // The freshly retrieved group replaces the selected item, so edits made to its display
        // field show in the selector.
        itemSelector.selectorViewListChanged = true;
        itemSelector.setSelectedItem(entity);
    }

    @Override
    public void dataCreateRequestSuccess(DataObjectsRequest request, String objectId) {

        //created a group subscription, now updating selector
        itemSelector.selectorViewListChanged = true;
        // Casts back the group that onGroupAddDone stored in the request.
        updateSelectorAndViewWithItem((GenericEntity) request.externalData);
    }

    @Override
    public void dataObjectsRequestSuccess(DataObjectsRequest request) {
        //not relevant here
    }

    @Override
    public void dataObjectsRequestError(DataObjectsRequest request, ResponseError error) {
        // Only failed creates show a message, and only while the fragment is attached to an
        // activity; failed retrieves are silent.
        if (request.operation == DataObjectsRequest.Operation.Create && getActivity() != null) {
            Toast.makeText(getActivity(), "Could not join the group", Toast.LENGTH_SHORT).show();
        }
    }

    public interface SocialFragmentListener {

        public void socialFragmentDidPressAddGroup(SocialFragment fragment);
        public void socialFragmentDidClickReply(SocialFragment fragment);
        public void socialFragmentDidPressInfoEntity(GenericEntity entity);
    }
}
