/*
 * Gives comment-like items a Delete action appended after the base item actions; the params map is
 * passed to the superclass unchanged.
 */
package com.solvaza.clarizen.definitions.comment;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.BaseDefinition;

import java.util.List;
import java.util.Map;

public class CommentDefinitions extends BaseDefinition {
    @Override
    public List<ActionDefinition> itemActionsWithParams(Map<String, Object> params, boolean selected){
        List<ActionDefinition> results = super.itemActionsWithParams(params,selected);
        ActionDefinition deleteAction = new ActionDefinition();
        deleteAction.handler = "Delete";
        deleteAction.title= "Delete";
        deleteAction.icon = selected? R.drawable.ic_delete_white : R.drawable.ic_delete_black;
        results.add(deleteAction);
        return results;
    }

}
