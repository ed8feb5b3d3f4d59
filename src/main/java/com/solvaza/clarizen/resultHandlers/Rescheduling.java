/*
 * Answers rescheduling questions that the server raises for a bulk request, then rebuilds and
 * resends that same request. handleQuestion must run first, because it stores the request that the
 * later callbacks read. The five listed ids get a choice list; every other id gets a Cancel/Ok
 * dialog. A choice either replaces the bulk's sub-requests with the primary data-objects request
 * followed by a rescheduling request, or tags the primary request with a Rescheduling execution
 * option. Cancelling only removes the waiting progress view.
 */
package com.solvaza.clarizen.resultHandlers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.controls.controls.alerts.QuestionValues;
import com.solvaza.clarizen.controls.controls.alerts.QuestionView;
import com.solvaza.clarizen.data.metadata.describeMetadata.FieldValue;
import com.solvaza.clarizen.data.question.QuestionData;
import com.solvaza.clarizen.data.question.QuestionValue;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.network.bulk.RestRequest;
import com.solvaza.clarizen.network.dataObjects.DataObjectsRequest;
import com.solvaza.clarizen.network.dataObjects.ReschedulingRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Rescheduling implements ResultHandlerInterface, QuestionValues.QuestionValuesListener, QuestionView.QuestionViewListener {
    /**
     * Set by handleQuestion and reused by every callback to extract, modify and resend the
     * request.
     */
    private BulkExecuteRequest originalRequest;

    private final String rescheduleOptionA = "optionA";
    private final String rescheduleOptionB = "optionB";
    private final String rescheduleOptionC = "optionC";

    @Override
    public void handleQuestion(BaseRequest request, QuestionData questionData) {

        // Throws ClassCastException unless the request is a BulkExecuteRequest.
        originalRequest = (BulkExecuteRequest)request;

        if (questionData.id.equals(ResultHandlersFactory.RescheduleSubTreeForwardWarning) ||
                questionData.id.equals(ResultHandlersFactory.RescheduleSubTreeBackwardWarning) ||
                questionData.id.equals(ResultHandlersFactory.RescheduleStartEndConflictWarning) ||
                questionData.id.equals(ResultHandlersFactory.RescheduleEndStartConflictWarning) ||
                questionData.id.equals(ResultHandlersFactory.RescheduleUDChildren)) {

            List<QuestionValue> possibleValues = new ArrayList<QuestionValue>();

            possibleValues.add(new QuestionValue() {
                {
                    message = "Move all sub-items respectively";
                    id = rescheduleOptionA;
                }
            });

            possibleValues.add(new QuestionValue() {
                {
                    message = "Restore all defaults and reschedule all sub-items";
                    id = rescheduleOptionB;
                }
            });

            // Row 0 preselects option A for the four subtree and conflict warnings.
            int selectedRow = 0;

            if (questionData.id.equals(ResultHandlersFactory.RescheduleUDChildren)) {
                possibleValues.add(new QuestionValue() {
                    {
                        message = "Leave all manually set sub items as is";
                        id = rescheduleOptionC;
                    }
                });

                // Row 2 is the third entry, option C, which only the user-defined-children
                // question offers.
                selectedRow = 2;
            }

            QuestionValues view = new QuestionValues(APP.getContext())
                    .initWithTextAndValues(questionData.message + " Choose your preferred action:", possibleValues);

            view.setSelectedValueRow(selectedRow);
            view.listener = this;
            view.show();
        }
        else {
            // Button index 0 is Cancel and index 1 is Ok, which onButtonClicked relies on.
            QuestionView view = new QuestionView(APP.getContext()).initWithTextAndButtons(questionData.message,  new ArrayList<String>() {{
                add("Cancel");
                add("Ok");
            }});
            view.listener = this;
            view.show();
        }

    }


    /**
     * Picks the new date by precedence: StartDate, then RecurrenceStartDate (both set
     * changeStartDate), then DueDate, then RecurrenceEndDate. For example, an entity with only
     * DueDate set sends DueDate with changeStartDate left unchanged.
     */
    private void sendReschedulingType(String type, boolean manuallyChangeForReschedule) {
        DataObjectsRequest dataObjectsRequest = extractPrimaryRequest();

        if (dataObjectsRequest != null) {
            ReschedulingRequest reschedulingRequest = new ReschedulingRequest(null);

            Object date = dataObjectsRequest.entity.getValue("StartDate");
            if (date != null)
                reschedulingRequest.changeStartDate = true;
            else {
                date = dataObjectsRequest.entity.getValue("RecurrenceStartDate");
                if (date != null)
                    reschedulingRequest.changeStartDate = true;
                else {
                    date = dataObjectsRequest.entity.getValue("DueDate");
                    if (date == null) {
                        date = dataObjectsRequest.entity.getValue("RecurrenceEndDate");
                    }
                }
            }

            // If none of the four date fields is set, nothing is sent.
            if (date != null) {

                Map<String, Object> values = dataObjectsRequest.entity.getFieldValues();

                // Removes all four date fields from the entity's field-value map; the chosen date
                // travels in reschedulingRequest.date instead.
                values.remove("StartDate");
                values.remove("DueDate");
                values.remove("RecurrenceStartDate");
                values.remove("RecurrenceEndDate");

                reschedulingRequest.date = date.toString();
                reschedulingRequest.entityId = dataObjectsRequest.entity.id();
                reschedulingRequest.reschedulingType = type;
                // True only for the CancelUDFlag choice.
                reschedulingRequest.stopIfNotOnlyChildrenConflicts = manuallyChangeForReschedule;

                // A Duration value, if present, is sent as its string form in durationType.
                Object durationOptions = dataObjectsRequest.entity.getValue("Duration");
                if (durationOptions != null) {
                    reschedulingRequest.durationType = durationOptions.toString();
                }

                // Any other sub-requests are dropped, and the primary request must come before the
                // rescheduling request.
                originalRequest.requests.clear();
                originalRequest.addRequest(dataObjectsRequest);

                originalRequest.addRequest(reschedulingRequest);

                resendOriginalRequest();
            }
        }

    }

    /**
     * Notifies questionListener, if there is one, before the same bulk object goes back to the
     * network.
     */
    private void resendOriginalRequest() {
        if(originalRequest.questionListener != null ) {
            originalRequest.questionListener.willDisplayQuestion(originalRequest);
        }
        APP.network().sendRequest(originalRequest);
    }

    private DataObjectsRequest extractPrimaryRequest() {
        DataObjectsRequest dataObjectsRequest = null;

        // looking for request that is marked as Primary

        for (RestRequest restRequest : originalRequest.requests) {
            // Each RestRequest is unwrapped to reach the BaseRequest it carries.
            BaseRequest request = restRequest.requestWrapper.getRequest();
            if (request instanceof DataObjectsRequest) {
                dataObjectsRequest = (DataObjectsRequest) request;

                // A DataObjectsRequest that is not primary is skipped, and the search continues.
                if (dataObjectsRequest.isPrimaryRequest)
                    return dataObjectsRequest;
            }
        }

        // Returns null when there is no primary request, even if non-primary ones were found;
        // callers then send nothing.
        return null;
    }

    @Override
    public void questionValueDidSelectValue(String valueId) {
        // Option A sends MoveUDDates without the stop flag; option B sends CancelUDFlag with it.
        if (valueId.equals(rescheduleOptionA))
            sendReschedulingType("MoveUDDates", false);
        else if (valueId.equals(rescheduleOptionB))
            sendReschedulingType("CancelUDFlag", true);
        else { // rescheduleOptionC
            // Any other id is treated as option C: the sub-requests stay as they are, and only the
            // primary request gets an execution option.
            DataObjectsRequest dataObjectsRequest = extractPrimaryRequest();
            if (dataObjectsRequest != null) {
                List<FieldValue> requestOptions = new ArrayList<FieldValue>();
                requestOptions.add(new FieldValue() {
                    {
                        fieldName = "Rescheduling";
                        value = "1";
                    }
                });
                // Sets a single Rescheduling option with value "1" on the primary request.
                dataObjectsRequest.setExecutionOptions(requestOptions);

                resendOriginalRequest();
            }
        }
    }

    @Override
    public void questionValueDidCancel() {
        UIHelper.removeWaitingProgressView();
    }

    @Override
    public void onButtonClicked(QuestionView questionView, int buttonIndex, String buttonTitle) {
        // Ok acts like option A; Cancel, or any other index, only removes the progress view.
        if (buttonIndex == 1) {
            sendReschedulingType("MoveUDDates", false);
        } else {
            UIHelper.removeWaitingProgressView();
        }
    }
}
