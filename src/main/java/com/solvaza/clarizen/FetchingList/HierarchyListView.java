/*
 * Shows a drill-down hierarchy as a stack of FetchingListViews, one per level, where the last one
 * is the active level and all calls are forwarded to it. The parents list runs beside it with one
 * entity per level above the root. The root list, tagged "1", gets its pages from the data source.
 * Deeper levels fetch children of the active parent through ObjectRelationRequests, and a reply is
 * dropped when its list is no longer on top. Tapping a hierarchy accessory pushes a level with a
 * slide-in animation. The back header or device back pops it again.
 */
package com.solvaza.clarizen.FetchingList;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.adapters.list.BaseListAdapter;
import com.solvaza.clarizen.data.query.GetItemsResponseData;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.entityRightSideView.EntityAccessoryView;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.query.GetItemsRequest;
import com.solvaza.clarizen.network.query.ObjectRelationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HierarchyListView extends RelativeLayout implements FetchingListView.FetchingListListener, FetchingListView.FetchingListDataListener, GetItemsRequest.Listener, HierarchyHeaderView.HierarchyHeaderViewListener {

    /**
     * Context and attrs are kept so each new level can be built the same way as the root list.
     */
    private Context context;
    private AttributeSet attrs;
    /**
     * Index 0 is the root list, added in the constructor. A drill-down pushes a level and a back
     * tap pops one.
     */
    private List<FetchingListView> fetchingListViews;
    private boolean hasSearch;
    private Activity activity;
    private ModuleViewDefinition definition;
    /**
     * Always one entry shorter than fetchingListViews. The last entry is the parent whose children
     * the active level shows.
     */
    private List<GenericEntity> parents;
    /**
     * When true, levels created by a drill-down get swipe-to-refresh turned off.
     */
    private boolean noRefresh;
    /**
     * Links each outstanding relation request to the level it was sent for, so a reply can be
     * checked against the current top level.
     */
    private Map<Object, FetchingListView> pendingChildRequests = new HashMap<Object, FetchingListView>();

    // Variables
    public HierarchyListViewListener listener;
    public HierarchyListViewDataSourceListener dataSource;
    /**
     * Sent as the field list of every child relation request.
     */
    public List<Map<String,String>> hierarchyCounterFields;
    public String relationName;
    public boolean allowMultiSelect;
    /**
     * When empty, the tapped entity becomes the parent and requests are made with relatedAsRoot.
     * Otherwise the parent is the entity stored in this field of the tapped row.
     */
    public String targetFieldName;

    public HierarchyListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        fetchingListViews = new ArrayList<FetchingListView>();
        parents = new ArrayList<GenericEntity>();

        // Initialize main list view
        FetchingListView list = new FetchingListView(context, attrs);
        list.listener = this;
        list.dataListener = this;
        // The tag "1" marks the root level. fetchWithPagingForListView and
        // fetchingListGetHeaderView test for it.
        list.setTag("1");
        fetchingListViews.add(list);
        addView(list);
    }

    /**
     * Only the top level is reloaded. Definition and activity are kept because
     * getItemsRequestSuccess reuses them when it reloads child pages itself.
     */
    public void reloadWithFetchingItems (List<GenericEntity> items, Paging paging, ModuleViewDefinition definition, Activity activity, boolean animated)
    {
        this.definition = definition;
        this.activity = activity;
        activeFetchingList().reloadWithFetchedItems(items, paging, definition, activity, animated);
    }

    public GenericEntity getItemForRow (int row)
    {
        return activeFetchingList().getItemForRow(row);
    }

    /**
     * Passing false covers this view with a waiting progress view. Passing true removes it.
     */
    public void enableInteractions(boolean enable)
    {
        if (enable) {
            UIHelper.removeWaitingProgressView();
        } else {
            UIHelper.showWaitingProgressView(context, this);
        }
    }

    public int getSelectedPosition()
    {
        return activeFetchingList().getSelectedPosition();
    }

    public void refresh()
    {
        activeFetchingList().refresh();
    }

    public void replaceRowInPositionWithItem(int position, GenericEntity item) {
        activeFetchingList().replaceRowInPositionWithItem(position, item);
    }

    public void toggleRowLongPressSelectedMode(GenericEntity item, int row, boolean longPressSelected) {
        activeFetchingList().toggleRowLongPressSelectedMode(item, row, longPressSelected);
    }

    public boolean isEditing()
    {
        return activeFetchingList().isEditing;
    }

    public void flashCellHighlightedAtPosition(int position) {
        activeFetchingList().flashCellHighlightedAtPosition(position);
    }

    public void removeLongPressSelection() {
        activeFetchingList().removeLongPressSelection();
    }

    public Integer getLongPressSelectedPosition() {
        return activeFetchingList().getLongPressSelectedPosition();
    }

    public void toggleRowSelectedMode(int position, boolean selected)
    {
        activeFetchingList().toggleRowSelectedMode(position, selected);
    }

    /**
     * Returns true when a level was popped, so the caller should consume the back press. At the
     * root it returns false.
     */
    public boolean onDeviceBackClicked()
    {
        if (parents.size() > 0) {
            hierarchyHeaderViewDidTapBack(null);
            return true;
        }
        return false;
    }

    // private methods
    private FetchingListView activeFetchingList ()
    {
        // The stack always holds at least the root list, so the last element exists.
        return fetchingListViews.get(fetchingListViews.size() - 1);
    }

    private GenericEntity activeParent()
    {
        if (parents.size() > 0) {
            return parents.get(parents.size() - 1);
        }
        return null;
    }

    private String activeSearchFilter()
    {
        return "";
    }

    /**
     * Gives the header title for a new level: the active parent's value under its display key, or
     * an empty string when there is no parent or that value is null.
     */
    private String getParentDisplay()
    {
        String display = "";
        GenericEntity parent = activeParent();
        if (parent != null) {
            String displayKey = GenericEntityHelper.displayKeyForEntity(parent);
            Object disp = parent.getValue(displayKey);
            if (disp != null)
            {
                display = disp.toString();

            }
        }
        return display;
    }

    /**
     * Root pages are delegated to the data source. Any other level is filled from the relation of
     * the active parent. This matches listView because callers pass either the active list or a
     * list that was just pushed together with its parent.
     */
    private void fetchWithPagingForListView (Paging paging, FetchingListView listView, boolean animated)
    {
        Object tag = listView.getTag();
        if (tag != null && tag.toString().equals("1"))
        {
            dataSource.hierarchyListViewFetchWithPaging(this, paging, animated);
        } else {
            // Build the relation request for the active parent and fetch
            ObjectRelationRequest request = new ObjectRelationRequest(this);
            request.objectId = activeParent().id();
            request.relation = relationName;
            request.paging = paging;
            request.searchFilter = activeSearchFilter();
            // Example: with targetFieldName null or empty, relatedAsRoot is true. With any
            // non-empty name, it is false.
            request.relatedAsRoot = (targetFieldName == null || targetFieldName.length() == 0);
            request.fields = hierarchyCounterFields;

            // Recorded before sending, so the success and error callbacks can find and remove the
            // entry.
            pendingChildRequests.put(request, listView);
            APP.dataAccess().retrieve(request);
        }
    }

    //----------------------------------------------------------
    private void setAllowMultiSelection(boolean allow)
    {
    }

    private void setDataSource(HierarchyListViewDataSourceListener dataSource)
    {
        this.dataSource = dataSource;
        activeFetchingList().dataListener = this;
    }

    //----------------------------------------------------------
    // FetchingListDataListener
    public void fetchWithPaging(Paging paging, boolean animated)
    {
        fetchWithPagingForListView(paging, activeFetchingList(), animated);
    }


    //----------------------------------------------------------
    // FetchingListListener
    public void fetchingListDidSelectEntityCellDetailView(FetchingListView view, EntityCellDetailView detailViewCell, int row) {
        if (detailViewCell instanceof EntityAccessoryView) {
            EntityAccessoryView accessoryView = (EntityAccessoryView) detailViewCell;
            if (accessoryView.type.equals(EntityAccessoryView.AccessoryViewType.AccessoryViewTypeHierarchy))
            {
                // The row is resolved against the top level, which is the list that holds the
                // tapped accessory.
                GenericEntity clicked = getItemForRow(row);

                GenericEntity parent = null;
                if (targetFieldName == null || targetFieldName.isEmpty()) {
                    parent = clicked;
                } else {
                    parent = clicked.valueAs(GenericEntity.class, targetFieldName);
                }

                // The parent must be pushed before the header and the first fetch are built,
                // because both read activeParent().
                parents.add(parent);
                dataSource.hierarchyListViewParentData(this);

                FetchingListView nextList = new FetchingListView(context, attrs);
                nextList.listener = this;
                nextList.dataListener = this;
                nextList.adapter = dataSource.hierarchyListViewGetChildrenAdapter(this);
                if (noRefresh)
                    nextList.disableSwipeToRefreshGesture();

                // When the new level finishes sliding in, the old level is hidden with GONE. It
                // stays in the stack and the view tree so going back can show it again.
                Animation enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_right);
                final FetchingListView fetchingList = view;
                enterAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        fetchingList.setVisibility(GONE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                nextList.setAnimation(enterAnimation);

                // Pushed before the fetch so activeFetchingList() returns nextList and
                // getItemsRequestSuccess accepts the reply for it.
                fetchingListViews.add(nextList);
                addView(nextList);
                Animation exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.exit_left);
                view.setAnimation(exitAnimation);
                exitAnimation.start();

                // The new level starts with a fresh Paging(0, RELATION_PAGE_SIZE) and is not
                // animated.
                fetchWithPagingForListView(new Paging(0, Constants.RELATION_PAGE_SIZE), nextList, false);
                // activeParent() is now the entity pushed above.
                listener.hierarchyListViewDidChangeParent(this, activeParent());
            }

        }
    }

    @Override
    public void fetchingListOnItemClick(GenericEntity entity, int row, View view) {
        listener.hierarchyListViewOnItemClick(entity, row);
    }

    @Override
    public boolean fetchingListOnLongItemClick(GenericEntity entity, int row, View view) {
        return listener.hierarchyListOnLongItemClick(entity, row, view);
    }

    @Override
    public void fetchingListOnLongClickRemoved() {
        listener.hierarchyListOnLongClickRemoved();
    }

    @Override
    public Object fetchingListGetAdditionalDataForDetailView(EntityCellDetailView view) {
        return null;
    }

    @Override
    public void onStartScrolling() {
        listener.hierarchyListViewOnStartScrolling();
    }

    @Override
    public boolean isItemSelected(GenericEntity item) {
        return listener.hierarchyListViewIsItemSelected(item);
    }

    /**
     * The root level has no header. Every deeper level gets a back header titled with the current
     * parent's display value, and this view listens for its taps.
     */
    @Override
    public View fetchingListGetHeaderView(FetchingListView view) {
        Object tag = view.getTag();

        if (tag != null && tag.toString().equals("1")) {
            return null;
        } else {
            HierarchyHeaderView hierarchyHeaderView = new HierarchyHeaderView(context, null).initWithText(getParentDisplay());
            hierarchyHeaderView.listener = this;
            return hierarchyHeaderView;
        }
    }

    /**
     * Every level, the root included, asks the data source for the same children adapter.
     */
    @Override
    public BaseListAdapter fetchingListGetAdapter(FetchingListView view) {
        return dataSource.hierarchyListViewGetChildrenAdapter(this);
    }

    public void deselectSelectedCell(){

    }

    public void removeSelectedCell(){

    }

    public void selectCellAtPosition(int position){

    }

    // ----------------------------------------
    //
    // HierarchyHeaderViewListener
    @Override
    public void hierarchyHeaderViewDidTapBack(HierarchyHeaderView header) {
        parents.remove(parents.size() - 1);

        // Captured before the pop, because afterwards activeFetchingList() returns the previous
        // level.
        final FetchingListView childrenView = activeFetchingList();

        fetchingListViews.remove(fetchingListViews.size() - 1);
        FetchingListView backView = activeFetchingList();

        Animation exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.exit_right);
        Animation enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_left);

        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                UIHelper.removeViewFromParent(childrenView);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The drill-down set this level to GONE, so it must be made visible before it animates
        // back in.
        backView.setVisibility(VISIBLE);

        backView.setAnimation(enterAnimation);
        childrenView.setAnimation(exitAnimation);
        exitAnimation.start();
        enterAnimation.start();
        listener.hierarchyListViewDidChangeParent(this, activeParent());
    }

    //----------------------------------------------------------
    // GetItemsRequest.Listener
    @Override
    public void getItemsRequestError(GetItemsRequest request, ResponseError response) {
        // On failure the mapping is dropped and the list is left unchanged.
        pendingChildRequests.remove(request);
    }

    @Override
    public void getItemsRequestSuccess(GetItemsRequest request, Object responseData, boolean animated) {
        // A reply for a level that was popped or covered since its request is dropped. A request
        // not in the map, such as a root request the data source started with this as listener,
        // gives null and goes on to the top level.
        FetchingListView target = pendingChildRequests.remove(request);
        if (target != null && target != activeFetchingList())
            return;
        final GetItemsResponseData getItemsResponseData = (GetItemsResponseData) responseData;
        List<GenericEntity> entities = getItemsResponseData.convertEntities();
        // The data source is asked first. Only when it returns false are the entities loaded into
        // the top level with the stored definition and activity.
        if (!dataSource.hierarchyListViewGetItemsRequestSuccess(this, request, entities, getItemsResponseData.paging))
            reloadWithFetchingItems(entities, getItemsResponseData.paging, definition, activity, animated);
    }

    /**
     * Callbacks for the host screen. Item clicks, long presses, scrolling and selection checks are
     * passed through from whichever level is on top.
     */
    public interface HierarchyListViewListener{
        void hierarchyListViewDidChangeParent(HierarchyListView listView, GenericEntity parent);
        boolean hierarchyListViewIsItemSelected (GenericEntity item);
        void hierarchyListViewOnItemClick (GenericEntity item, int index);
        void hierarchyListViewOnStartScrolling();
        boolean hierarchyListOnLongItemClick(GenericEntity entity, int row, View view);
        void hierarchyListOnLongClickRemoved();
    };

    /**
     * Supplies root pages and children adapters, and may take over a page of results before it is
     * loaded.
     */
    public interface HierarchyListViewDataSourceListener{
        void hierarchyListViewFetchWithPaging(HierarchyListView listView, Paging paging, boolean animated);
        BaseListAdapter hierarchyListViewGetChildrenAdapter(HierarchyListView listView);
        void hierarchyListViewShowParentWithData(HierarchyListView listView, GenericEntity entity);
        GenericEntity hierarchyListViewParentData(HierarchyListView listView);
        boolean hierarchyListViewGetItemsRequestSuccess(HierarchyListView hierarchyListView, GetItemsRequest request, List<GenericEntity> entities, Paging paging);
    };

}
