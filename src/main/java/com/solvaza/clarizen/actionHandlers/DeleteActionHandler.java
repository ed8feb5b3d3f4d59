/*
 * Confirms with the user, then deletes every entity the listener returns in a single bulk request.
 * The bulk request and each inner delete name this handler as the question listener. Waiting
 * therefore ends while a server question is displayed and starts again when the request is resent.
 * On success, the first request's execution options decide between a "Customer updated" result and
 * a deletion message. Errors end waiting and show a "Delete failed" dialog.
 */
package com.solvaza.clarizen.actionHandlers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.controls.controls.alerts.QuestionView;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.bulk.BulkResponseItem;
import com.solvaza.clarizen.data.metadata.describeMetadata.FieldValue;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.QuestionListener;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.network.dataObjects.DataObjectsRequest;
import com.solvaza.clarizen.valueTypes.permissions.PermissionsValue;

import java.util.ArrayList;
import java.util.List;

public class DeleteActionHandler extends BaseActionHandler implements QuestionView.QuestionViewListener, BulkExecuteRequest.Listener, QuestionListener {
    /**
     * The sources are checked in order. First, personal responses whose authorized methods include
     * "Delete". If there are no responses and timesheetHandling is off, entity permissions that
     * include Delete are checked instead. If there are no responses and timesheetHandling is on,
     * the action is always deletable. One match is enough: with two entities where only the second
     * has Delete permission, the result is true.
     */
    @Override
    public boolean isEnabledForSelectedItems(List<GenericEntity> entities, Object obj, List<ObjectPersonalResponseData> personalResponses) {
        boolean enabled = super.isEnabledForSelectedItems(entities, obj, personalResponses);

        boolean deletable = false;

        if (enabled) {
            // A non-empty response list takes precedence, so entity permissions are never
            // consulted even if no response authorizes "Delete".
            if (personalResponses != null && !personalResponses.isEmpty()) {
                for (ObjectPersonalResponseData responseData : personalResponses) {
                    if (responseData.authorizedMethods != null &&
                            responseData.authorizedMethods.contains("Delete")) {
                        deletable = true;
                        break;
                    }
                }
            } else if (!timesheetHandling) {
                for (GenericEntity entity : entities) {
                    PermissionsValue permissions = entity.permissions();
                    if (permissions != null &&
                            permissions.objectPermissions.contains(PermissionsValue.ObjectPermissions.Delete)) {
                        deletable = true;
                        break;
                    }
                }
            } else {
                deletable = true;
            }
        }

        return (enabled && deletable);
    }

    @Override
    public boolean personalDataRequired() {
        return true;
    }

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> responseData) {
        // The dialog uses the app context from ActivitiesDataManager; its button indexes follow
        // the list order, Cancel then Ok.
        QuestionView deleteQuestionForm = new QuestionView(ActivitiesDataManager.getAppContext());
        deleteQuestionForm.initWithTextAndButtons("Are you sure you want to delete this item ?", new ArrayList<String>() {{
            add("Cancel");
            add("Ok");

        }});
        deleteQuestionForm.listener = this;
        deleteQuestionForm.show();
    }

    @Override
    public void onButtonClicked(QuestionView sender, int buttonIndex, String buttonTitle) {
        // 0 is Cancel button
        if (buttonIndex == 1) {
            invokeMethodByNameWithParams("actionHandlerDidStartWaiting", this);

            List<GenericEntity> entities = (List<GenericEntity>) invokeMethodByNameWithParams("actionHandlerGetEntities", this);
            List<BaseRequest> requests = new ArrayList<BaseRequest>();

            for (GenericEntity entity : entities) {
                // Inner requests get no listener of their own; results arrive through the bulk
                // request's listener, which is this handler.
                DataObjectsRequest request = new DataObjectsRequest(null);
                request.questionListener = this;
                request.operation = DataObjectsRequest.Operation.Delete;
                request.entityId = entity.id();
                requests.add(request);
            }

            BulkExecuteRequest bulkExecuteRequest = new BulkExecuteRequest(this, requests, true);
            bulkExecuteRequest.questionListener = this;
            APP.network().sendRequest(bulkExecuteRequest);
        }
    }

    @Override
    public void bulkExecuteRequestSuccess(BulkExecuteRequest request, List<BulkResponseItem> responses, boolean fromCache) {
        invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);

        // Only the first inner request is inspected, so with mixed types the message uses the
        // first entity's type.
        DataObjectsRequest objectsRequest = (DataObjectsRequest) request.requests.get(0).requestWrapper.getRequest();

        FieldValue fieldValue;
        // Only the first execution option is checked; a null option list yields null, which leads
        // to the deletion message.
        fieldValue = objectsRequest.getExecutionOptions() == null ? null : objectsRequest.getExecutionOptions().get(0);
        // All four must hold: an option is present, the id's type is Customer, the option's field
        // name matches this key, and its value parses as "true". Otherwise the ordinary deletion
        // path runs.
        if (fieldValue != null &&
                (GenericEntityHelper.typeNameFromId(objectsRequest.entityId).equals("Customer")) &&
                (fieldValue.fieldName.equals("BCS.Core.Messages.Keys.CustomerSubsystem_CannotBeDeletedReason")) &&
                Boolean.parseBoolean(fieldValue.value.toString())) {
            invokeMethodByNameWithParams("actionHandlerDidFinishedExecuteAction", this, true, "Customer updated");
        } else {
            String typeLabel = APP.metadata().getTypeLabel(GenericEntityHelper.typeNameFromId(objectsRequest.entityId));
            // Deletions use a separate listener method from other finished actions.
            invokeMethodByNameWithParams("actionHandlerDidFinishedExecuteDelete", this, typeLabel + " deleted");
        }
    }

    @Override
    public void bulkExecuteRequestError(BulkExecuteRequest request, ResponseError error) {
        invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);
        ErrorMessage errorMessage = new ErrorMessage(getAppContext());
        errorMessage.initWithErrorAndTitle(error.message, "Delete failed");
        errorMessage.show();
    }

    @Override
    public void willDisplayQuestion(Object obj) {
        // Waiting is ended so the user can answer the question.
        invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);
    }

    @Override
    public void requestWillBeResend(BaseRequest request) {
        // Waiting starts again when the request is resent after the question.
        invokeMethodByNameWithParams("actionHandlerDidStartWaiting", this);
    }
}
