/*
 * Edits a filter on a predefined pickup list, whose options are fetched from the server rather
 * than read from metadata. The field name is taken from the intent before the picklist setup runs,
 * because that setup calls the overridden setItems. setItems sends a request. The success callback
 * then builds items from the returned id and display name pairs and attaches the adapter. On error
 * the adapter is built over an empty list. Only "in" and "not in" operators are offered.
 */
package com.solvaza.clarizen.filtering.editorsActivities;

import android.os.Bundle;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.metadata.PredefinedPickups.PredefinedPickupValue;
import com.solvaza.clarizen.data.metadata.PredefinedPickups.PredefinedPickupsResponseData;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValueList;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.metadata.PredefinedPickupsRequest;

import java.util.ArrayList;
import java.util.List;

public class FilterPredefinedPickuplistActivity extends FilterPicklistActivity implements PredefinedPickupsRequest.Listener {
    private String fieldName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must happen before super.onCreate, which calls setItems, and setItems needs fieldName
        // for the request.
        this.fieldName = getIntent().getStringExtra("fieldName");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setItems() {
        // The request is sent without blocking. Items stay unset and no adapter is attached until
        // one of the listener callbacks below runs.
        PredefinedPickupsRequest request = new PredefinedPickupsRequest(this, typeName, fieldName);
        APP.dataAccess().retrieve(request);
    }

    @Override
    protected List<FormPickupValue> getOperatorTypes() {
        FormPickupValueList res = new FormPickupValueList();
        res.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_IN), getResources().getString(R.string.FilterOperatorIn)));
        res.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_IN), getResources().getString(R.string.FilterOperatorNonIn)));
        return res;
    }

    @Override
    public void predefinedPickupsRequestSuccess(PredefinedPickupsRequest request, PredefinedPickupsResponseData responseData) {
        // Each result's id becomes the pickup value, which selection keys are matched against. Its
        // displayName becomes the label.
        this.items = new ArrayList<FormPickupValue>();
        for (int i=0; i<responseData.items.size(); i++)
        {
            PredefinedPickupValue userValue = responseData.items.get(i);
            FormPickupValue value = new FormPickupValue(userValue.id, userValue.displayName);
            this.items.add(value);
        }
        initAdapter();
    }

    @Override
    public void predefinedPickupsRequestError(PredefinedPickupsRequest request, ResponseError error) {
        // Fall back to an empty list so the picker is still set up as for an empty response.
        this.items = new ArrayList<FormPickupValue>();
        initAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_picklist;
    }
}
