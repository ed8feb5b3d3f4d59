/*
 * Fragment that lists the actions for the selected entities. On creation it covers the screen with
 * a waiting view and sends one bulk request. That request asks for custom actions for the ids (or
 * for a link id), and for personal data on those ids when any action's handler needs it. When the
 * personal data arrives, each action is enabled or disabled for the selected items and the adapter
 * is refreshed; both callbacks remove the waiting view. Taps on enabled rows go to the listener
 * with whatever personal data has been fetched.
 */
package com.solvaza.clarizen.fragments.actions;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.adapters.actionsOverlay.ActionOverlayAdapter;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.actions.ObjectsPersonalResponseData;
import com.solvaza.clarizen.data.bulk.BulkResponseItem;
import com.solvaza.clarizen.dataObjects.OverlayActionsData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.actions.ObjectPersonalDataRequest;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.network.customActions.GetCustomActionsRequest;

import java.util.ArrayList;
import java.util.List;

public class ActionsOverlayFragment extends Fragment implements AdapterView.OnItemClickListener, BulkExecuteRequest.Listener {

	/**
	 * The caller sets these public fields before the view is created; onCreateView reads
	 * actionsData and actions.
	 */
	public OverlayActionsData actionsData;
	public List<ActionDefinition> actions;
	public ActionsOverlayListener listener;
	public List<GenericEntity> entities;
	public List<GenericEntity> timesheet;
	public Object availabilityData;
	public boolean customActionsOnLink;
	public String customActionsOnLinkId;
	private ListView listView;
	private ActionOverlayAdapter actionOverlayAdapter;

	/**
	 * Null until a successful personal-data response arrives, so a click before then passes null
	 * to the listener.
	 */
	private List<ObjectPersonalResponseData> objectPersonalData;
	private List<ActionDefinition> customActions = new ArrayList<ActionDefinition>();

	public interface ActionsOverlayListener {
		void onActionClicked(ActionDefinition definition, List<ObjectPersonalResponseData> data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_actions_overlay, container, false);
		// A waiting view covers the screen until the bulk response arrives; the success and error
		// callbacks remove it.
		enableInteraction(false);
		listView = (ListView) view.findViewById(R.id.actions_list);
		listView.setOnItemClickListener(this);

		List<String> ids = new ArrayList<String>();
		// Ids come from timesheet if any action handles timesheets, otherwise from entities; a
		// null list leaves ids empty.
		List<GenericEntity> entitiesForRequest = getIdsForPersonalDataRequest();
		if (entitiesForRequest != null) {
			for (GenericEntity entity : entitiesForRequest) {
				ids.add(entity.getValue("id").toString());
			}
		}

		GetCustomActionsRequest customRequest = null;
		List<String> customIds = new ArrayList<String>();
		// Custom actions are requested for the selected ids, or only for customActionsOnLinkId
		// when customActionsOnLink is set; if that id is null, the list stays empty.
		if (!customActionsOnLink) {
			customIds = ids;
		} else if (customActionsOnLinkId != null) {
			customIds = new ArrayList<String>();
			customIds.add(customActionsOnLinkId);
		}
		customRequest = new GetCustomActionsRequest(null, customIds, actionsData.typeName);
		// The custom-actions request is always item 0 and the personal-data request, when added,
		// is item 1; the success callback relies on this order.
		List<BaseRequest> requests = new ArrayList<BaseRequest>();
		requests.add(customRequest);

		if (personalDataRequired()) {
			requests.add(new ObjectPersonalDataRequest(null, ids));
		}
		BulkExecuteRequest bulkRequest = new BulkExecuteRequest(this, requests, false);
		APP.dataAccess().retrieve(bulkRequest);

		actionOverlayAdapter = new ActionOverlayAdapter(actions, customActions, getActivity());
		listView.setAdapter(actionOverlayAdapter);

		return view;
	}

	private void enableInteraction(boolean enable) {
		if(enable){
			UIHelper.removeWaitingProgressView();
		}else{
			UIHelper.showWaitingProgressView(getActivity().getApplicationContext());
		}
	}

	private boolean personalDataRequired() {
		for (ActionDefinition action : actions) {
			if (action.createHandler().personalDataRequired()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns timesheet as soon as any one action has timesheetHandling, even if the others do
	 * not.
	 */
	private List<GenericEntity> getIdsForPersonalDataRequest() {
		for (ActionDefinition action : actions) {
			if (action.timesheetHandling) {
				return timesheet;
			}
		}
		return entities;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows map to actions by position, and a tap on a disabled row does nothing.
		ActionDefinition definition = actions.get(position);
		if (definition.disabled) {
			return;
		}
		listener.onActionClicked(definition, objectPersonalData);

	}

	@Override
	public void bulkExecuteRequestSuccess(BulkExecuteRequest request, List<BulkResponseItem> result, boolean isCached) {
		boolean updateList = false;
		// Only item 1, the personal data, is read here; with a single item the list is left
		// unchanged and only the waiting view is removed.
		if (result.size() > 1) {
			BulkResponseItem item = result.get(1);
			if (item.success) {
				ObjectsPersonalResponseData r = (ObjectsPersonalResponseData) item.body;
				if (r != null) {

					objectPersonalData = r.data;
					for (ActionDefinition a : actions) {
						// Each handler decides from the timesheet or entity list, the availability
						// data and the fetched personal data.
						a.disabled = !a.createHandler().isEnabledForSelectedItems(a.timesheetHandling ? timesheet : entities, availabilityData, objectPersonalData);
					}
					updateList = true;
					actionOverlayAdapter.actions = actions;
					actionOverlayAdapter.actionsData = actionsData;
					actionOverlayAdapter.objectPersonalData = objectPersonalData;
				}
			} else {
				ResponseError bulkError = item.error;
				// The error may come in the item's error field or as its body; the body is used
				// when the field is null.
				if (bulkError == null && item.body instanceof ResponseError) {
					bulkError = (ResponseError) item.body;
				}
				showError(bulkError);
			}
		}
		if (updateList) {
			actionOverlayAdapter.notifyDataSetChanged();
		}
		// Runs on every path, so the waiting view is removed even after an item error.
		enableInteraction(true);
	}

	private void showError(ResponseError error) {
		new ErrorMessage(this.getActivity().getApplicationContext()).initWithError(error).show();
	}

	@Override
	public void bulkExecuteRequestError(BulkExecuteRequest request, ResponseError error) {
		new ErrorMessage(this.getActivity().getApplicationContext()).initWithErrorAndTitle("Operation failed", error.message).show();
		enableInteraction(true);
	}
}
