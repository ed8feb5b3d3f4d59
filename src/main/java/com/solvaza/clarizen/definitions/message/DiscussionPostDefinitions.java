/*
 * Sets the menu actions for discussion posts in the module view, on the post item screen and on
 * each row. All three lists start from a base list and append Delete and Share, and the module and
 * row lists also add View. The module list uses white icons and order values. The item list uses
 * the dark icons whatever whiteIcons is. The row list chooses its icons by whiteIcons and sets no
 * order or show-as-action values.
 */
package com.solvaza.clarizen.definitions.message;

import android.view.MenuItem;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.BaseDefinition;

import java.util.List;
import java.util.Map;

public class DiscussionPostDefinitions extends BaseDefinition {

    @Override
    public List<ActionDefinition> moduleActions() {
        List<ActionDefinition> result = super.moduleActions();


        ActionDefinition delete = new ActionDefinition();
        delete.icon = R.drawable.ic_delete_white;
        // Delete, Share and View take order 100, 200 and 300, and each is marked
        // SHOW_AS_ACTION_IF_ROOM.
        delete.order = 100;
        delete.handler = "Delete";
        delete.title = "Delete";
        delete.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        result.add(delete);

        ActionDefinition share = new ActionDefinition();
        share.icon = R.drawable.ic_share_white;
        share.order = 200;
        share.handler = "Share";
        share.title = "Share";
        share.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        result.add(share);

        ActionDefinition view = new ActionDefinition();
        view.icon = R.drawable.ic_forward_white;
        view.order = 300;
        view.handler = "View";
        view.title = "View";
        view.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        result.add(view);

        return result;
    }

    @Override
    public List<ActionDefinition> itemActionsWithParams(Map<String, Object> params, boolean whiteIcons) {
        List<ActionDefinition> result = super.itemActionsWithParams(params, whiteIcons);

        ActionDefinition delete = new ActionDefinition();
        // The dark icons are fixed here; the whiteIcons argument only reaches the base call.
        delete.icon = R.drawable.ic_delete_black;
        delete.order = 100;
        delete.handler = "Delete";
        delete.title = "Delete";
        delete.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        result.add(delete);

        ActionDefinition share = new ActionDefinition();
        share.icon = R.drawable.ic_share;
        share.order = 100;
        share.handler = "Share";
        share.title = "Share";
        share.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        result.add(share);

        return result;
    }

    @Override
    public List<ActionDefinition> moduleRowActions(boolean whiteIcons){
        List<ActionDefinition> result = super.moduleActions();


        ActionDefinition delete = new ActionDefinition();
        // Row entries set neither order nor showAsAction, so those fields keep whatever
        // ActionDefinition holds by default.
        delete.icon = whiteIcons ? R.drawable.ic_delete_white : R.drawable.ic_delete_black;
        delete.handler = "Delete";
        delete.title = "Delete";
        result.add(delete);

        ActionDefinition share = new ActionDefinition();
        share.icon = whiteIcons ? R.drawable.ic_share_white : R.drawable.ic_share;
        share.handler = "Share";
        share.title = "Share";
        result.add(share);

        ActionDefinition view = new ActionDefinition();
        // View uses the forward icon in both colour variants.
        view.icon = whiteIcons ? R.drawable.ic_forward_white : R.drawable.ic_forward;
        view.handler = "View";
        view.title = "View";
        result.add(view);

        return result;
    }
}
