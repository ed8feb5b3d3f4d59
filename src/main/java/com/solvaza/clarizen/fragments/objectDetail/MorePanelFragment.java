/*
 * Shows a grid of the entity's relations that have at least one related item, each with its count
 * from the server. init stores the relations, adds an "Add Related" action and starts a counters
 * request for all of them at once. onCreateView inflates the grid and a waiting view. The success
 * and failure callbacks use refreshLayout and gridView, so the response must arrive after
 * onCreateView has run. A full response rebuilds nonEmptyRelations and the adapter. A
 * single-relation response, sent after an add-related action, updates or appends one cell and
 * shows a snackbar.
 */
package com.solvaza.clarizen.fragments.objectDetail;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.BaseActivity;
import com.solvaza.clarizen.adapters.itemDetailPanels.MorePanelAdapter;
import com.solvaza.clarizen.callbacks.SnackbarCallback;
import com.solvaza.clarizen.data.query.ObjectRelationsCountersData;
import com.solvaza.clarizen.data.view.definitions.units.MobileRelation;
import com.solvaza.clarizen.dataObjects.RelatedItemData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.handlers.AddRelatedHandler;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.query.ObjectRelationsCountersRequest;

import java.util.ArrayList;
import java.util.List;

public class MorePanelFragment extends BaseDetailFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener,
        ObjectRelationsCountersRequest.ObjectRelationsCountersRequestListener {

    /**
     * Full relation list from init, in the order sent to the server; a full counters response is
     * read by the same index.
     */
    private List<MobileRelation> relations;

    // views
    private SwipeRefreshLayout refreshLayout;
    private GridView gridView;
    private MorePanelAdapter adapter;
    private LayoutInflater inflater;

    // logic
    private List<MobileRelation> nonEmptyRelations;


    /**
     * Each call appends the "ChooseRelation" action, creating the actions list if needed, and
     * fires the counters request right away.
     */
    public MorePanelFragment init(BaseDetailsFragmentListener listener, GenericEntity item, String viewId, List<MobileRelation> relations) {
        this.listener = listener;
        this.entity = item;
        this.viewId = viewId;
        this.relations = relations;

        ActionDefinition actionDefinition = new ActionDefinition();
        actionDefinition.handler = "ChooseRelation";
        actionDefinition.icon = R.drawable.ic_add_simple_white;
        actionDefinition.title = "Add Related";

        if (actionsDefinition==null) {
            actionsDefinition = new ArrayList<ActionDefinition>();
        }
        actionsDefinition.add(actionDefinition);

        retrieveCounters();

        return this;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_details_more, container, false);

        UIHelper.showWaitingProgressView(getContext(),(ViewGroup) view);

        refreshLayout =(SwipeRefreshLayout) view.findViewById(R.id.swipe_down_refresh_widget);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.c_secondary);

        gridView = (GridView) view.findViewById(R.id.more_relations_grid);
        gridView.setOnItemClickListener(this);

        return view;
    }

    // data loading
    private void retrieveCounters() {
        // The request carries no externalData, which tells the success handler to rebuild the
        // whole grid.
        List<String> relationApiNameList = new ArrayList<>();

        for (MobileRelation relation : relations) {
            relationApiNameList.add(relation.apiName);
        }

        ObjectRelationsCountersRequest request = new ObjectRelationsCountersRequest(this);
        request.entityId = entity.id();
        request.relations = relationApiNameList;

        APP.dataAccess().retrieve(request);
    }

    /**
     * Asks for one relation's count; externalData is set to the relation name so the response is
     * handled as a single-cell update.
     */
    private void retrieveCountersForRelation(String relation) {
        List<String> relationApiNameList = new ArrayList<>();
        relationApiNameList.add(relation);

        ObjectRelationsCountersRequest request = new ObjectRelationsCountersRequest(this);
        request.entityId = entity.id();
        request.relations = relationApiNameList;
        request.externalData = relation;

        APP.dataAccess().retrieve(request);
    }

    @Override
    public void refreshPanel () {
        retrieveCounters();
    }

    @Override
    public void onRefresh () {
        retrieveCounters();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An empty grid ignores clicks; otherwise position is valid for nonEmptyRelations because
        // the adapter was built from that list.
        if (!nonEmptyRelations.isEmpty()) {
            MobileRelation relation = nonEmptyRelations.get(position);

            RelatedItemData data = new RelatedItemData();
            // The title is looked up in metadata by the relation's apiName and classApiName.
            data.title = APP.metadata().getRelation(relation.apiName, relation.classApiName).label;
            data.entity = entity;
            data.viewId = viewId;
            data.setDefinitionObject(relation);

            listener.onMorePanelRelationItemClicked(data);
        }
    }


    @Override
    public void objectRelationsCountersRequestFail(ObjectRelationsCountersRequest request, ResponseError error) {
        // Stops the pull-to-refresh spinner when the request came from a swipe.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        UIHelper.removeWaitingProgressView();
    }

    @Override
    public void objectRelationsCountersRequestSuccess(ObjectRelationsCountersRequest request, ObjectRelationsCountersData response) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        UIHelper.removeWaitingProgressView();

        // single relation count
        if (request.externalData != null) {
            String relationName = (String)request.externalData;

            // Only one relation was requested, so its count is at index 0; it may be null.
            Integer relationCount = response.counters.get(0);

            int numberCells = nonEmptyRelations.size();

            boolean updatedCell = false;

            // If the relation already has a cell, its counter is overwritten and the cell stays in
            // the grid even when the new count is zero.
            for (int i = 0; i < numberCells; i++) {
                MobileRelation relation = nonEmptyRelations.get(i);

                if (relation.apiName.equals(relationName)) {
                    nonEmptyRelations.get(i).counter = relationCount;

                    adapter.setRelations(nonEmptyRelations);

                    updatedCell = true;

                    // The cell view is looked up by the relation's index relative to the first
                    // visible position; off-screen cells are rendered from the adapter later.
                    View cell = gridView.getChildAt(i - gridView.getFirstVisiblePosition());

                    // When the cell is scrolled off screen, getChildAt returns null and cell is
                    // null here.
                    adapter.updateCellInPosition(cell, i);

                    break;
                }
            }

            // add cell
            if (updatedCell==false && relationCount != null && relationCount>0) {
                boolean wasEmpty = nonEmptyRelations.isEmpty();

                for (MobileRelation relation : relations) {
                    if (relation.apiName.equals(relationName)) {
                        relation.counter = relationCount;

                        nonEmptyRelations.add(relation);

                        updatedCell = true;

                        break;
                    }
                }

                if (updatedCell) {
                    // With the first cell added, the grid goes from one column to two or three.
                    updateGridColumnCount();

                    if (wasEmpty) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setRelations(nonEmptyRelations);

                        adapter.notifyDataSetChanged();
                    }
                }
            }

            // The label is looked up with the entity's type taken from its id as the class name.
            String message = APP.metadata().getRelation(relationName,GenericEntityHelper.typeNameFromId(entity.id())).label + " Updated";

            UIHelper.showSnackbar(message, view, new SnackbarCallback((BaseActivity) getActivity()));

            return;
        }

        // Full reload: every relation with a positive count at the same index in response.counters
        // is kept, in the original order.
        nonEmptyRelations = new ArrayList<>();

        int listCount = relations.size();

        for (int i = 0; i < listCount; i ++) {
            Integer relationCount = response.counters.get(i);

            if (relationCount != null && relationCount > 0) {
                MobileRelation relation = relations.get(i);

                relation.counter = relationCount;

                nonEmptyRelations.add(relation);
            }
        }

        updateGridColumnCount();

        // Each full reload replaces the adapter with a new one.
        adapter = new MorePanelAdapter(inflater, nonEmptyRelations);
        gridView.setAdapter(adapter);
    }

    /**
     * One column when nothing is shown; otherwise three on tablet-sized devices and two on others.
     */
    private void updateGridColumnCount() {
        if (nonEmptyRelations.isEmpty()) {
            gridView.setNumColumns(1);
        } else {
            boolean isTablet = UIHelper.isDeviceTabletSize();

            if (isTablet) {
                gridView.setNumColumns(3);
            } else {
                gridView.setNumColumns(2);
            }
        }
    }

    /**
     * On success the activity is closed and only the relation the handler added to is counted
     * again; on failure the activity is only closed.
     */
    public void actionHandlerAddRelatedHandlerDone(AddRelatedHandler sender, boolean result) {
        UIHelper.removeWaitingProgressView();

        if (result) {
            finishActivity();

            retrieveCountersForRelation(sender.getActiveRelation());
        } else {
            finishActivity();
        }
    }


}
