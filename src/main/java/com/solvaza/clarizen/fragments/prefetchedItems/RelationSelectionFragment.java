/*
 * Lists the relations of one entity that can take a new related item, and reports the user's pick
 * to a listener. On view creation it derives the type name from entityId and requests the writable
 * relations for entityId and viewId. On success it keeps only the relations supported for adding
 * to that type and shows them in the list. The public fields entityId, viewId and listener must be
 * set before the view is created or a row is tapped.
 */
package com.solvaza.clarizen.fragments.prefetchedItems;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.adapters.relationSelection.RelationSelectionAdapter;
import com.solvaza.clarizen.data.view.EntityWritableRelationsResponseData;
import com.solvaza.clarizen.data.view.definitions.EntityWritableRelation;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.RelatedObjectsHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.view.EntityWritableRelationsRequest;

import java.util.ArrayList;
import java.util.List;

public class RelationSelectionFragment extends Fragment implements EntityWritableRelationsRequest.Listener, AdapterView.OnItemClickListener {

    /**
     * Read in onCreateView to derive the type name and to build the request, so it must be set
     * beforehand.
     */
    public String entityId;
    public String viewId;

    private View view;
    private ListView listView;
    private String typeName;
    private RelationSelectionAdapter relationSelectionAdapter;
    private int position;
    public RelationSelectionListener listener;
    private List<EntityWritableRelation> relations;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_relation_selection, container, false);

        listView = (ListView)view.findViewById(R.id.relation_selection_list);
        listView.setOnItemClickListener(this);
        // The type name is used both to filter the relations and to render them in the adapter.
        typeName =  GenericEntityHelper.typeNameFromId(entityId);
        retrieveRelationsList();

        return view;
    }

    private void retrieveRelationsList()
    {
        // The progress view shown here is removed in the success and error callbacks.
        UIHelper.showWaitingProgressView(getActivity().getApplicationContext());
        EntityWritableRelationsRequest request = new EntityWritableRelationsRequest(this, entityId, viewId);
        APP.dataAccess().retrieve(request);
    }

    @Override
    public void entityWritableRelationsRequestSuccess(EntityWritableRelationsRequest request, EntityWritableRelationsResponseData data) {

        UIHelper.removeWaitingProgressView();

        // Rebuilt on each success; only the filtered relations are kept, and the same list is
        // given to the adapter so that click positions index into it.
        relations = new ArrayList<>();

        for (EntityWritableRelation relation : data.relations)
        {
            // Relations not supported for adding to this type are dropped, so they never appear in
            // the list.
            if (RelatedObjectsHelper.relationIsSupportedForAdd(relation.name, typeName)) {
                relations.add(relation);
            }
        }

        relationSelectionAdapter = new RelationSelectionAdapter(relations, typeName);
        listView.setAdapter(relationSelectionAdapter);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        this.position = position;

        EntityWritableRelation writableRelation = relations.get(position);

        // Taps on unauthorized relations are ignored without feedback.
        if (writableRelation.isAuthorized)
        {
            listener.relationSelectionDoneWithValue(writableRelation, view);
        }
    }

    @Override
    public void entityWritableRelationsRequestError(EntityWritableRelationsRequest request, ResponseError error) {

        // On failure only the progress view is removed, and the list keeps whatever adapter it
        // had, which is none on the first load.
        UIHelper.removeWaitingProgressView();
    }

    public interface RelationSelectionListener
    {
        public void relationSelectionDoneWithValue(EntityWritableRelation relation, View view);
    }
}
