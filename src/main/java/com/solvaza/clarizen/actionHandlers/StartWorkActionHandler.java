/*
 * Lets the user pick a work item and then starts a stopwatch on it. handleWithObjectPersonalData
 * registers this handler as a broadcast receiver and requests a single-selection screen, which
 * getSelectionActivityData configures. When the chosen entity arrives, onReceive stores it,
 * unregisters and calls execute, which draws on getObjectIds and getActionParams. The result is
 * copied into the app-wide APP.stopWatch() state, so execute must only run after a selection has
 * been received.
 */
package com.solvaza.clarizen.actionHandlers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.activities.SingleSelectionActivity;
import com.solvaza.clarizen.data.actions.ExecuteActionData;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.activities.SelectionActivityData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartWorkActionHandler extends BaseActionHandler{

    /**
     * Set only in onReceive; getObjectIds reads it, so it has to be filled before execute runs.
     */
    protected GenericEntity selectedEntity;


    @Override
    public Map<String, Object> getActionAttributes(ActionDefinition actionDefinition, Object sender, List<ObjectPersonalResponseData> personalResponseDatas) {

        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("icon", actionDefinition.icon);
        // A null title and an empty title both become "", so the "text" attribute is never null.
        String title = actionDefinition.title != null && !actionDefinition.title.isEmpty() ? actionDefinition.title : "";
        attributes.put("text", title);
        attributes.put("disabled", actionDefinition.disabled);
        return attributes;
    }

    @Override
    protected void handleExecutionResultData(ExecuteActionData.ExecuteActionDataData resultData) {

        // The id and state are written first, and stopWatchCreated is called after them.
        APP.stopWatch().currentId = resultData.currentId;
        APP.stopWatch().state = resultData.state;
        APP.stopWatch().stopWatchCreated();

    }


    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> personalResponseDatas) {

        actionName = "StopWatch";
        IntentFilter filter = new IntentFilter(UIHelper.getRefToObjectRegistrationAction());

        Context context = (Context) invokeMethodByNameWithParams("actionHandlerGetListenerContext", this);
        // The receiver is registered before the selection screen is requested, so the broadcast
        // carrying the chosen entity has somewhere to arrive.
        UIHelper.registerAppReceiver(context, this, filter);

        // The same filter is handed on with the request, tying the selection screen's broadcast to
        // this receiver.
        invokeMethodByNameWithParams("actionHandlerOpenSelectionActivity", this, filter);

    }

    @Override
    public Class getActivityClassType() {
        return SingleSelectionActivity.class;
    }

    @Override
    public SelectionActivityData getSelectionActivityData() {

        SelectionActivityData data = super.getSelectionActivityData();
        // The list shows WorkItem records from the named query, labelled by the type's display
        // field from metadata.
        data.typeName = "WorkItem";
        data.queryName = "AvailableWIForAddTimesheet";
        data.displayField = APP.metadata().getTypeDisplayField("WorkItem");
        data.titleStr = "Choose Work Item";

        return data;
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        selectedEntity = (GenericEntity) intent.getSerializableExtra("entity");


        // Unregistering after the first result means a later broadcast cannot run this handler's
        // execute again.
        context.unregisterReceiver(this); // Unregister from broadcast

        execute();
    }

    @Override
    public List<String> getObjectIds() {
        List<String> ids = new ArrayList<String>();
        // The list always holds exactly one id, that of the selected work item.
        ids.add(selectedEntity.id());
        return ids;
    }

    @Override
    public Map<String, Object> getActionParams() {

        Map<String, Object> params = super.getActionParams();
        params.put("case", "Add");

        return params;
    }

}
