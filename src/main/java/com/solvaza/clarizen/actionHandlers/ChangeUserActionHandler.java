/*
 * Lets the user choose a different user on a single-selection screen and hands the chosen entity
 * to the listener. The action icon reflects an "isCurrentUser" flag in the params. The selection
 * screen is set up for the User type with a "Me" button. The chosen user comes back as a
 * broadcast, which this handler receives through the receiver it registered before opening the
 * screen.
 */
package com.solvaza.clarizen.actionHandlers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.activities.SingleSelectionActivity;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.activities.SelectionActivityData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeUserActionHandler extends BaseActionHandler {

    @Override
    public Map<String, Object> getActionAttributes(ActionDefinition action, Object obj, List<ObjectPersonalResponseData> personalResponses) {
        Map<String, Object> attributes = new HashMap<String, Object>();
        if ((obj != null) && (obj instanceof HashMap<?,?>) &&
                ((HashMap) obj).containsKey("isCurrentUser")) {
            // The icon depends on whether the selected user is the current user
            attributes.put("icon", Boolean.parseBoolean(((HashMap) obj).get("isCurrentUser").toString()) ? action.icon : action.toggleIcon);
        } else {
            attributes.put("icon", action.toggleIcon);
        }
        attributes.put("text", (action.title != null && !action.title.isEmpty()) ? action.title : "");
        attributes.put("disabled", action.disabled);
        return attributes;
    }

    @Override
    public Class getActivityClassType() {
        return SingleSelectionActivity.class;
    }

    @Override
    public SelectionActivityData getSelectionActivityData() {
        // Starts from the base selection data and overrides only the type, display field, title
        // and bottom-left button.
        SelectionActivityData data = super.getSelectionActivityData();
        data.typeName = "User";
        data.displayField = APP.metadata().getTypeDisplayField("User");
        data.titleStr = "Change User";
        data.leftBottomBtn = "Me";
        return data;
    }

    /**
     * Registers this handler for the selection broadcast and opens the user selection activity.
     */
    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> responseData) {
        IntentFilter refFilter = new IntentFilter(UIHelper.getRefToObjectRegistrationAction());
        // The listener supplies the context the receiver is registered on.
        Context cntxReg = (Context)invokeMethodByNameWithParams("actionHandlerGetListenerContext", this);
        UIHelper.registerAppReceiver(cntxReg, this, refFilter);
        // The same filter is passed on when the listener opens the selection activity.
        invokeMethodByNameWithParams("actionHandlerOpenSelectionActivity", this, refFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The "entity" extra is forwarded as is, even if it is absent and therefore null.
        Object entity = intent.getSerializableExtra("entity");
        invokeMethodByNameWithParams("actionHandlerChangeUserDone", this, entity);
        // Unregistering after the first delivery means each registration handles only one
        // selection.
        context.unregisterReceiver(this);
    }
}
