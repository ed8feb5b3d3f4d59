/*
 * Properties panel for one entity. init builds the action list, with an Edit action put first, and
 * picks the FAB sizing; onCreateView then inflates the layout behind a waiting overlay with
 * swipe-refresh disabled and creates a PropertiesHandler that asks for the fields the actions
 * need. The handler reports back through propertiesHandler_didRetrieveEntity, which stores the
 * data and posts the view build, or through propertiesHandler_didFail. Swipe-refresh is enabled
 * only after a retrieval, only while the list is scrolled to the top, and never in search mode,
 * which lasts from onSearchStartEditing until resetSearchText. init must run before onCreateView
 * because the handler setup reads entity and actionsDefinition.
 */
package com.solvaza.clarizen.fragments.objectDetail;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.actionHandlers.ReportTimeActionHandler;
import com.solvaza.clarizen.activities.BaseActivity;
import com.solvaza.clarizen.callbacks.SnackbarCallback;
import com.solvaza.clarizen.controls.controls.properties.PropertiesViewControl;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.view.definitions.roots.ObjectPropertiesViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.dataObjects.OverlayActionsData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.DefinitionFactory;
import com.solvaza.clarizen.handlers.PropertiesHandler;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.ObjectPropertiesGroup;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.helpers.ViewDefinitionsHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailsPropertiesFragment extends BaseDetailFragment implements PropertiesHandler.Listener, PropertiesViewControl.PropertiesViewListener, SwipeRefreshLayout.OnRefreshListener {
    protected ObjectPropertiesViewDefinition definition;
    protected PropertiesViewControl propertiesView;
    protected Map<String, List<String>> availableFieldsAndRelations;
    protected List<String> additionalFieldsToRetrieve;
    /**
     * Defaults to the base value of 2; init raises it to 3 when exactly three actions exist.
     */
    protected int maxActionItems = 2;
    protected boolean menuIconChangeOnOpen = false;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected PropertiesHandler propertiesHandler;
    /**
     * Stays true from onSearchStartEditing until resetSearchText, which keeps scroll events from
     * re-enabling swipe-refresh during a search.
     */
    private boolean searchMode;

    /**
     * A null additionalFieldsToRetrieve is replaced by an empty list; the list returned for the
     * type must accept an insertion at index 0.
     */
    public DetailsPropertiesFragment init(BaseDetailsFragmentListener listener, GenericEntity entity, String viewId, boolean hasRelationToAdd, List<String> additionalFieldsToRetrieve) {
        this.listener = listener;
        this.viewId = viewId;
        this.entity = entity;
        this.hasRelationToAdd = hasRelationToAdd;
        this.additionalFieldsToRetrieve = additionalFieldsToRetrieve != null ? additionalFieldsToRetrieve : new ArrayList<String>();

        // get metadata definition
        actionsDefinition = DefinitionFactory.getDefinitionForType(GenericEntityHelper.typeNameFromId(entity.id()))
                .itemActionsWithParams(null, true);
        // Inserted at index 0, so Edit is always the first action and can be found by onFabClicked
        // through handler "Edit".
        ActionDefinition editDefinition = new ActionDefinition();
        editDefinition.handler = "Edit";
        editDefinition.icon = R.drawable.ic_edit_white;
        editDefinition.title = "Edit";
        actionsDefinition.add(0, editDefinition);
        // The size includes Edit: two type actions give a size of 3, so three buttons are shown
        // and the menu icon changes; one type action gives a size of 2, equal to maxActionItems,
        // so the icon changes with two buttons; any other count keeps both defaults.
        if (actionsDefinition.size() == 3) {
            maxActionItems = 3;
            menuIconChangeOnOpen = true;
        }
        else if (actionsDefinition.size() == maxActionItems) {
            menuIconChangeOnOpen = true;
        }
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base result is discarded; the returned view is the one built in initView.
        super.onCreateView(inflater, container, savedInstanceState);

        initView(inflater, container);
        // Runs after initView so that the callbacks, which use propertiesView and
        // mSwipeRefreshLayout, find both fields set.
        initFieldsAndHandler();

        return view;
    }

    /**
     * Fields are the extra ones plus every action handler's fieldsToRetrieve, with duplicates
     * kept; personal data is requested when any handler needs it.
     */
    protected void initFieldsAndHandler() {
        // init propertiesHandler
        List<String> fields = new ArrayList<>();
        if (additionalFieldsToRetrieve != null)
            fields.addAll(additionalFieldsToRetrieve);
        for (ActionDefinition actionDefinition : actionsDefinition) {
            BaseActionHandler actionHandler = actionDefinition.createHandler();
            fields.addAll(actionHandler.fieldsToRetrieve());
        }
        propertiesHandler = new PropertiesHandler(entity.id(), personalDataRequired(), fields, true, this);
    }

    protected void initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_details_properties, container, false);
        // wait for data
        UIHelper.showWaitingProgressView(getActivity().getApplicationContext(), (ViewGroup)view);

        // propertiesView
        propertiesView = (PropertiesViewControl)view.findViewById(R.id.properties_view);
        propertiesView.listener = this;

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.properties_swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.c_secondary);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Kept disabled until the first retrieval enables it in the posted runnable.
        mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    protected Integer getMaxActionsItems() {
        return maxActionItems;
    }

    @Override
    protected boolean isMenuIconChangeOnOpen() {
        return menuIconChangeOnOpen;
    }

    /**
     * The listener is notified right after refresh is called; the new data itself arrives later
     * through propertiesHandler_didRetrieveEntity.
     */
    public void refreshPanel() {
        UIHelper.showWaitingProgressView(getContext(), (ViewGroup)view);
        propertiesHandler.refresh();
        listener.scrolledPropertiesDidRefreshed(this);
    }

    /**
     * Disables swipe-refresh for the whole search, not only at the current scroll position.
     */
    public void onSearchStartEditing() {
        searchMode = true;
        mSwipeRefreshLayout.setEnabled(false);
        propertiesView.onSearchStartEditing();
    }

    /**
     * Called when the pager switches panels; before the first retrieval objectPersonalData is
     * still null.
     */
    @Override
    public void onPagerFragmentChanged() {
        // The entity is passed as both the item and the extra data.
        rebuildFabMenu(entity, entity, objectPersonalData);
    }

    @Override
    protected void refreshOnSearch() {
        propertiesView.applySearch(searchText);
    }

    /**
     * Leaving search clears the flag and the text, reapplies the empty filter so every property is
     * shown again, and re-enables swipe-refresh whatever the scroll offset is.
     */
    public void resetSearchText() {
        searchMode = false;
        super.resetSearchText();
        propertiesView.applySearch(searchText);
        mSwipeRefreshLayout.setEnabled(true);
    }

    /// Actions & FAB ////////////////////////////////////////////////////////////////////////////////////

    private boolean personalDataRequired() {
        // Creates a handler for each definition just to query it, and stops at the first one that
        // needs personal data.
        for (ActionDefinition actionDefinition : actionsDefinition) {
            BaseActionHandler actionHandler = actionDefinition.createHandler();
            if (actionHandler.personalDataRequired())
                return true;
        }
        return false;
    }

    /**
     * Same result as the base version: a new list holding only the current entity.
     */
    public List<GenericEntity> actionHandlerGetEntities(BaseActionHandler actionHandler) {
        List<GenericEntity> entities = new ArrayList<>();
        entities.add(entity);
        return entities;
    }

    /**
     * Differs from the base version by reloading the panel after a success, and by notifying the
     * listener when the action handler was a ReportTimeActionHandler.
     */
    public void actionHandlerDidFinishedExecuteAction(BaseActionHandler actionHandler, boolean success, String message) {
        UIHelper.removeWaitingProgressView();

        if (success) {
            finishActivity();
            refreshPanel();
            UIHelper.showSnackbar(message, view, new SnackbarCallback((BaseActivity)getActivity()));

            // Item reported time, notify the listener
            if (actionHandler instanceof ReportTimeActionHandler)
                listener.scrolledPropertiesDidReportTime(this);
        }
        else {
            finishActivity();
        }
    }

    ///// PropertiesHandler callbacks ///////////////////////////////////////////////////////////////
    public void propertiesHandler_didRetrieveEntity(final GenericEntity entity, final List<ObjectPersonalResponseData> objectPersonalData, final List<MobileHeader> headers, final ObjectPropertiesViewDefinition propertiesViewDefinition, final Map<String, List<String>> availableFieldsAndRelations) {
        // Fields are stored at once so the rebuildFabMenu call at the end reads the new data,
        // while building the view is deferred.
        this.entity = entity;
        this.definition = propertiesViewDefinition;
        this.availableFieldsAndRelations = availableFieldsAndRelations;
        this.objectPersonalData = objectPersonalData;

        // new Handler() binds to the calling thread's Looper, so the runnable runs later on that
        // same thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // handle definitions
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                String json = gson.toJson(propertiesViewDefinition);
                ObjectPropertiesViewDefinition onDemandDefinition = gson.fromJson(json, ObjectPropertiesViewDefinition.class);
                onDemandDefinition.mobileView.headers = headers;
                List<ObjectPropertiesGroup> groups = ViewDefinitionsHelper.createPropertiesViewGroups(onDemandDefinition, entity);

                propertiesView.availableFieldsAndRelations = availableFieldsAndRelations;
                propertiesView.buildWithEntityInGroups(entity, groups, true, headers);

                listener.detailFragmentDidRetrieveEntity(entity, availableFieldsAndRelations);

                UIHelper.removeWaitingProgressView();

                // Stops the spinner when this retrieval was started by a swipe.
                if (mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);

                mSwipeRefreshLayout.setEnabled(true);
            }
        });


        // Runs synchronously, before the posted view build, and only for the active panel.
        if (listener.scrolledPanelIsActivePanel(this))
            rebuildFabMenu(this.entity, this.entity, this.objectPersonalData);
    }

    /**
     * The overlay and the swipe refresh indicator are removed. The swipe-refresh enabled state is
     * left as it was.
     */
    public void propertiesHandler_didFail(PropertiesHandler propertiesHandler, ResponseError error) {
        // The listener hears about the failure before the overlay and spinner are removed.
        listener.scrolledPropertiesDidFailRetrieveEntity(this, error);
        UIHelper.removeWaitingProgressView();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Adds the hasRelationToAdd flag from init under the "hasRelationsToAdd" key.
     */
    public OverlayActionsData getDataForOverlay() {
        OverlayActionsData data = new OverlayActionsData();
        data.typeName = GenericEntityHelper.typeNameFromId(entity.id());
        Map<String, Object> params = new HashMap<>();
        params.put("hasRelationsToAdd", hasRelationToAdd);
        data.params = params;
        return data;
    }

    /**
     * definition comes from the last retrieval and is null before the first one.
     */
    public void actionHandlerEditActionClicked(BaseActionHandler actionHandler) {
        listener.showPropertiesEditView(definition, entity);
    }

    /// Control callbacks & Refresh //////////////////////////////////////////////////////////////////////

    public void propertiesViewScrollChanged() {
        listener.scrolledPropertiesScrollChanged(this);
    }

    /**
     * Swipe-refresh is enabled only at the exact top: an offset of 0.0 enables it and 12.5
     * disables it. The null check covers calls that arrive before initView, and search mode leaves
     * the state untouched.
     */
    public void propertiesViewTreeObserverScrollChanged(float yOffset) {
        if (mSwipeRefreshLayout != null && !searchMode)
            mSwipeRefreshLayout.setEnabled( yOffset == 0.0f );
    }

    /**
     * Unlike refreshPanel, a swipe shows no overlay and does not notify the listener; the spinner
     * is stopped in the handler callbacks.
     */
    @Override
    public void onRefresh() {
        propertiesHandler.refresh();
    }
}
