/*
 * Runs the "ApprovalsRequest" server action on the selected items as soon as it is handled,
 * through the base execute flow. It is enabled only when the first selected entity has a "State"
 * pickup whose value is found within "/State/Submitted", and the base checks also pass.
 */
package com.solvaza.clarizen.actionHandlers;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.valueTypes.PickupValue;

import java.util.List;

public class ApprovalRequestActionHandler extends BaseActionHandler {
    public ApprovalRequestActionHandler() {
        actionName = "ApprovalsRequest";
    }

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> objectPersonalData) {
        execute();
    }

    @Override
    public boolean isEnabledForSelectedItems(List<GenericEntity> entities, Object value, List<ObjectPersonalResponseData> objectPersonalData) {
        // Only the first entity is checked. The list must not be empty here, because get(0) is
        // called before the base class's empty-selection check.
        PickupValue pickup = entities.get(0).valueAs(PickupValue.class, "State");
        if (pickup == null) {
            return false;
        }

        return super.isEnabledForSelectedItems(entities, value, objectPersonalData) && "/State/Submitted".contains(pickup.getValue());
    }
}
