/*
 * Fetches search data by name, signals readiness, and then opens the related-items search or the
 * plain search, depending on that data. When the activity finishes, it forwards that completion by
 * name.
 */
package com.solvaza.clarizen.actionHandlers;

import android.app.Fragment;

import com.solvaza.clarizen.activities.SearchActivity;
import com.solvaza.clarizen.activities.SearchRelatedActivity;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.dataObjects.SearchActionData;

import java.util.List;

public class SearchActionHandler extends BaseActionHandler
{
    public SearchActionData actionsData;

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> custumData)
    {
        actionsData = (SearchActionData)invokeMethodByNameWithParams("getDataForSearch");
        invokeMethodByNameWithParams("actionHandlerReadyForExecute", this);
    }

    @Override
    public Class getActivityClassType()
    {
        // Reads actionsData, so handleWithObjectPersonalData must run first; a null
        // relatedItemData selects the plain search.
        if (actionsData.relatedItemData != null) return SearchRelatedActivity.class;
        else return SearchActivity.class;
    }

    @Override
    public void notifyOnActivityDone()
    {
        invokeMethodByNameWithParams("actionHandlerOnActivityDone", this);
    }

    /**
     * No fragment is supplied; the chosen activity does the work.
     */
    @Override
    public Fragment getPreparedFragment() { return null; }
}
