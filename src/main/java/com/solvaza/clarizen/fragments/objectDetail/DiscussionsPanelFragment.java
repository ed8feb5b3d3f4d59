/*
 * Discussion panel that lists an entity's feed messages. onCreateView inflates the layout and asks
 * SocialFetchingListView to fetch, and the list calls back socialFetchingListFetchWithPaging for
 * each page or refresh. That method sends an EntityFeedRequest for the entity, with the discussion
 * message fields and the given paging, through the app's data access. The reply comes to
 * feedRequestSuccess, which reloads the list, or to feedRequestError, which marks the fetch
 * failed; both remove the waiting overlay. Reply presses go to the listener.
 */
package com.solvaza.clarizen.fragments.objectDetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.FetchingList.SocialFetchingListView;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.data.social.FeedEntity;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.social.BaseFeedRequest;
import com.solvaza.clarizen.network.social.EntityFeedRequest;

import java.util.List;

public class DiscussionsPanelFragment extends BaseDetailFragment implements SocialFetchingListView.SocialFetchingListViewListener, BaseFeedRequest.BaseFeedListener {
    private SocialFetchingListView fetchingListView;

    /**
     * Must run before the view is created, because the first fetch reads entity.id().
     */
    public DiscussionsPanelFragment init(BaseDetailFragment.BaseDetailsFragmentListener listener, GenericEntity entity) {
        this.entity = entity;
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_detail_discussion, container, false);

        fetchingListView = (SocialFetchingListView)view.findViewById(R.id.item_social_fetching_list);
        fetchingListView.fetchItems(this);
        return view;
    }



    public void socialFetchingListFetchWithPaging(SocialFetchingListView socialFetchingListView, Paging paging, boolean refresh) {
        // The overlay is shown only for non-refresh fetches, yet both result callbacks remove it.
        if (!refresh)
            UIHelper.showWaitingProgressView(getContext(), socialFetchingListView);
        EntityFeedRequest request = new EntityFeedRequest(this);
        request.entityId = entity.id();
        request.fields = APP.metadata().getDiscussionMessageFields();
        request.paging = paging;
        APP.dataAccess().retrieve(request);
    }

    public void socialFetchingListOnReplyClicked(SocialFetchingListView socialFetchingListView) {
        listener.discussionPanelFragmentDidPressReply(this);
    }

    /**
     * The paging returned with the items goes to the list; the refresh flag and the request are
     * not used here.
     */
    public void feedRequestSuccess(BaseFeedRequest metaDataFeedRequest, List<FeedEntity> items, Paging paging, boolean refresh) {
        fetchingListView.reloadList(getActivity(), items, paging);
        UIHelper.removeWaitingProgressView();
    }

    public void feedRequestError(BaseFeedRequest metaDataFeedRequest, ResponseError error) {
        UIHelper.removeWaitingProgressView();
        fetchingListView.fetchFailed();
    }
}
