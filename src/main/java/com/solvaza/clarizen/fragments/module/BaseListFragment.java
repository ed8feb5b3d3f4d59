/*
 * Shows a paged list of entities of one type and view, loading each page with a bulk request that
 * pairs an item query with the mobile view definition for the same view id. onCreateView wires the
 * FetchingListView callbacks to this fragment and asks for the first page, while paging, search
 * and refresh later send new bulk requests. Only the response to the most recent bulk request is
 * applied, through lastBulkRequest. Action-handler results come back here: a success flashes the
 * row and fetches its fields again through a DataObjectsRequest, and a delete removes the row or
 * reloads the list in editing mode. Most list events are passed on to the ListListener, which is
 * called without null checks.
 */
package com.solvaza.clarizen.fragments.module;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.FetchingList.FetchingListView;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.activities.BaseActivity;
import com.solvaza.clarizen.adapters.list.BaseListAdapter;
import com.solvaza.clarizen.callbacks.SnackbarCallback;
import com.solvaza.clarizen.data.bulk.BulkResponseItem;
import com.solvaza.clarizen.data.query.GetItemsResponseData;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.data.view.MobileDefinitionResponseData;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.data.view.definitions.roots.SubsystemViewDefinition;
import com.solvaza.clarizen.dataObjects.OverlayActionsData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.helpers.ViewDefinitionsHelper;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.network.dataObjects.DataObjectsRequest;
import com.solvaza.clarizen.network.query.GetItemsRequest;
import com.solvaza.clarizen.network.view.MobileDefinitionRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the listener for bulk responses, for the fetching list's UI and paging callbacks and
 * for single-entity retrieves, so every network result for this list comes back to this object.
 */
public class BaseListFragment extends Fragment implements BulkExecuteRequest.Listener,
        FetchingListView.FetchingListListener, FetchingListView.FetchingListDataListener,
        DataObjectsRequest.Listener {

    //Business Part
    //-------------
    private String typeName;
    /**
     * The same view id goes to both the item query and the mobile definition request, so the rows
     * and their cell layout describe one view.
     */
    private String viewId;
    private List<ActionDefinition> rowActions;
    private BaseActionHandler actionHandler;
    /**
     * Sent as the search filter on every bulk request, including later pages, so paging keeps the
     * current search.
     */
    public String searchText;
    /**
     * Called without null checks from the click, reload, overlay and header-field paths, so it
     * must be assigned before the list loads or is touched.
     */
    public ListListener listener;

    //Internal parts
    //--------------
    private Context context;
    private ViewGroup container;
    private FetchingListView fetchingListView;
    /**
     * Compared by identity in both bulk callbacks, so a response to any earlier request is
     * dropped. For example, if two searches are typed quickly, only the second one's rows are
     * shown.
     */
    private BulkExecuteRequest lastBulkRequest;

    //Flags
    private boolean ignoreCache;
    /**
     * Holds a call to disableFetchingListSwipeToRefresh made before the view exists, so
     * onCreateView can apply it once the list is created.
     */
    private boolean noSwipeToRefreshInFetchingList;
    private boolean noSwipeCellInFetchingList;
    /**
     * When true, onCreateView shows the progress view at once, and a response to the latest bulk
     * request hides it again.
     */
    public boolean loadingIconOnStart;

    /**
     * Callbacks the hosting screen supplies; besides events it provides filter state and the
     * headers view definition used to choose which fields to fetch when a row is refreshed.
     */
    public interface ListListener {
        //Regular events
        void baseListFragmentOnFetchingListReloaded();
        void baseListFragmentOnLongPresses(GenericEntity entity, int position);
        void baseListFragmentOnLongPressesRemoved();
        void onItemClick(GenericEntity entity, int position);
        void onStartScrolling();
        void fragmentFinishedWithView(Fragment fragmentDidCreate, View view);
        //Action-Handler
        void actionHandlerDidFinishedExecuteDelete();
        void actionHandlerReadyForExecute(BaseActionHandler handler);
        boolean filtersViewHasActiveFilters();
        ModuleViewDefinition getHeadersViewDefinition();
    }

    //----------------------------------------------------------------------------------------------------------------------------------
    //Main Methods
    //------------
    public void init(String typeName, String viewId) {
        // init must run before onCreateView, because the first bulk request sent there reads
        // typeName and viewId.
        this.typeName = typeName;
        this.viewId = viewId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the progress view, which toggleWaitingIcon and the action-handler waiting
        // callbacks show later inside the stored container.
        context = inflater.getContext();
        View mainView = inflater.inflate(R.layout.fragment_listview, container, false);

        //Waiting icon
        this.container = container;
        // The container is stored before the progress view is shown, since showing it uses both
        // context and container.
        if (loadingIconOnStart)
            toggleWaitingIcon(true);

        //Fetching-List
        this.fetchingListView = (FetchingListView)mainView.findViewById(R.id.fetching_list_view);
        // Both callbacks point back to this fragment; the list asks for further pages through
        // fetchWithPaging and reports clicks through the listener methods.
        fetchingListView.dataListener = this;
        fetchingListView.listener = this;

        // Covers the case where swipe-to-refresh was turned off before the view was created.
        if (noSwipeToRefreshInFetchingList)
            fetchingListView.disableSwipeToRefreshGesture();

        //Retrieve Data from server
        sendBulkRequest(null);

        // The bulk request was already sent above, so the response may arrive after this view is
        // returned.
        return mainView;
    }

    //Handlers Callbacks (Regular)
    //----------------------------
    private void setListEditing(boolean isEditing) {
    }

    //----------------------------------------------------------------------------------------------------------------------------------
    //Inner Parts
    //-----------
    public void disableFetchingListSwipeToRefresh() {
        // Before onCreateView there is no list to change, so only the flag is set and onCreateView
        // applies it.
        if (fetchingListView != null)
            fetchingListView.disableSwipeToRefreshGesture();
        else
            this.noSwipeToRefreshInFetchingList = true;
    }

    /**
     * The bulk request always holds exactly two requests in a fixed order: the item query at index
     * 0 and the view definition at index 1. bulkExecuteRequestSuccess reads the responses by those
     * positions.
     */
    private void sendBulkRequest(Paging lastPaging) {
        Paging paging;

        // A null paging means a fresh load from the first page, Paging(0, DEFAULT_PAGING_SIZE).
        // Otherwise the paging the list asked for is sent as given.
        if (lastPaging == null) {
            paging = new Paging(0, Constants.DEFAULT_PAGING_SIZE);
        } else {
            paging = lastPaging;
        }

        // The item query carries the paging, type, view and current search text, so a page request
        // reuses the filter that was active when it was sent.
        GetItemsRequest getItemsRequest = new GetItemsRequest(null);
        getItemsRequest.paging = paging;
        getItemsRequest.typeName = typeName;
        getItemsRequest.viewId = viewId;
        getItemsRequest.queryName = "Subsystem";
        getItemsRequest.searchFilter = searchText;

        MobileDefinitionRequest mobileDefinitionRequest = new MobileDefinitionRequest(null, viewId, null);

        // The order of the adds must match REQUEST and REQUEST_DEFINITION_MOBILE_VIEW_INDEX in
        // bulkExecuteRequestSuccess. Swapping them would cast the wrong response bodies.
        BulkExecuteRequest bulkExecuteRequest = new BulkExecuteRequest(this, new ArrayList<BaseRequest>(2) {{
            add(getItemsRequest);
            add(mobileDefinitionRequest);
        }}, false);

        // Replaces any earlier request, so responses that arrive late for older requests are
        // ignored from here on.
        lastBulkRequest = bulkExecuteRequest;
        APP.dataAccess().retrieve(bulkExecuteRequest);
    }

    /**
     * A new search always starts again from the first page, because null paging is passed.
     */
    public void refreshWithSearchText(String searchText) {
        this.searchText = searchText;
        sendBulkRequest(null);
    }

    /**
     * Refreshes the currently selected row using only the header fields, since no action handler
     * is passed. Position and id come from the list's current selection.
     */
    public void onFinishUpdateEntity() {
        List<String> listOfFields = getFieldsForCellRefreshOnFinishActionHandler(null);
        GenericEntity entity = fetchingListView.getSelectedItem();
        refreshRowInPosition(fetchingListView.getSelectedPosition(), entity.id(), listOfFields);
    }

    //Abstraction Interface Methods
    //----------------------------------------------------------------------------------------------------------------------------------
    public void toggleWaitingIcon(boolean toggle) {
        if (toggle) {
            UIHelper.showWaitingProgressView(context, container);
        } else {
            UIHelper.removeWaitingProgressView();
        }
    }

    /**
     * Only one row refresh is tracked. A newer call replaces refreshCellRequest, and a late
     * success for the older request is then ignored. The row position travels as externalData so
     * the response knows which row to update.
     */
    public void refreshRowInPosition(int position, String entityId, List<String> fields) {
        refreshCellRequest = new DataObjectsRequest(BaseListFragment.this);
        refreshCellRequest.entityId = entityId;
        refreshCellRequest.fields = fields;
        refreshCellRequest.operation = DataObjectsRequest.Operation.Retrieve;
        refreshCellRequest.externalData = position;

        APP.dataAccess().retrieve(refreshCellRequest);
    }

    //BEGIN - Refresh Cell/Row
    //Reload Cell with new data (Fields & Headers)
    //--------------------------------------------
    private void onAfterActionHandlerDidFinishedExecuteAction(BaseActionHandler handler, boolean success, String detailsString) {
        if (!fetchingListView.isEditing) {//Only outside edit mode the single row is refreshed
            // The row index comes back from the handler's externalData as text and is parsed. For
            // example, externalData 3 becomes "3" and then index 3.
            int index = Integer.parseInt(handler.externalData.toString());
            //Flash cell
            fetchingListView.flashCellHighlightedAtPosition(index);

            if (success) {//Only with success refresh the cell
                // The handler's fields decide whether a refresh happens: if it asks for none, the
                // row is only flashed. Otherwise the header fields are added to them.
                List<String> fields = handler.fieldsToRetrieve();
                if (!fields.isEmpty()) {
                    fields.addAll(getFieldsForCellRefreshOnFinishActionHandler(handler));
                    // Stays empty when the handler yields no entity, and the retrieve is still
                    // sent with that empty id.
                    String recordId = "";
                    List<GenericEntity> entities = actionHandlerGetEntities(handler);
                    if (!entities.isEmpty())
                        recordId = entities.get(0).id();

                    refreshRowInPosition(index, recordId, fields);
                }
            }
        } else {
            if (success) {
                setListEditing(false);
            }
        }
    }

    private void onAfterActionHandlerDidFinishedExecuteDelete(BaseActionHandler handler, String messageString) {
        // In editing mode the whole list is reloaded; otherwise only the row at the handler's
        // externalData position is removed.
        if (fetchingListView.isEditing) {
            ignoreCache = true;
            fetchingListView.refresh();
        } else {
            //Single deletion
            onRowDelete(handler.externalData);
        }
    }

    private void onRowDelete(Object externalData) {
        fetchingListView.removeRowInPosition(Integer.parseInt(externalData.toString()));
    }

    private List<String> getFieldsForCellRefreshOnFinishActionHandler(BaseActionHandler handler) {
        // The fields come only from the listener's headers view definition with a null super type;
        // the handler argument does not change the result.
        return ViewDefinitionsHelper.headersViewFieldsForSuperType(listener.getHeadersViewDefinition(), null);
    }

    /**
     * Merges the fetched fields into the cached row item, so fields missing from the response keep
     * their old values. For example, if only name and status come back, every other field stays as
     * cached. If no item exists at that position, nothing changes.
     */
    private void replaceRowInPositionWithEntity(int position, GenericEntity entity) {
        GenericEntity cachedItem = fetchingListView.getItemForRow(position);
        if (cachedItem != null) {
            //Just update the local cached item - the fetching-list is still holding it reference
            for (String fieldName: entity.getFieldValues().keySet()) {
                cachedItem.setValue(fieldName, entity.getValue(fieldName));
            }
            //Update it as the row representation
            fetchingListView.replaceRowInPositionWithItem(position, cachedItem);
        }
    }

    //Bulk Request Handle
    //-------------------
    @Override
    public void bulkExecuteRequestSuccess(BulkExecuteRequest request, List<BulkResponseItem> responseItems, boolean cache) {
        // These positions match the order in which sendBulkRequest adds the two requests.
        final int REQUEST = 0;
        final int REQUEST_DEFINITION_MOBILE_VIEW_INDEX = 1;
        // A stale response returns before toggleWaitingIcon, so the progress view stays up for the
        // newer request.
        if (request != lastBulkRequest)
            return;

        BulkResponseItem responseGetItems = responseItems.get(REQUEST);
        BulkResponseItem responseDefinitionMobileView = responseItems.get(REQUEST_DEFINITION_MOBILE_VIEW_INDEX);
        // Both parts must succeed for the list to reload. If either fails, the list keeps its
        // rows, but the waiting icon is still removed below.
        if (responseGetItems.success && responseDefinitionMobileView.success) {
            //Get current Definition request
            MobileDefinitionRequest mobileDefinitionRequest = (MobileDefinitionRequest) request.requests.get(REQUEST_DEFINITION_MOBILE_VIEW_INDEX).requestWrapper.getRequest();

            //Store definition result
            APP.dataAccess().storeResult(responseDefinitionMobileView.body, mobileDefinitionRequest);

            //Convert to SubsystemViewDefinition
            final MobileDefinitionResponseData mobileDefinitionResponseData = (MobileDefinitionResponseData) responseDefinitionMobileView.body;
            // The view definition is converted through the request that asked for it, and the cast
            // to SubsystemViewDefinition assumes this query's definition type.
            SubsystemViewDefinition subsystemDefinition = (SubsystemViewDefinition) mobileDefinitionRequest.convertDefinition(mobileDefinitionResponseData);

            //Reload list with data
            List<GenericEntity> items = ((GetItemsResponseData)responseGetItems.body).convertEntities();
            // The paging from the response is handed to the list, which later passes it back
            // through fetchWithPaging to ask for the next page.
            fetchingListView.reloadWithFetchedItems(items, ((GetItemsResponseData) responseGetItems.body).paging, subsystemDefinition.mobileView, getActivity(), cache);

            listener.baseListFragmentOnFetchingListReloaded();
        }

        //Remove waiting on finish
        toggleWaitingIcon(false);
    }

    @Override
    public void bulkExecuteRequestError(BulkExecuteRequest request, ResponseError error) {
        // Errors for older requests are ignored, so the progress view for the current request
        // stays visible.
        if (request == lastBulkRequest)
            toggleWaitingIcon(false);
    }

    //Public Interface Methods
    //------------------------
    public void addRowToTopWithEntity(GenericEntity entity) {
        // This and the other public list methods dereference fetchingListView, so they need
        // onCreateView to have run.
        fetchingListView.addRowToTopWithItem(entity);
    }

    public void refreshFetchingList() {
        fetchingListView.refresh();
    }

    public void setRowAsLongPressSelected(GenericEntity entity, int position) {
        fetchingListView.toggleRowLongPressSelectedMode(entity, position, true);
    }

    public void removeLongPressSelection() {
        fetchingListView.removeLongPressSelection();
    }

    //----------------------------------------------------------------------------------------------------------------------------------
    //FetchingListView Callback (FetchingListListener)
    //------------------------------------------------
    @Override
    public void fetchWithPaging(Paging paging, boolean cache) {
        //Retrieve Data from server
        sendBulkRequest(paging);
    }

    @Override
    public void fetchingListOnItemClick(GenericEntity entity, int position, View view) {
        listener.onItemClick(entity, position);
    }

    @Override
    public boolean fetchingListOnLongItemClick(GenericEntity entity, int position, View view) {
        listener.baseListFragmentOnLongPresses(entity, position);
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }

    @Override
    public void fetchingListOnLongClickRemoved() {
        listener.baseListFragmentOnLongPressesRemoved();
    }

    @Override
    public void onStartScrolling() {
        listener.onStartScrolling();
    }

    @Override
    public boolean isItemSelected(GenericEntity item) {
        // Always reports no item as selected.
        return false;
    }

    @Override
    public void fetchingListDidSelectEntityCellDetailView(FetchingListView view, EntityCellDetailView detailView, int position) {
    }

    @Override
    public BaseListAdapter fetchingListGetAdapter(FetchingListView view) {
        return null;
    }

    @Override
    public Object fetchingListGetAdditionalDataForDetailView(EntityCellDetailView view) {
        return null;
    }

    @Override
    public View fetchingListGetHeaderView(FetchingListView view) {
        return null;
    }

    /**
     * Returns null here; subclasses may override this protected method.
     */
    protected Object getDataForAvailability() {
        return null;
    }

    //----------------------------------------------------------------------------------------------------------------------------------
    //BaseActionHandler -> BaseListFragment Delegate
    // - Keep with the same naming to separate from the other callbacks)
    //----------------------------------------------------------------------------------------------------------------------------------
    public List<GenericEntity> actionHandlerGetEntities(BaseActionHandler actionHandler) {
        List<GenericEntity> list = new ArrayList<>();
        // In edit mode no entities are collected, so callers get an empty list.
        if (fetchingListView.isInEditMode()) {
            //Edit Mode
        }
        else {
            //Single Selection - id should be the index
            if (actionHandler.externalData != null) {
                // Here externalData is cast straight to Integer, while other paths parse its text
                // form; both treat it as a row position.
                int rowPosition = (Integer) actionHandler.externalData;
                list.add(fetchingListView.getItemForRow(rowPosition));
            }
        }

        return list;
    }

    public OverlayActionsData getDataForOverlay() {
        OverlayActionsData data = new OverlayActionsData();
        data.typeName = this.typeName;
        // Filter state is read from the listener each time the overlay data is built.
        data.hasActiveFilters = listener.filtersViewHasActiveFilters();

        return data;
    }

    //ActionHandler Delegate
    //----------------------------------------------------------------------------------------------------------------------------------
    public void actionHandlerReadyForExecute(BaseActionHandler actionHandler) {
        listener.actionHandlerReadyForExecute(actionHandler);
    }

    public void actionHandlerDidCreateActionSheetView(BaseActionHandler actionHandler, View view) {
        //Pass the created view to the listener
        listener.fragmentFinishedWithView(this, view);
    }

    public void actionHandlerDidFragment(BaseActionHandler actionHandler, Fragment fragment) {
    }

    /**
     * Activities above this one are closed in both cases. Only on success are the message shown
     * and the row flashed or refreshed.
     */
    public void actionHandlerDidFinishedExecuteAction(BaseActionHandler actionHandler, boolean success, String messages) {
        if (success) {
            finishActivity();
            UIHelper.showSnackbar(messages, this.getView(), new SnackbarCallback((BaseActivity) getActivity()));
            onAfterActionHandlerDidFinishedExecuteAction(actionHandler, success, messages);
        } else
            finishActivity();
    }

    private void finishActivity() {
        // Closes activities stacked above the one hosting this fragment, returning the user to the
        // list screen.
        ActivitiesDataManager.closeActivitiesAbove(getActivity());
    }

    /**
     * The listener is told first, then the message is shown, and then the row is removed or the
     * list is reloaded.
     */
    public void actionHandlerDidFinishedExecuteDelete(BaseActionHandler actionHandler, String messages) {
        //Go back to the list
        listener.actionHandlerDidFinishedExecuteDelete();
        UIHelper.showSnackbar(messages, this.getView(), new SnackbarCallback((BaseActivity) getActivity()));
        onAfterActionHandlerDidFinishedExecuteDelete(actionHandler, messages);
    }

    public void actionHandlerDidStartWaiting(BaseActionHandler actionHandler) {
        UIHelper.showWaitingProgressView(context, container);
    }

    public void actionHandlerDidStartWaitingUploadCamera(BaseActionHandler actionHandler) {
        // Activities above are closed before the progress view is shown, so it appears over the
        // list screen.
        finishActivity();
        UIHelper.showWaitingProgressView(context, container);
    }

    public void actionHandlerDidFinishedWaiting(BaseActionHandler actionHandler) {
        UIHelper.removeWaitingProgressView();
    }

    //----------------------------------------------------------------------------------------------------------------------------------
    //Refresh-Cell/Row with data after finish action(s)
    private DataObjectsRequest refreshCellRequest;
    //----------------------------------------------------------------------------------------------------------------------------------
    //BEGIN - DataObjectsRequest.Listener
    //----------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void dataObjectsRequestSuccess(DataObjectsRequest request) {
        //Not relevant
    }
    @Override
    public void dataObjectsRequestError(DataObjectsRequest request, ResponseError error) {
    }

    /**
     * Only the latest row refresh that carries a position is applied. For example, if rows 2 and 5
     * are refreshed quickly, only row 5's result is merged, and a late response for row 2 is
     * ignored.
     */
    @Override
    public void dataRetrieveRequestSuccess(DataObjectsRequest request, GenericEntity entity) {
        //Refresh Row-Cell from Retrieve
        if (refreshCellRequest.equals(request) && request.externalData != null) {
            int index = Integer.parseInt(request.externalData.toString());
            replaceRowInPositionWithEntity(index, entity);
        }
    }
    @Override
    public void dataCreateRequestSuccess(DataObjectsRequest request, String id) {
        //Not relevant
    }
}
