/*
 * Shows a social feed as a paged list with pull-to-refresh and loading more at the end of a
 * scroll. Every fetch goes out through the listener. The host answers with reloadList, or with
 * fetchFailed, which clears the loading state. isRefreshing stops loads from overlapping.
 * isExpandingList decides whether a result is appended to the list or replaces it. Each new start
 * requests offset 0 with a page size of 20.
 */
package com.solvaza.clarizen.FetchingList;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.adapters.social.SocialAdapter;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.data.social.FeedEntity;

import java.util.List;

public class SocialFetchingListView extends LinearLayout implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, SocialAdapter.SocialDrillDownAdapterListener {

    private View view;
    private Paging paging;
    /**
     * Starts true, so no load-more is attempted before the first page states it has more.
     */
    private boolean eof;
    /**
     * True while any fetch is outstanding. While set, the end-of-scroll check does nothing.
     */
    private boolean isRefreshing;
    /**
     * Set only by a load-more, so reloadList appends instead of rebuilding the adapter.
     */
    private boolean isExpandingList;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;

    private SocialAdapter adapter;
    /**
     * Taken from the last onScroll call. Until the list has laid out rows it stays 0 and blocks
     * load-more.
     */
    private int currentVisibleItemCount;

    public interface SocialFetchingListViewListener{
        void socialFetchingListFetchWithPaging(SocialFetchingListView socialFetchingListView, Paging paging, boolean animated);
        void socialFetchingListOnReplyClicked(SocialFetchingListView listView);
    }
    public SocialFetchingListViewListener listener;

    public SocialFetchingListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        eof = true;
        isRefreshing = false;
        isExpandingList = false;

        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = li.inflate(R.layout.custom_social_fetching_list, this);

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_list);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_secondary);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setEnabled(true);

        adapter = new SocialAdapter();
        adapter.listener = this;

        listView = (ListView)view.findViewById(R.id.social_list_view);
        listView.setOnScrollListener(this);
        // When a row scrolls off screen, the measured height of a card at a valid position is
        // stored in the adapter for that position.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {

                int position = listView.getPositionForView(view);
                if (position >= 0) {
                    if (view instanceof CardView) {
                        Log.i("XXY", "Item Position = " + position);
                        adapter.setDiscussionContainerHeight(position, view.getMeasuredHeight());
                    }
                }
            }
        });
    }

    /**
     * Sets the listener that onRefresh, load-more and reply clicks call, so it must run before the
     * user can trigger them.
     */
    public void fetchItems(SocialFetchingListViewListener listener) {
        this.listener = listener;
        paging = new Paging(0, 20);
        this.listener.socialFetchingListFetchWithPaging(this, paging, true);
    }

    public void reloadList(Activity activity, List<FeedEntity> feedItems, Paging paging) {
        this.paging = paging;
        // Example: paging with hasMore false gives eof true, and a null paging is also treated as
        // the end.
        eof = paging == null ? true : !paging.hasMore;
        isRefreshing = false;
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);
        // A load-more result is appended to the current adapter. Any other result reinitialises
        // the adapter and reattaches it, which replaces the list.
        if (isExpandingList) {
            isExpandingList = false;
            adapter.update(feedItems, eof);
            adapter.notifyDataSetChanged();
        } else {
            adapter.init(activity, feedItems, eof);
            listView.setAdapter(adapter);
        }
    }

    /**
     * A failed fetch leaves the list as it is and lets the user refresh or load more again.
     */
    public void fetchFailed() {
        isRefreshing = false;
        isExpandingList = false;
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);
    }

    /**
     * Resets paging and marks a load in progress without fetching. Load-more stays blocked until
     * the next reloadList or fetchFailed.
     */
    public void onItemSelected() {
        // Clear Data
        isRefreshing = true;
        isExpandingList = false;
        adapter.clearWebViewDataState();
        paging = new Paging(0, 20);
    }

    public Paging getPaging() {
        return paging;
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw (Canvas canvas)
    {
        super.onDraw(canvas);
    }

    //====================================================
    // Listeners
    @Override
    public void onRefresh() {
        // A pull-to-refresh always restarts from offset 0 and replaces the list when the result
        // arrives.
        paging = new Paging(0, 20);
        isRefreshing = true;
        isExpandingList = false;
        adapter.clearWebViewDataState();
        listener.socialFetchingListFetchWithPaging(this, paging, true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        currentVisibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.isScrollCompleted();
    }

    /**
     * Called on every scroll-state change. It starts a load-more when the last adapter item is
     * visible and the second-to-last visible child ends within the list height. Example: with 5
     * visible children it checks child 3; with fewer than 2 the lookup gives null and the load
     * starts. It passes on the paging stored by the last reloadList.
     */
    private void isScrollCompleted() {
        if (eof || isRefreshing) return;
        if (currentVisibleItemCount <= 0) return;
        if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) {  // we reached the end
            View lastView = listView.getChildAt(listView.getChildCount() - 2); // second to last visible child
            if (lastView == null || lastView.getBottom() <= listView.getHeight()) {
                isRefreshing = true;
                isExpandingList = true;
                listener.socialFetchingListFetchWithPaging(this, paging, false);
            }
        }
    }

    //====================================================
    // SocialDrillDownAdapterListener
    @Override
    public void socialAdapterOnReplyClicked(SocialAdapter adapter) {
        // Reply clicks from any feed card are forwarded with this list as the source.
        listener.socialFetchingListOnReplyClicked(this);
    }
}
