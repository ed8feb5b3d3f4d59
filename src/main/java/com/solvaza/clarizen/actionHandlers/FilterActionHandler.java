/*
 * Runs the filter screen as an activity for a result. handleWithObjectPersonalData gets
 * FilterActionData through the "getDataForFilter" hook and signals readiness only when that data
 * and its filtersView both exist. The overrides report FiltersActivity as the activity, ask for a
 * result, and supply no prepared fragment.
 */
package com.solvaza.clarizen.actionHandlers;

import android.app.Fragment;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.activities.FiltersActivity;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.dataObjects.FilterActionData;

import java.util.List;

public class FilterActionHandler extends BaseActionHandler{

    public FilterActionData actionsData;

    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> objectPersonalData){

        this.actionsData = (FilterActionData) this.invokeMethodByNameWithParams("getDataForFilter");
        // Null data or a missing filtersView ends the action silently, with no ready signal.
        if (this.actionsData != null && this.actionsData.filtersView != null){
            this.invokeMethodByNameWithParams("actionHandlerReadyForExecute", this);
        }
    }

    @Override
    public Integer getActivityForResultRequestCode() {
        // This request code identifies the result coming back from FiltersActivity.
        return Constants.REQUEST_CODE_FILTER;
    }

    @Override
    public boolean doActivityForResult() {
        return true;
    }



    @Override
    public Fragment getPreparedFragment() {
        return null;
    }



    @Override
    public Class getActivityClassType() {
        return FiltersActivity.class;
    }
}
