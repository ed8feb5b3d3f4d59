/*
 * A list widget that shows entities one page at a time, with pull-to-refresh and long-press
 * selection. The host sets listener and dataListener. Each page request goes out through
 * fetchWithPaging. Each result comes back through reloadWithFetchedItems, which stores the paging,
 * appends or replaces items, creates or updates the adapter, adds the header once and clears the
 * refreshing flags. Positions given to the listeners leave out header rows; methods that touch row
 * views add the header count back.
 */
package com.solvaza.clarizen.FetchingList;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.adapters.list.BaseListAdapter;
import com.solvaza.clarizen.adapters.list.ListAdaptersFactory;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FetchingListView extends LinearLayout
        implements AbsListView.OnScrollListener,
        BaseListAdapter.Listener,
        SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener
{

    /**
     * Callbacks supplied by the host: the header view, the adapter, clicks and selection state.
     * Every item position it receives is an index into items, not a ListView row.
     */
    public interface FetchingListListener {
        View fetchingListGetHeaderView(FetchingListView list);
        BaseListAdapter fetchingListGetAdapter(FetchingListView list);
        void onStartScrolling();
        void fetchingListOnItemClick(GenericEntity item, int position, View clickedView);
        void fetchingListDidSelectEntityCellDetailView(FetchingListView list, EntityCellDetailView detailView, int position);
        boolean fetchingListOnLongItemClick(GenericEntity item, int position, View clickedView);
        void fetchingListOnLongClickRemoved();
        boolean isItemSelected(GenericEntity item);
        Object fetchingListGetAdditionalDataForDetailView(EntityCellDetailView detailView);
    }

    /**
     * Page source. Until reloadWithFetchedItems runs, isRefreshing stays true and no further page
     * is requested.
     */
    public interface FetchingListDataListener {
        void fetchWithPaging(Paging paging, boolean forceRefresh);
    }

    private View currentView;
    private ListView listView;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    public FetchingListListener listener;

    public FetchingListDataListener dataListener;

    /**
     * Null until the first reload. The same list is handed to the adapter through setItems, so
     * changes here must be followed by setItems and a notify.
     */
    public List<GenericEntity> items = null;

    public BaseListAdapter adapter;

    /**
     * Index into items of the last clicked row or detail view; stays 0 if nothing was clicked.
     */
    private int selectedPosition;

    /**
     * Set by refresh() and consumed by the next reload, which then replaces items and updates the
     * current adapter instead of building a new one.
     */
    private boolean forceRefresh;

    public boolean isEditing;

    /**
     * True until a reload reports paging.hasMore, so no page is requested before the first result
     * arrives.
     */
    private boolean eof = true;

    private int currentVisibleItemCount;
    private int currentScrollState;
    /**
     * Guards against sending a second page request while one is pending.
     */
    private boolean isRefreshing = false;

    private boolean noSwipeToRefresh = false;

    /**
     * Index into items of the long-pressed row, or null when none is selected.
     */
    private Integer longPressSelectedPosition = null;

    /**
     * The last paging received. It is passed back unchanged to request the next page; refresh()
     * resets its from to 0.
     */
    private Paging paging;

    public FetchingListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentView = inflater.inflate(R.layout.custom_fetching_list_view, this);
        currentView.setBackgroundColor(getResources().getColor(R.color.c_white));

        listView = (ListView)currentView.findViewById(R.id.list_view);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout)currentView.findViewById(R.id.swipe_down_refresh_swipe_list);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.c_secondary);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Swipe stays off until the first reload turns it on, unless disableSwipeToRefreshGesture
        // was called.
        mSwipeRefreshLayout.setEnabled(false);

    }

    /**
     * Runs after every reload. listener must already be set here, because it is used without a
     * null check.
     */
    private void addHeaderViewFromListener() {
        // This method makes sure it adds the header view ONLY once.
        if (listView.getHeaderViewsCount() > 0) {
            return;
        }
        View headerView = this.listener.fetchingListGetHeaderView(this);
        if (headerView != null) {
            listView.addHeaderView(headerView);
        }
    }

    private boolean isDark = false;
    /**
     * isDark is copied into the adapter on each reload, so calling this before a reload also
     * affects the rows.
     */
    public void changeToDarkTheme() {
        isDark = true;
        currentView.setBackgroundColor(getResources().getColor(R.color.c_gray_3));
    }

    public void disableSwipeToRefreshGesture() {
        noSwipeToRefresh = true;
        mSwipeRefreshLayout.setEnabled(false);
    }

    // Show and hide the list.
    public void showList() {
        listView.setVisibility(VISIBLE);
    }

    public void hideList() {
        listView.setVisibility(GONE);
    }


    public Integer getLongPressSelectedPosition() {
        return longPressSelectedPosition;
    }

    public void toggleRowSelectedMode(int position, boolean isSelected) {
        // Turns the items index into a ListView row; with one header row, item 0 is row 1.
        position = getPositionWithHeader(position);
        View v = UIHelper.getViewByPositionInListView(position, listView);
        getBaseAdapter().toggleSelected(v, position, isSelected);
    }

    public void toggleRowLongPressSelectedMode(GenericEntity item, int position, boolean isLongPressSelected) {
        position = getPositionWithHeader(position);
        View v = UIHelper.getViewByPositionInListView(position, listView);
        getBaseAdapter().toggleSelectedLongPress(v, item, position, isLongPressSelected);
    }

    public void duplicateRow(Integer position, GenericEntity entity) {
        // A position past the end is ignored. Otherwise the entity lands right after position:
        // with 3 items, position 2 appends at index 3 and position 0 inserts at index 1.
        if (position >= items.size()) {
            return;
        }
        if (items.size() == position+1) {
            items.add(entity);
        } else {
            items.add(position+1, entity);
        }

        BaseListAdapter adapter = getBaseAdapter();
        adapter.setItems(items, adapter.isEof());
        adapter.notifyDataSetChanged();
    }

    public EntityCellDetailView getEntityCellDetailView(Integer position) {
        // Returns null when no row view is found or the row holds no view tagged as a cell detail
        // view.
        ViewGroup v = (ViewGroup) UIHelper.getViewByPositionInListView(position,listView);
        if (v != null) {
            View entityCellDetailView = v.findViewWithTag(Constants.CELL_DETAIL_TAG);
            if (entityCellDetailView != null && entityCellDetailView instanceof EntityCellDetailView) {
                return (EntityCellDetailView)entityCellDetailView;
            }
        }
        return null;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Kept for isScrollCompleted, which needs at least one visible row before it requests a
        // page.
        this.currentVisibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        this.currentScrollState = scrollState;
        // Only a finger drag reports the start of scrolling, not a fling or the list settling.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            listener.onStartScrolling();
        }
        this.isScrollCompleted();

    }

    /**
     * Requests the next page whenever scrolling comes to rest while more data remains and no
     * request is pending. isRefreshing is set before the call, so a reload that arrives during the
     * call can still clear it.
     */
    private void isScrollCompleted() {
        if (!eof) {
            if (!isRefreshing) {
                if (this.currentVisibleItemCount > 0 && this.currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isRefreshing = true;
                    dataListener.fetchWithPaging(paging, false);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows become negative indexes and fall outside the range check, so clicks on them
        // are ignored.
        position = getPositionWithoutHeader(position);
        if (position >= 0 && position < items.size()) {
            selectedPosition = position;
            listener.fetchingListOnItemClick(items.get(position), position, view);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        position = getPositionWithoutHeader(position);

        // Long-pressing the selected row again only clears the selection; long-pressing another
        // row moves it. Example: with row 2 selected, pressing 2 clears it, while pressing 5
        // clears 2 and then selects 5.
        if(longPressSelectedPosition != null) {
            boolean doSelectedItem = (position != longPressSelectedPosition);
            listener.fetchingListOnLongClickRemoved();
            removeLongPressSelection();
            if(doSelectedItem)
                onItemLongPressed(view,position);
        }else {
            onItemLongPressed(view,position);
        }

        return true;
    }

    private void onItemLongPressed(View view, int position) {
        if (position >= 0 && position < items.size()) {
            // The row is recorded as selected only when the listener accepts the long press by
            // returning true.
            if(listener.fetchingListOnLongItemClick(items.get(position), position, view))
                longPressSelectedPosition = position;
        }
    }

    private int getPositionWithoutHeader(int pos) {
        if (listView.getHeaderViewsCount() > 0) {
            pos -= listView.getHeaderViewsCount();
        }
        return pos;
    }

    private int getPositionWithHeader(int pos) {
        if (listView.getHeaderViewsCount() > 0) {
            pos += listView.getHeaderViewsCount();
        }
        return pos;
    }

    private BaseListAdapter getBaseAdapter() {
        BaseListAdapter baseAdapter ;
        // Once a header is added, ListView wraps the adapter in a HeaderViewListAdapter, so the
        // BaseListAdapter has to be unwrapped.
        if(listView.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerViewAdapter = ((HeaderViewListAdapter) listView.getAdapter());
            baseAdapter = (BaseListAdapter)headerViewAdapter.getWrappedAdapter();

        } else {
            baseAdapter = (BaseListAdapter)listView.getAdapter();
        }
        return baseAdapter;
    }

    public void removeLongPressSelection() {
        if(longPressSelectedPosition != null) {
            // Clears the highlight on the row before forgetting the index, because the index is
            // needed to find the row.
            toggleRowLongPressSelectedMode(items.get(longPressSelectedPosition),longPressSelectedPosition, false);
            longPressSelectedPosition = null;
        }
    }


    @Override
    public void adapterDidSelectEntityCellDetailView(EntityCellDetailView detailView, int position) {
        selectedPosition = position;
        listener.fetchingListDidSelectEntityCellDetailView(this, detailView, position);
    }

    @Override
    public boolean isItemSelected(GenericEntity item) {
        return listener.isItemSelected(item);
    }

    @Override
    public boolean isItemLongPressSelected(GenericEntity item, int position) {
        // The Integer is unboxed for the comparison, which is why the null check must come first.
        return longPressSelectedPosition != null && longPressSelectedPosition == position;
    }

    @Override
    public Object adapterGetAdditionalDataForDetailView(EntityCellDetailView detailView) {
        return listener.fetchingListGetAdditionalDataForDetailView(detailView);
    }

    public void removeRowInPosition(int position) {
        // Removes the item, refreshes the adapter's list and drops the on-screen row view before
        // notifying.
        items.remove(position);
        adapter.setItems(items, adapter.isEof());
        listView.removeViewInLayout(UIHelper.getViewByPositionInListView(position, listView));
        adapter.notifyDataSetChanged();
    }

    public void replaceRowInPositionWithItem(int position, GenericEntity item) {
        // The item is removed by equals. If it is not already in the list, nothing is removed and
        // the list grows by one.
        items.remove(item);
        items.add(position,item);
        adapter.setItems(items, adapter.isEof());
        adapter.updateRowViewFromEntity(item, UIHelper.getViewByPositionInListView(position,listView), position);
    }

    public void insertNewEntities(List<GenericEntity> entities) {
        // Each entity is put at index 0 when its delayed insert runs, so the last entity in the
        // list ends up first.
        for (GenericEntity entity : entities) {
            addRowToTopWithItem(entity);
        }
    }

    public void addRowToTopWithItem(final GenericEntity item) {
        // The current first row slides down first. The data insert is delayed by the animation's
        // 500 ms so the new row appears after the slide.
        Animation slideDown = AnimationUtils.loadAnimation(this.getContext(), R.anim.top_to_down);
        slideDown.setDuration(500);
        if (listView.getChildCount() > 0) {
            View firstView = listView.getChildAt(0);
            firstView.startAnimation(slideDown);
        } else {
            // With no row views, the list is made visible and the empty message is hidden so the
            // new row can show.
            listView.setVisibility(VISIBLE);
            TextView emptyMessage = (TextView)currentView.findViewById(R.id.no_items_msg);
            if (emptyMessage != null)
                emptyMessage.setVisibility(GONE);
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(0);
                if (items == null) {
                    items = new ArrayList<GenericEntity>();
                }
                items.add(0, item);
                // The insert is shown only if an adapter already exists; before the first reload
                // the item is only stored. The adapter is read again from the ListView in case it
                // has been wrapped.
                if (adapter != null) {
                    adapter = getBaseAdapter();
                    adapter.setItems(items, adapter.isEof());
                    adapter.notifyDataSetChanged();
                    listView.setEnabled(true);
                }

            }
        }, slideDown.getDuration());
    }

    public void setViewBackgroundColor(int color) {
        currentView.setBackgroundColor(color);
    }

    /**
     * Gives the on-screen row a highlight background and removes it 500 ms later. Nothing happens
     * if no row view is found.
     */
    public void flashCellHighlightedAtPosition(int position) {
        final View view = UIHelper.getViewByPositionInListView(position, listView);
        if (view != null) {
            Drawable changedBackground = getResources().getDrawable(R.drawable.row_changed_color);
            view.setBackground(changedBackground);
            // The Handler belongs to the calling thread, so the background reset is posted back to
            // that thread rather than run on the Timer thread. The task cancels its Timer so the
            // Timer thread ends after the one run.
            final Handler handler = new Handler();
            final Timer timer = new Timer();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    new Thread(){
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                public void run() {
                                    view.setBackground(null);
                                }
                            });
                        }
                    }.start();
                }
            };
            timer.schedule(doAsynchronousTask, 500);
        }
    }

    /**
     * Appends when from and limit are both set, limit is less than from, and no refresh is
     * pending; otherwise it replaces. Example: limit 20 with from 40 appends, while from 0 or from
     * 20 replaces.
     */
    public void reloadWithFetchedItems(List<GenericEntity> items, Paging paging, ModuleViewDefinition definition, Activity activity, boolean resetAdapter) {
        boolean isAppending = false;
        boolean isReplacing = false;
        this.paging = paging;
        // A null paging means an unpaged result, so eof blocks any further page request.
        if (paging == null) {
            this.eof = true;
        } else {
            this.eof = !paging.hasMore;
        }

        // add items to items list
        if (this.paging != null) {
            if ((paging.from != null && paging.limit != null) &&
                    (this.paging.limit < this.paging.from
                    && !forceRefresh)) {
                if (this.items != null) {
                    this.items.addAll(items);
                    isAppending = true;
                } else {
                    this.items = items;
                    isReplacing = true;
                }
            } else {
                isReplacing = true;
                this.items = items;
            }
        } else {
            isReplacing = true;
            this.items = items;
        }
        if (this.items.size() == 0) {
            // An empty list is disabled so nothing in it can be tapped.
            listView.setEnabled(false);
        } else {
            listView.setEnabled(true);
        }
        // A new adapter is set up only on a replacing load that is neither a reset nor a refresh.
        if (!isAppending && !resetAdapter && !forceRefresh) {

            // The factory is used only for the first adapter. Later replacing loads take the
            // listener's adapter, or keep the current one when the listener has none.
            if (this.adapter == null && definition != null) {
                //initialize a new adapter
                this.adapter = ListAdaptersFactory.getAdapterForDefinition(definition);
            } else {
                //get the adapter from the listener
                BaseListAdapter listenerAdapter = listener.fetchingListGetAdapter(this);
                this.adapter = listenerAdapter != null ? listenerAdapter : this.adapter;
            }
            if (this.adapter != null) {
                this.adapter.listener = this;
                // init receives the current list width along with the items and eof state.
                this.adapter.init(activity, this.items, this.eof, definition, listView.getWidth());
                listView.setAdapter(this.adapter);
                this.adapter.isDark = isDark;
            }
        } else {
            // The refresh flag is consumed here, so the next scroll-driven page is handled
            // normally.
            if (forceRefresh)
                forceRefresh = false;
            // Appends, resets and refreshes update whichever adapter the ListView already has. If
            // it has none yet, this returns null and the items are stored but not shown.
            this.adapter = getBaseAdapter();
            if (this.adapter != null) {
                this.adapter.listener = this;
                this.adapter.setItems(this.items, this.eof);
                if (definition != null) {
                    this.adapter.setDefinition(definition);
                }
                this.adapter.notifyDataSetChanged();
                this.adapter.isDark = isDark;
            }
        }
        // Added after setAdapter on the first load; later calls return at once because a header
        // already exists.
        addHeaderViewFromListener();
        // Lets the next scroll that comes to rest request another page.
        isRefreshing = false;
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (!noSwipeToRefresh)
            mSwipeRefreshLayout.setEnabled(true);
        // A replacing load jumps back to the first item below the header.
        if (isReplacing) {
            listView.setSelectionAfterHeaderView();
        }
    }

    public void refresh() {
        // Without paging there is nothing to request again, so the spinner is only stopped.
        if (paging == null) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        forceRefresh = true;
        // Starts again from the first record. forceRefresh makes the resulting reload replace
        // items and keep the current adapter.
        paging.from = 0;
        dataListener.fetchWithPaging(paging, forceRefresh);
    }

    public void notifyAdapterDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public GenericEntity getItemForRow(int row) {
        // Returns null for a row past the end of items.
        if (row < items.size()) {
            return items.get(row);
        }
        return null;
    }

    public GenericEntity getSelectedItem() {
        // Uses selectedPosition as it was left, which is 0 if nothing has been clicked.
        return items.get(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public List<GenericEntity> getItems() {
        return items;
    }
}
