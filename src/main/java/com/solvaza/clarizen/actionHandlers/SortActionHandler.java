/*
 * Fetches sorting view data by name, signals readiness, and then has SortingActivity started for a
 * result under the fixed REQUEST_CODE_SORT code, which lets the caller recognise the returned sort
 * choice. getSortingActionData returns the fetched data and is null until handling has run.
 */
package com.solvaza.clarizen.actionHandlers;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.activities.SortingActivity;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.dataObjects.SortingActionData;

import java.util.List;

public class SortActionHandler extends BaseActionHandler
{
    private SortingActionData sortingActionData;

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> availabilityData)
    {
        sortingActionData = (SortingActionData) invokeMethodByNameWithParams("actionHandlerGetSortingViewData");
        invokeMethodByNameWithParams("actionHandlerReadyForExecute", this);
    }

    @Override
    public Integer getActivityForResultRequestCode()
    {
        return Constants.REQUEST_CODE_SORT;
    }

    public SortingActionData getSortingActionData()
    {
        return sortingActionData;
    }

    @Override
    public Class getActivityClassType()
    {
        return SortingActivity.class;
    }

    @Override
    public boolean doActivityForResult()
    {
        return true;
    }
}
