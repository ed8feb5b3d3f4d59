/*
 * Builds the item actions for contact-person records by appending to the base item list: Add
 * Related when allowed, then Set As Main Contact, Delete and More.
 */
package com.solvaza.clarizen.definitions.customer;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.BaseDefinition;

import java.util.List;
import java.util.Map;

public class ContactPersonDefinitions extends BaseDefinition {
    @Override
    public List<ActionDefinition> itemActionsWithParams(Map<String, Object> params, boolean selected){
        List<ActionDefinition> results = super.itemActionsWithParams(params,selected);

        // Stricter than the case check: a null map or an absent key hides Add Related, and the
        // stored value's text must parse as true, such as "true" or Boolean.TRUE.
        if(params  != null &&
            params.containsKey("hasRelationsToAdd") &&
           Boolean.parseBoolean( params.get("hasRelationsToAdd").toString() ) ){
            ActionDefinition addRelatedAction = new ActionDefinition();
            addRelatedAction.handler = "ChooseRelation";
            addRelatedAction.icon = selected ? R.drawable.ic_add_white : R.drawable.ic_add;
            addRelatedAction.title = "Add Related";
            results.add(addRelatedAction);
        }

        // Set As Main Contact is always added, whatever params holds.
        ActionDefinition mainAction = new ActionDefinition();
        mainAction.handler = "SetAsMainContact";
        mainAction.title ="Set As Main Contact";
        mainAction.icon = selected ? R.drawable.ic_contact_main_white: R.drawable.ic_contact_main;
        results.add(mainAction);

        ActionDefinition deleteAction = new ActionDefinition();
        deleteAction.handler = "Delete";
        deleteAction.title = "Delete";
        deleteAction.icon = selected ? R.drawable.ic_delete_white : R.drawable.ic_delete_black;
        results.add(deleteAction);

        // More has a title and the item overlay type, and is always added last.
        ActionDefinition moreAction = new ActionDefinition();
        moreAction.handler = "More";
        moreAction.title="More";
        moreAction.icon = selected ? R.drawable.ic_more_white : R.drawable.ic_more;
        moreAction.moreActionType = ActionDefinition.ActionType.ActionsTypeItemOverlay;
        results.add(moreAction);

        return results;
    }

}
