package com.solvaza.clarizen.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.activities.AddEditActivity;
import com.solvaza.clarizen.activities.BaseActivity;
import com.solvaza.clarizen.activities.MultiSelectionActivity;
import com.solvaza.clarizen.addEdit.EntityDefaultData;
import com.solvaza.clarizen.controls.controls.actionsSheet.ActionsSheet;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.data.actionSheet.ActionSheetData;
import com.solvaza.clarizen.data.activities.SelectionActivityData;
import com.solvaza.clarizen.data.bulk.BulkResponseItem;
import com.solvaza.clarizen.data.metadata.describeMetadata.RelationDescription;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;
import com.solvaza.clarizen.fragments.form.AddEditFragment;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.RelatedObjectsHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.valueTypes.permissions.PermissionsValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Links related items to a source object. In a master-detail relation, a new detail is created
 * through AddNewHandler. Otherwise existing items are picked in MultiSelectionActivity and come
 * back as a broadcast. The outcome always reaches the listener through addRelatedHandlerIsDone.
 */
public class AddRelatedHandler extends BroadcastReceiver implements AddNewHandler.Listener, BulkExecuteRequest.Listener, ActionsSheet.ActionSheetListener, AddNewHandler.OptionalListener {

	public AddRelatedListener listener;

    private List<GenericEntity> initialItems;
	private String definedInType;
	private String sourceId ;						//the id of the source object of the relation
	private String activeRelation;
	private ActionsSheet actionSheet;
	private AddNewHandler addNewHandler;
	private Context context;

	/**
	 * For bulk execute request
     */
	private Context broadcastContext;
	/**
	 * Hash code of the selection activity, read from the broadcast so that screen can be finished
	 * after saving; 0 means none.
	 */
	private int activityHashCode;

	/**
	 * In case there is more than one relation to connect to.
     */
	private List<RelationDescription> leafRelations;

	/**
	 * The items selected in the selection screen or created by the AddNewHandler.
     */
	private List<GenericEntity> selectedItems;

	/**
	 * Optional display name of the current work item, used as default value on related timesheet entries.
	 * When not set, "[Current Work Item]" is used.
     **/
	public String objectDisplay;

	/**
	 * Optional name of the query the selection screen uses to list the available items.
     */
	public String availableItemsQueryName;

	/**
	 * Optional property telling the selection screen to retrieve the already assigned related items.
	 * Defaults to false.
     */
	public boolean retrieveAssigned;

	/**
	 * Optional property to hide the floating add button of the selection screen. Defaults to false.
     */
	public boolean hideFab;

    /**
     * Falls back to the application context when showForm got no view.
     */
    private Context getContext()  {
        if (context != null) {
            return context;
        } else {
            return ActivitiesDataManager.getAppContext();
        }
    }

    /**
     * The source type comes from the resource id. With exactly one leaf relation, that leaf
     * becomes active at once; with none, the given name is kept as the active relation; with
     * several, the active relation is chosen later in the action sheet.
     */
    public AddRelatedHandler initWithRelationAndResourceId(String relationStr, String resourceId) {
		sourceId = resourceId;
		definedInType = GenericEntityHelper.typeNameFromId(resourceId);
		RelationDescription relation = APP.metadata().getRelation(relationStr, definedInType); // get the relation by string name
        leafRelations = relation.leafRelations;
        //If only one leaf we can skip the action sheet, fill the activeRelation and create the controller
        if (leafRelations != null && leafRelations.size() == 1) {
            activeRelation = leafRelations.get(0).name;
        } else if (leafRelations == null || leafRelations.isEmpty()) {
            activeRelation = relationStr;
        }
        // Only master-detail relations create new items; the new item's master field points back
        // to the source.
        if (relation.masterDetail) { //is this the master detail relation of the resourceId
            addNewHandler = new AddNewHandler(this, APP.metadata().getRelationRelatedType(relation));
            addNewHandler.optionalListener =this;
            addNewHandler.masterField = relation.sourceFieldName;
        }

		return this;
	}

    public String getActiveRelation() {
        return activeRelation;
    }

    public List<GenericEntity> getSelectedItems() {
        return selectedItems;
    }

	/**
	 * first we will display leaf relations action sheet then the entity list
	 * when finished, we will create add edit controller
     */
	public void showForm(View targetView) {

        if (targetView != null) {
            context = targetView.getContext();
        }

        // The action sheet is reached only when activeRelation is null or empty.
        if (activeRelation != null && !activeRelation.isEmpty()) { //no need to select a relation sub type.
            createControllerForActiveRelation();
        } else if (leafRelations != null && leafRelations.size() > 0 ) {  // first choice
            createActionSheet();
        }
	}

	private void createControllerForActiveRelation() {
		RelationDescription relation = APP.metadata().getRelation(activeRelation, definedInType);

		// masterId is set just before prepare so the created detail is attached to the source
		// object.
		if (addNewHandler != null) {
			addNewHandler.masterId = sourceId;
			addNewHandler.prepare(relation.relatedTypeName);
		} else {
            // Registered before the selection screen starts so its broadcast cannot arrive
            // unheard.
            final IntentFilter intentFilter = new IntentFilter(UIHelper.getRefToObjectRegistrationAction());
            UIHelper.registerAppReceiver(getContext(), this, intentFilter);

            Intent selectionActivity = new Intent(getContext(), MultiSelectionActivity.class);
            // Needed because getContext may return the application context, which can only start
            // activities in a new task.
            selectionActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SelectionActivityData selectionData = new SelectionActivityData();
            selectionData.typeName = relation.relatedTypeName;
            selectionData.allowedLeafClasses = relation.relatedClasses;
            selectionData.queryName = availableItemsQueryName;
            selectionData.relation = activeRelation;
            selectionData.sourceId = sourceId;
            selectionData.retrieveAssigned = retrieveAssigned;
            selectionData.titleStr = "Add " + relation.label;
            selectionData.showFab = !hideFab;
            selectionActivity.putExtra("selectionData", selectionData);
            getContext().startActivity(selectionActivity);
        }
	}

	private void createActionSheet() {
		actionSheet = new ActionsSheet();
		actionSheet.listener = this;
        List<String> list = new ArrayList<>();
        for (RelationDescription rel: leafRelations){
            list.add(rel.label);
        }
        // The sheet has no title; its rows follow the order of leafRelations, and
        // onActionSheetItemClicked relies on that order.
        ActionSheetData data = new ActionSheetData("", list);
        View view = actionSheet.getActionSheetView(data);
		listener.addRelatedHandlerDidCreateRelationSheet(view);
	}

	/**
	 * Keeps only id and, when present, linkId of each assigned item, so they can be compared with
	 * the new selection. An empty list leaves initialItems unchanged, because the assignment
	 * happens inside the loop.
	 */
	private void selectionActivityRetrievedInitialItems(List<GenericEntity> items) {
        List<GenericEntity> newItems = new ArrayList<>();
        for (GenericEntity entity : items) {
            String linkId = (String) entity.getValue("linkId");
            GenericEntity newEntity = new GenericEntity();
            if (linkId != null) {
                newEntity.setValue("linkId", linkId);
                newEntity.setValue("id", entity.getValue("relatedEntityId"));
            } else {
                newEntity.setValue("id", entity.getValue("relatedEntityId"));
            }
            newItems.add(newEntity);

            this.initialItems = newItems;
        }
    }

    /**
     * Finishes the selection screen if it still exists, then clears the hash so it is not finished
     * twice.
     */
    private void closeActivityFromHasCode() {
        BaseActivity activity = ActivitiesDataManager.getActivityByHasCode(activityHashCode);
        if (activity != null) {
            activity.finish();
        }
        activityHashCode = 0;
    }

    @Override
	public void onActionSheetItemClicked(int index) {
		activeRelation = leafRelations.get(index).name;
		createControllerForActiveRelation();
	}

	@Override
	public void addNewHandlerIsReady(AddNewHandler controller) {
		// open the add/edit screen for the prepared handler
		Integer hsIndex = controller.hashCode();
		ActivitiesDataManager.storeObjectForKey(hsIndex, controller);
		Intent addEditActivity = new Intent(getContext(), AddEditActivity.class);
		addEditActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		addEditActivity.putExtra("Extra Object", hsIndex);
		getContext().startActivity(addEditActivity);
	}

	@Override
	public void addNewHandler_entitiesCreated(AddNewHandler controller, List<GenericEntity> entities) {
		selectedItems = entities;
		// Reports saved data only when at least one entity was created.
		listener.addRelatedHandlerIsDone(this, selectedItems.size() > 0);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        broadcastContext = context;
        // Assumes the broadcast always carries extras. initialItems is processed before entities,
        // so a broadcast with both compares against the fresh initial list.
        Serializable serializable = intent.getExtras().getSerializable("initialItems");
        if (serializable != null) {
            selectionActivityRetrievedInitialItems((ArrayList<GenericEntity>) serializable);
        }
        serializable = intent.getExtras().getSerializable("entities");
        if (serializable != null && serializable instanceof ArrayList) {
            // The picker's result has arrived: stop listening on the context this was registered
            // on, so no later pick reaches this handler.
            context.unregisterReceiver(this);
            selectedItems = (ArrayList<GenericEntity>)serializable;
            UIHelper.showWaitingProgressView(getContext());
            // Requests are built from the difference between the chosen and the initially assigned
            // items, for the active relation and source.
            List<BaseRequest> commandRequests = RelatedObjectsHelper.createRequests(RelatedObjectsHelper.convertItemsToMap(selectedItems),
                    RelatedObjectsHelper.convertItemsToMap(initialItems),
                    activeRelation,
                    sourceId);
            activityHashCode = intent.getIntExtra("activityHashCode", 0);
			// An empty request list means nothing changed, so the screen is closed and no save is
			// reported.
			if (commandRequests.size() > 0) {
                BulkExecuteRequest bulkRequest = new BulkExecuteRequest(this,
                                                                        commandRequests, true);
                APP.network().sendRequest(bulkRequest);
            } else {
                closeActivityFromHasCode();
                listener.addRelatedHandlerIsDone(this, false);
            }
        }
	}

	@Override
	public void bulkExecuteRequestSuccess(BulkExecuteRequest request, List<BulkResponseItem> response, boolean fromCache) {
        broadcastContext = null;
        closeActivityFromHasCode();
        listener.addRelatedHandlerIsDone(this, true);
    }

    @Override
    public void addNewHandler_requestCreated(AddNewHandler controller, BulkExecuteRequest request) {
        APP.network().sendRequest(request);
    }

    @Override
    public void addNewHandler_requestFailed(AddNewHandler controller, BulkExecuteRequest request) {

    }

    /**
     * The selection screen stays open after a failed save, and the receiver is registered again,
     * for the action name the next submission uses, so that submission is still received once.
     */
    @Override
	public void bulkExecuteRequestError(BulkExecuteRequest request, ResponseError error) {
        UIHelper.removeWaitingProgressView();
        ErrorMessage errorMessage = new ErrorMessage(getContext());
        errorMessage.initWithErrorAndTitle(error.message, "Save failed");
        errorMessage.show();
        final IntentFilter intentFilter = new IntentFilter(UIHelper.getRefToObjectRegistrationAction());
        UIHelper.registerAppReceiver(broadcastContext, this, intentFilter);
        broadcastContext = null;

	}

    @Override
	public void addNewHandlerDidCancel(AddNewHandler controller) {
	}

	@Override
	public List<BaseRequest> addNewHandler_additionalRequests(AddNewHandler controller, GenericEntity entity) {
		return null;
	}

	@Override
	public List<BaseRequest> addNewHandler_formSelectionField_additionalRequests(AddNewHandler controller, FormBaseField field, GenericEntity entity) {
		return null;
	}

	@Override
	public List<EntityDefaultData> addNewHandler_formSelectionField_specialObjectDefaults(AddNewHandler controller, FormBaseField field) {
		return null;
	}

	//this is the implementation of special default object needed for related timesheet quick add
	//based on the active relation
	@Override
	public List<EntityDefaultData> addNewHandler_specialObjectDefaults(AddNewHandler controller, AddEditFragment form) {
		// Only related timesheet entries get a default: WorkItem is prefilled with the form's
		// master and made read-only.
		if ("RelatedTimesheetEntries".equals(activeRelation)) {
			List<EntityDefaultData> defaults = new ArrayList<>();
			EntityDefaultData defaultData = new EntityDefaultData();
			defaultData.fieldApiName = "WorkItem";
			defaultData.classApiName = "Timesheet";
			GenericEntity valueEntity = new GenericEntity();
			valueEntity.setValue("id", form.masterId);
			// The Name shown falls back to a placeholder when objectDisplay is null.
			valueEntity.setValue("Name", objectDisplay == null ? "[Current Work Item]" : objectDisplay);
			defaultData.value = valueEntity;
			defaultData.permissions = PermissionsValue.FieldPermissions.Read;
			defaults.add(defaultData);
			return defaults;
		}
		return null;
	}

	//region interface
	public interface AddRelatedListener {
		void addRelatedHandlerIsDone(AddRelatedHandler controller, boolean savedData);
		void addRelatedHandlerDidCreateRelationSheet(View view);
		void addRelatedHandlerIsReadyWithEntitySelectionFragment(AddRelatedHandler controller);
		void addRelatedHandlerIsReadyWithAddEditFragment(AddRelatedHandler controller);
	}
	//endregion interface
}
