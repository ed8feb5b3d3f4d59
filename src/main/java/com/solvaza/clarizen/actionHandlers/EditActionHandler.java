/*
 * Opens AddEditActivity with an EditHandler for a single entity. initEditHandler must run before
 * getAddNewHandler or getPreparedFragment, because both read the handler field, which stays null
 * until then. initEditHandler also sets the request code that getActivityForResultRequestCode
 * returns. doActivityForResult reports activityForResult, which is false by default. A click only
 * notifies the listener through actionHandlerEditActionClicked.
 */
package com.solvaza.clarizen.actionHandlers;

import android.app.Fragment;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.activities.AddEditActivity;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.view.definitions.roots.ObjectPropertiesViewDefinition;
import com.solvaza.clarizen.handlers.EditHandler;
import com.solvaza.clarizen.interfaces.AddEditHandlerInterface;

import java.util.List;
import java.util.Map;

public class EditActionHandler extends BaseActionHandler {

    public boolean activityForResult = false;

    private EditHandler handler;

    public void initEditHandler(ObjectPropertiesViewDefinition viewDefinition, GenericEntity entity, String title, Map<String, List<String>> availableFieldsAndRelations) {
        // Request code of the edit activity
        super.activityCode = Constants.REQUEST_CODE_EDIT_HANDLER;
        handler = new EditHandler(viewDefinition, entity, title, availableFieldsAndRelations);
    }

    @Override
    public boolean doActivityForResult() {
        return activityForResult;
    }

    @Override
    public Integer getActivityForResultRequestCode() {
        return activityCode;
    }

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> responseData) {
        invokeMethodByNameWithParams("actionHandlerEditActionClicked", this);
    }

    @Override
    public Class getActivityClassType() {
        return AddEditActivity.class;
    }

    @Override
    public AddEditHandlerInterface getAddNewHandler() {
        return handler;
    }

    @Override
    public Fragment getPreparedFragment() {
        return handler.getPreparedFragment();
    }

}
