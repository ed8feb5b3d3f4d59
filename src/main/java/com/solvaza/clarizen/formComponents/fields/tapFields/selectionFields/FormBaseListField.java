/*
 * Lets the user pick several related entities in MultiSelectionActivity and takes the result back
 * by broadcast. A tap shows the selected indicator, registers this field as a receiver and starts
 * the activity with a SelectionActivityData built from the field's state. onReceive matches
 * broadcasts by title. An "initialItems" payload is reshaped and handed to optionalListener; an
 * "entities" payload becomes the selection, updates the text and closes the activity.
 * tapFieldChanged reports the selection to listener, or null after clear. After a clear with
 * hasMoreItems set, it also fetches the relation's items, which arrive in getItemsRequestSuccess.
 * initialItemsIds is shared state: onClick sends it out, and the receive, clear and conversion
 * paths rewrite it.
 */
package com.solvaza.clarizen.formComponents.fields.tapFields.selectionFields;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.activities.MultiSelectionActivity;
import com.solvaza.clarizen.data.activities.SelectionActivityData;
import com.solvaza.clarizen.data.query.GetItemsResponseData;
import com.solvaza.clarizen.handlers.PropertiesHandler;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.query.GetItemsRequest;
import com.solvaza.clarizen.network.query.ObjectRelationRequest;

import java.util.ArrayList;
import java.util.List;

public class FormBaseListField extends FormSelectionField implements View.OnClickListener, GetItemsRequest.Listener {

    /**
     * Replaced wholesale by the "entities" extra. It is null until a selection arrives and null
     * again after clear.
     */
    public ArrayList<GenericEntity> selectedEntities;
    /**
     * Sent to the activity as data.initialItemsIds. Being null is one of the conditions in onClick
     * for asking the activity to retrieve assigned items.
     */
    public ArrayList<String> initialItemsIds;
    /**
     * Cleared once initial items have been delivered, by broadcast or by network response. While
     * true, a clear triggers an ObjectRelationRequest and onClick may set retrieveAssigned.
     */
    public boolean hasMoreItems;
    /**
     * Used with relation as the request's objectId. Its type name, from typeNameFromId, is passed
     * to convertRelationResult.
     */
    public String sourceId;
    public String relation;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("FormListField", "got It!");

        String broadcastTitle = intent.getStringExtra("title");

        // Several fields can register for the same action; the title picks the field that opened
        // the activity. A broadcast without a title is ignored but still unregisters the receiver.
        if (broadcastTitle!=null && broadcastTitle.equals(title)) {

            ArrayList<GenericEntity> initial = (ArrayList<GenericEntity>)intent.getSerializableExtra("initialItems");

            // A non-null "initialItems" extra is converted and reported to optionalListener. In
            // that case the selection activity is not closed and the receiver stays registered.
            // Otherwise "entities" holds the user's choice.
            if (initial!=null) {

                this.convertRetrievedInitialItems(initial);
                return;
            }
            else {

                selectedEntities = (ArrayList<GenericEntity>)intent.getSerializableExtra("entities");
                this.updateFieldText();

                closeActivityFromIntent(intent);
            }


        }

        // Runs for every broadcast, matching or not, except an initial-items one. onClick registers
        // again on each tap, so one registration serves one selection.
        context.unregisterReceiver(this);
    }

    @Override
    public void hideSelectedIndicator() {
        selectedIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds one new entity per item. Its display field (looked up from the type of
     * relatedEntityId) holds displayName, "id" holds relatedEntityId, and linkId is copied only
     * when present. Example: an item with relatedEntityId X and displayName "A" and no linkId
     * gives {displayField: "A", id: X}, and X is appended to the id list.
     */
    private void convertRetrievedInitialItems(ArrayList<GenericEntity> initial) {

        hasMoreItems = false;
        List<GenericEntity> converted = new ArrayList();

        ArrayList<String> ids = new ArrayList<>();

        for (GenericEntity item : initial) {

            GenericEntity convertedItem = new GenericEntity();

            // The display field is looked up per item, so items of different types get different
            // keys.
            String displayField = APP.metadata().getTypeDisplayField(GenericEntityHelper.typeNameFromId((String)item.getValue("relatedEntityId")));
            convertedItem.setValue(displayField,item.getValue("displayName"));

            String relatedEntityId = (String)item.getValue("relatedEntityId");

            convertedItem.setValue("id",relatedEntityId);

            String linkId = (String)item.getValue("linkId");

            if (linkId!=null) {

                convertedItem.setValue("linkId", linkId);
            }

            converted.add(convertedItem);

            ids.add(relatedEntityId);
        }

        // The new id list is stored before the listener runs, so a later onClick sends these ids
        // and skips retrieveAssigned.
        initialItemsIds = ids;

        // Only optionalListener receives the converted list; selectedEntities is left unchanged.
        optionalListener.formBaseField_didRetrieveInitialItems(this,converted);

    }

    @Override
    protected void tapFieldChanged() {

        if (clearWasPressed == true) {

            clearWasPressed = false;  //clear was pressed so no need to check later again, also clearing input value

            initialItemsIds = null;
            selectedEntities = null;
            listener.selectionFieldDoneWithValue(this, null);

            // If the request fails, hasMoreItems stays true while initialItemsIds is null, so the
            // next onClick asks the activity to retrieve the assigned items instead.
            if (hasMoreItems) {

                // This field is the request's listener, so the result comes back to
                // getItemsRequestSuccess or getItemsRequestError.
                ObjectRelationRequest request = new ObjectRelationRequest(this);
                request.relation = relation;
                request.objectId = sourceId;

                // The progress view shown here is removed in getItemsRequestSuccess or
                // getItemsRequestError.
                UIHelper.showWaitingProgressView(tapFieldText.getContext());
                APP.network().sendRequest(request);

            }
        }

        else {

            // May pass null if nothing has been chosen yet.
            listener.selectionFieldDoneWithValue(this, selectedEntities);
        }

    }

    @Override
    public void setView(View view) {
        super.setView(view);
        // The whole main layout becomes the tap target, attached after the base class has handled
        // the view.
        tapFieldMainLayout.setOnClickListener(this);
    }

    /**
     * Rebuilds initialItemsIds from the selected entities' ids, so the next tap preselects them,
     * and shows their joined display names. selectedEntities must be non-null here.
     */
    public void updateFieldText() {

        initialItemsIds = new ArrayList<>();

        for (GenericEntity e : selectedEntities) {
            this.initialItemsIds.add(e.id());
        }

        tapFieldText.setText(UIHelper.getJointDisplayNames(selectedEntities));

    }

    public void onClick(View v) {

        selectedIndicator.setVisibility(View.VISIBLE);
        listener.selectedIndicatorShown(this, null);

        IntentFilter filter = new IntentFilter();
        filter.addAction(UIHelper.getRefToObjectRegistrationAction());
        // Registration happens before the activity starts, so the receiver is already listening
        // when the activity broadcasts its result.
        registerSelectionReceiver(v.getContext(), filter);

        Intent intent= new Intent(v.getContext(), MultiSelectionActivity.class);

        // The context comes from a View and may not be an Activity; starting an activity from a
        // non-activity context needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        SelectionActivityData data = new SelectionActivityData();

        data.titleStr = title;
        data.initialItemsIds = initialItemsIds;
        data.typeName = referenceType;

        String displayField = APP.metadata().getTypeDisplayField(referenceType);
        data.displayField = displayField;

        // Example: after a clear whose relation request failed, relation and sourceId are set,
        // initialItemsIds is null and hasMoreItems is true, so the activity is given relation and
        // sourceId to fetch the assigned items.
        if (this.relation!=null && this.sourceId!=null && this.initialItemsIds==null && hasMoreItems) {

            data.retrieveAssigned = true;
            data.relation = this.relation;
            data.sourceId = this.sourceId;
        }

        intent.putExtra("selectionData",data);

        v.getContext().startActivity(intent);
    }

    @Override
    public void getItemsRequestSuccess(GetItemsRequest request, Object data, boolean local) {

        // Cleared before conversion, so a later clear does not fetch again.
        this.hasMoreItems = false;

        GetItemsResponseData responseData = (GetItemsResponseData)data;

        // Unlike convertRetrievedInitialItems, this path does not update initialItemsIds.
        List<GenericEntity> converted = PropertiesHandler.convertRelationResult(responseData.convertEntities(), this.relation,GenericEntityHelper.typeNameFromId(this.sourceId));

        optionalListener.formBaseField_didRetrieveInitialItems(this,converted);

        UIHelper.removeWaitingProgressView();
    }

    @Override
    public void getItemsRequestError(GetItemsRequest request, ResponseError error) {

        // hasMoreItems is left true, so later clears and taps can try the relation again.
        UIHelper.removeWaitingProgressView();
    }

    private void registerSelectionReceiver(Context context, IntentFilter filter) {
        UIHelper.registerAppReceiver(context, this, filter);
    }
}
