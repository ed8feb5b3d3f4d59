/*
 * Tap field that creates new dependent records instead of picking existing ones. initialize builds
 * an AddNewHandler bound to masterId and masterField. A tap opens AddEditActivity only after both
 * the tap and the handler's ready callback have happened, and whichever comes second calls
 * execute. The handler reaches that activity through ActivitiesDataManager under its hash code,
 * and a broadcast receiver registered at launch unregisters itself and closes the activity. Each
 * created request is appended to initialItems and its display value to the field text, and
 * tapFieldChanged reports that list, or null after a clear, to the form listener.
 */
package com.solvaza.clarizen.formComponents.fields.tapFields.specialFields;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.activities.AddEditActivity;
import com.solvaza.clarizen.addEdit.EntityDefaultData;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;
import com.solvaza.clarizen.formComponents.fields.tapFields.FormTapField;
import com.solvaza.clarizen.fragments.form.AddEditFragment;
import com.solvaza.clarizen.handlers.AddNewHandler;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.network.dataObjects.DataObjectsRequest;

import java.util.ArrayList;
import java.util.List;

public class FormDependentField extends FormTapField implements AddNewHandler.Listener, View.OnClickListener, AddNewHandler.OptionalListener {

    /**
     * masterId and masterField are copied into the handler during initialize, so they must be
     * assigned before it; later changes do not reach the handler already built.
     */
    public String                   masterId;
    public String                   masterField;

    /**
     * Resolved from metadata on the first initialize and kept for later calls; it is the only
     * field the handler is asked to retrieve.
     */
    private String                  displayValueKey;
    /**
     * isTapped is set by onClick and isReady by addNewHandlerIsReady; execute runs when the second
     * of the two is set.
     */
    private boolean                 isTapped = false;
    private boolean                 isReady  = false;
    private AddNewHandler           addNewHandler;
    /**
     * The clicked view, whose context registers the receiver and starts the activity; execute
     * depends on onClick having set it.
     */
    private View                    tappedView;
    /**
     * Starts empty and gets a new timestamped id on each launch; onReceive compares the
     * broadcast's callerId with it.
     */
    private String                  callerId = "";
    /**
     * Holds BulkExecuteRequest objects, not entities; null until the first request is created and
     * set back to null by a clear.
     */
    public List<Object>             initialItems;

    public void setView(View view) {
        super.setView(view);
        // Routes taps anywhere on the main layout to onClick.
        tapFieldMainLayout.setOnClickListener(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("FormDependentField","got It!");
        // The callerId match only affects logging; unregistering and closing run for every
        // broadcast on the registered action.
        if (callerId.equals(intent.getStringExtra("callerId")))
        {
            Log.i("FormDependentField","got It!");
        }

        // Unregistering here ties one registration to one launch; execute registers again on the
        // next launch.
        context.unregisterReceiver(this);
        closeActivityFromIntent(intent);
    }

    @Override
    public void initialize(String titleString, String text, boolean readOnly, boolean isLocked) {
        super.initialize(titleString, text, readOnly, isLocked);
        if (displayValueKey == null)
        {
            displayValueKey = APP.metadata().getTypeDisplayField(referenceType);
        }

        // A new handler is built on every initialize and replaces any earlier one.
        addNewHandler = new AddNewHandler(this, referenceType);
        addNewHandler.fieldsForRetrieve = new ArrayList<String>()
        {{
            add(displayValueKey);
        }};
        addNewHandler.masterId = masterId;
        addNewHandler.masterField = masterField;
        addNewHandler.prepare(referenceType);
        addNewHandler.optionalListener = this;
    }

    @Override
    public void addNewHandlerIsReady(AddNewHandler obj) {
        isReady = true;
        // Handles a tap that arrived before the handler was ready: that launch was deferred and
        // happens here.
        if (isTapped)
        {
            execute();
        }
    }

    @Override
    public void onClick(View view) {
        selectedIndicator.setVisibility(View.VISIBLE);
        listener.selectedIndicatorShown(this, null);
        isTapped = true;
        tappedView = view;
        // If the handler is not ready yet, the launch waits for addNewHandlerIsReady.
        if (isReady)
        {
            execute();
        }
    }

    @Override
    public void hideSelectedIndicator() {
        selectedIndicator.setVisibility(View.INVISIBLE);
    }

    private void execute() {
        IntentFilter intentFilter = new IntentFilter(UIHelper.getRefToObjectRegistrationAction());
        UIHelper.registerAppReceiver(tappedView.getContext(), this, intentFilter);

        // Only this key travels in the intent; AddEditActivity finds the handler itself in
        // ActivitiesDataManager under the handler's hash code.
        Integer objectId = addNewHandler.hashCode();
        ActivitiesDataManager.storeObjectForKey(objectId, addNewHandler);
        Intent intent = new Intent(tappedView.getContext(), AddEditActivity.class);
        intent.putExtra("Extra Object", objectId);
        // The current time gives each launch a different id, so a broadcast's callerId can be
        // matched to this launch.
        callerId = "AddDependentField" + System.currentTimeMillis();
        intent.putExtra("callerId", callerId);
        intent.putExtra("closeOnDone", true);
        tappedView.getContext().startActivity(intent);
    }

    @Override
    public void addNewHandler_requestCreated(AddNewHandler handler, BulkExecuteRequest bulkRequest) {
        Log.i("FormDependentField", "addNewHandler_requestCreated");
        // Expects the first request in the bulk to wrap a DataObjectsRequest; its entity supplies
        // the display value.
        DataObjectsRequest dataObjectsRequest = (DataObjectsRequest) bulkRequest.requests.get(0).requestWrapper.getRequest();
        GenericEntity genericEntity = dataObjectsRequest.entity;
        if (initialItems == null)
        {
            initialItems = new ArrayList<Object>();
        }
        // The whole bulk request is kept, so the listener later receives requests to run rather
        // than saved entities.
        initialItems.add(bulkRequest);
        // Example: text "Alpha" and a new entity shown as "Beta" give "Alpha, Beta".
        tapFieldText.setText(getChangedValue(genericEntity.displayValue()));
    }

    @Override
    protected void tapFieldChanged() {
        // A clear discards all collected requests and reports null; resetting the flag makes the
        // next change report initialItems again.
        if (clearWasPressed)
        {
            initialItems = null;
            clearWasPressed = false;
            listener.selectionFieldDoneWithValue(this, null);
        }
        else {
            listener.selectionFieldDoneWithValue(this, initialItems);
        }
    }

    private String getChangedValue(String changedValue) {

        // A null display value is returned unchanged. With empty current text the value is
        // returned alone, with no leading comma.
        if (changedValue != null)
        {
            String currentValue = tapFieldText.getText().toString();
            if (currentValue.length() > 0)
            {
                changedValue = currentValue + ", " + changedValue;
            }
        }
        return changedValue;
    }

    @Override
    public void addNewHandler_requestFailed(AddNewHandler handler, BulkExecuteRequest bulkRequest) {
        Log.i("FormDependentField", "addNewHandler_requestFailed");
    }

    @Override
    public void addNewHandler_entitiesCreated(AddNewHandler handler, List<GenericEntity> entities) {

    }

    /**
     * These callbacks return null, so the handler gets no special defaults and no additional
     * requests from this field.
     */
    @Override
    public List<EntityDefaultData> addNewHandler_specialObjectDefaults(AddNewHandler handler, AddEditFragment fragment) {
        Log.i("FormDependentField", "addNewHandler_specialObjectDefaults");
        return null;
    }

    @Override
    public List<EntityDefaultData> addNewHandler_formSelectionField_specialObjectDefaults(AddNewHandler handler, FormBaseField fromField) {
        Log.i("FormDependentField", "addNewHandler_formSelectionField_specialObjectDefaults");
        return null;
    }

    @Override
    public List<BaseRequest> addNewHandler_additionalRequests(AddNewHandler handler, GenericEntity entity) {
        Log.i("FormDependentField", "addNewHandler_additionalRequests");
        return null;
    }

    @Override
    public List<BaseRequest> addNewHandler_formSelectionField_additionalRequests(AddNewHandler handler, FormBaseField fromField, GenericEntity entity) {
        Log.i("FormDependentField", "addNewHandler_formSelectionField_additionalRequests");
        return null;
    }

    @Override
    public void addNewHandlerDidCancel(AddNewHandler obj) {

    }
}
