/*
 * Runs the "FollowUnfollow" action on the selected objects, which requires personal data.
 * shouldUseActionToggleAttributes is true only when the list is non-empty and every item is
 * already followed; for example, two items with one not followed gives false. getActionParams adds
 * "toggleToTrue" as the negation of the inherited toggledStateUsed flag.
 */
package com.solvaza.clarizen.actionHandlers;

import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;

import java.util.List;
import java.util.Map;

public class FollowActionHandler extends BaseActionHandler{

    @Override
    public boolean personalDataRequired() {
        return true;
    }

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> objectPersonalData) {
        this.actionName = "FollowUnfollow";
        this.execute();
    }


    protected boolean shouldUseActionToggleAttributes(List<ObjectPersonalResponseData> objectPersonalData){

        if (objectPersonalData != null && !objectPersonalData.isEmpty()) {
            for (ObjectPersonalResponseData objectPersonalResponseData : objectPersonalData) {
                if (!objectPersonalResponseData.isFollowing) {
                    return false;
                }
            }
            return true;
        }
        // A null or empty list counts as not followed.
        return false;
    }

    @Override
    public Map<String, Object> getActionParams() {
        Map<String, Object> params = super.getActionParams();
        params.put("toggleToTrue", !this.toggledStateUsed);
        return params;
    }
}
