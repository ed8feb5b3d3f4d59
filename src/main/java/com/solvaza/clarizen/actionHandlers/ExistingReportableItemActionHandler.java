/*
 * Opens an add-related form over the current user's "AssignedWorkItems" relation so existing work
 * items can be picked, then reports the selection back. handleWithObjectPersonalData gets the user
 * id and the view through named hooks, configures an AddRelatedHandler with this class as its
 * listener, and shows the form. The handler later calls addRelatedHandlerIsDone, which forwards
 * the success flag and the selected items to the "actionHandlerReportableCreated" hook. The other
 * three listener callbacks do nothing.
 */
package com.solvaza.clarizen.actionHandlers;

import android.view.View;

import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.handlers.AddRelatedHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExistingReportableItemActionHandler extends BaseActionHandler implements AddRelatedHandler.AddRelatedListener {

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> objectPersonalData) {

        //the parameter should be the current user id
        Object params = this.invokeMethodByNameWithParams("actionHandlerGetParamsForHandle", this);
        // Stays empty when the params hook returns null or something other than a HashMap, so the
        // relation is then built with an empty resource id.
        String currentUser = "";
        if (params != null && params instanceof HashMap) {
            currentUser = ((Map) params).get("currentUser").toString();
        }

        AddRelatedHandler handler = new AddRelatedHandler().initWithRelationAndResourceId("AssignedWorkItems", currentUser);
        handler.availableItemsQueryName = "AvailableWIForTimesheet";
        handler.listener = this;
        handler.hideFab = true;

        View view = (View)this.invokeMethodByNameWithParams("actionHandlerGetViewToShow", this);
        handler.showForm(view);
    }

    @Override
    public void addRelatedHandlerIsReadyWithEntitySelectionFragment(AddRelatedHandler handler) {
    }

    @Override
    public void addRelatedHandlerIsReadyWithAddEditFragment(AddRelatedHandler handler) {
    }

    @Override
    public void addRelatedHandlerDidCreateRelationSheet(View view) {
    }

    @Override
    public void addRelatedHandlerIsDone(AddRelatedHandler handler, boolean didSucceed) {
        this.invokeMethodByNameWithParams("actionHandlerReportableCreated", this, didSucceed, handler.getSelectedItems());
    }
}
