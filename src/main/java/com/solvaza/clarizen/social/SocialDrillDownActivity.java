/*
 * Shows one discussion post followed by its replies, loaded a page at a time. The post comes from
 * the serialized "feedEntity" intent extra and is kept at index 0 of entities. sendRequest asks
 * for replies to that post using the current paging, and feedRequestSuccess stores the returned
 * paging and eof before passing the replies to the adapter. A tap on list position 1 loads the
 * next page while eof is false, and a swipe refresh resets paging and the adapter before fetching
 * the first page again. The recycler listener passes the measured heights of rows that leave the
 * screen back to the adapter.
 */
package com.solvaza.clarizen.social;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.BaseSecondStageActivity;
import com.solvaza.clarizen.adapters.social.SocialDrillDownAdapter;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.data.social.FeedEntity;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.social.BaseFeedRequest;
import com.solvaza.clarizen.network.social.PostRepliesRequest;

import java.util.ArrayList;
import java.util.List;

public class SocialDrillDownActivity extends BaseSecondStageActivity implements BaseFeedRequest.BaseFeedListener, SwipeRefreshLayout.OnRefreshListener, SocialDrillDownAdapter.SocialDrillDownAdapterListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private SocialDrillDownAdapter adapter;
    private Paging paging;
    private List<FeedEntity> entities;
    /**
     * Set to true when a response carries no paging or its paging reports no more pages, which
     * stops position-1 taps from requesting another page.
     */
    private boolean eof;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Discussion");
        toolbar.setToolbarViewBackgroundColor(R.color.c_secondary);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_down_refresh_swipe_list);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_secondary);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setEnabled(true);
        adapter = new SocialDrillDownAdapter();
        adapter.listener = this;
        listView = (ListView) findViewById(R.id.socialDrillDownListView);
        entities = new ArrayList<>();
        // Only the root post is ever stored here, and sendRequest takes the id of its message from
        // index 0.
        entities.add((FeedEntity)getIntent().getSerializableExtra("feedEntity"));

        adapter.init(this, entities.get(0), true);
                listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row at position 1 triggers a load, and only while more pages remain.
                if(!eof && position == 1) {
                    sendRequest();
                }
            }
        });
        // Paging starts at offset 0 with the default page size, and each successful response
        // replaces it. It has to be set before the sendRequest call below, because sendRequest
        // reads this.paging.
        paging = new Paging(0, Constants.DEFAULT_PAGING_SIZE);
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                int position = listView.getPositionForView(view);
                // getPositionForView gives a negative value for a view it cannot place, and the
                // tag check keeps only rows built with the adapter's ViewHolder. The last measured
                // height of such a row is stored in the adapter under its position.
                if(position >= 0 && view.getTag() instanceof SocialDrillDownAdapter.ViewHolder) {
                    adapter.setDiscussionContainerHeight(position, view.getMeasuredHeight());
                }
            }
        });
        sendRequest();
    }

    private void sendRequest() {
        PostRepliesRequest request = new PostRepliesRequest(this);
        request.fields = APP.metadata().getDiscussionMessageFields();
        // Replies are requested by the id of the root post's message.
        request.postId = entities.get(0).message.id();
        request.paging = this.paging;
        APP.dataAccess().retrieve(request);
    }

    @Override
    public void feedRequestSuccess(BaseFeedRequest request, List<FeedEntity> list, Paging paging, boolean isEdit) {
        // Keeping the response's paging makes the next sendRequest ask for the following page. For
        // example, a response whose paging has hasMore false sets eof to true, so later position-1
        // taps do nothing.
        this.paging = paging;
        this.eof = (paging == null) || !paging.hasMore;
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);
        adapter.addReplies(list, this.eof);
        // Setting the adapter again makes the ListView rebuild its rows from the adapter's updated
        // contents.
        listView.setAdapter(adapter);
    }

    @Override
    public void feedRequestError(BaseFeedRequest request, ResponseError responseError) {
        // An error only stops the spinner and shows a toast; paging and eof are left as they were,
        // so a later tap or refresh asks for the same page again.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);
        Toast.makeText(this, "Could not load replies", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRefresh() {
        // A refresh rebuilds the post list from the intent extra and re-initialises the adapter
        // before asking again for replies from offset 0.
        this.paging = new Paging(0, Constants.DEFAULT_PAGING_SIZE);
        entities = new ArrayList<>();
        entities.add((FeedEntity)getIntent().getSerializableExtra("feedEntity"));

        adapter.init(this, entities.get(0), true);
        sendRequest();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_social_drill_down;
    }

    @Override
    protected int getHomeIcon() {
        return R.drawable.action_bar_back_white;
    }

    @Override
    protected void setUpFragment() {

    }

    @Override
    public void socialDrillDownAdapterOnReplyClicked(SocialDrillDownAdapter adapter) {

    }
}
