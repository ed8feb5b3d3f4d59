/*
 * Runs the inherited MoreActionHandler handling and then replaces actions with a new empty list,
 * so any actions the parent filled in are dropped afterwards.
 */
package com.solvaza.clarizen.actionHandlers;

import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;

import java.util.ArrayList;
import java.util.List;

public class ModuleCustomActionActionHandler extends MoreActionHandler {

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> objectPersonalData) {
        super.handleWithObjectPersonalData(objectPersonalData);
        this.actions = new ArrayList<>();
    }
}
