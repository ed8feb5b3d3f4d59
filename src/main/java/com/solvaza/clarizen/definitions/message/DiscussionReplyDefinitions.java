/*
 * Adds a Delete action with the dark delete icon to the base row actions for discussion replies;
 * whiteIcons is passed to the base call but does not change this icon.
 */
package com.solvaza.clarizen.definitions.message;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.BaseDefinition;

import java.util.List;

public class DiscussionReplyDefinitions extends BaseDefinition {

    @Override
    public List<ActionDefinition> moduleRowActions(boolean whiteIcons) {
        List<ActionDefinition> result = super.moduleRowActions(whiteIcons);

        ActionDefinition delete = new ActionDefinition();
        delete.icon = R.drawable.ic_delete_black;
        delete.handler = "Delete";
        delete.title = "Delete";
        result.add(delete);

        return result;
    }
}
