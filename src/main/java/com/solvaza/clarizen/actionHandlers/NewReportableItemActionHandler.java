/*
 * Creates a new Task that is marked reportable and assigned to the current user, through an
 * AddNewHandler form shown in AddEditActivity for a result. Handling builds and prepares the
 * AddNewHandler, and its ready callback signals readiness to run. While building the form,
 * AddNewHandler asks this class for read-only defaults and for extra requests that activate each
 * created Task. Once entities are created, they are reported through
 * actionHandlerReportableCreated together with a success flag.
 */
package com.solvaza.clarizen.actionHandlers;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.activities.AddEditActivity;
import com.solvaza.clarizen.addEdit.EntityDefaultData;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.metadata.enums.StateType;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;
import com.solvaza.clarizen.fragments.form.AddEditFragment;
import com.solvaza.clarizen.handlers.AddNewHandler;
import com.solvaza.clarizen.network.actions.LifeCycleRequest;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.valueTypes.BooleanValue;
import com.solvaza.clarizen.valueTypes.permissions.PermissionsValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewReportableItemActionHandler extends BaseActionHandler implements AddNewHandler.Listener, AddNewHandler.OptionalListener
{
    @Override
    public boolean doActivityForResult()
    {
        return true;
    }

    /**
     * Assigned in handleWithObjectPersonalData, so getAddNewHandler returns null before handling
     * has run.
     */
    private AddNewHandler addNewHandler;

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> data)
    {
        // The availability data argument is ignored; the Task type is fixed.
        addNewHandler = new AddNewHandler(this, "Task");
        addNewHandler.optionalListener = this;
        addNewHandler.prepare("Task");
    }

    @Override
    public Integer getActivityForResultRequestCode()
    {
        // Returns the inherited activityCode unchanged.
        return activityCode;
    }

    @Override
    public AddNewHandler getAddNewHandler()
    {
        return addNewHandler;
    }

    @Override
    public Class getActivityClassType()
    {
        return AddEditActivity.class;
    }

    @Override
    public void addNewHandlerIsReady(AddNewHandler addNewHandler)
    {
        invokeMethodByNameWithParams("actionHandlerReadyForExecute", NewReportableItemActionHandler.this);
    }

    @Override
    public void addNewHandler_entitiesCreated(AddNewHandler addNewHandler, List<GenericEntity> entities)
    {
        // The flag is true when at least one entity was created; an empty list reports false.
        invokeMethodByNameWithParams("actionHandlerReportableCreated", NewReportableItemActionHandler.this, entities.size() > 0, entities);
    }

    @Override
    public void addNewHandlerDidCancel(AddNewHandler addNewHandler)
    {

    }

    @Override
    public List<EntityDefaultData> addNewHandler_specialObjectDefaults(AddNewHandler addNewHandler, AddEditFragment addEditFragment)
    {
        // Two defaults are produced, both read-only: Reportable fixed to true, and Resources set
        // to the current user when the parameters allow it.
        List<EntityDefaultData> list = new ArrayList<>();
        EntityDefaultData data = new EntityDefaultData();
        data.fieldApiName = "Reportable";
        data.classApiName = "Task";
        data.value = new BooleanValue("true");
        data.permissions = PermissionsValue.FieldPermissions.Read;
        list.add(data);

        data = new EntityDefaultData();
        data.fieldApiName = "Resources";
        data.classApiName = "Task";
        Object object = invokeMethodByNameWithParams("actionHandlerGetParamsForHandle", NewReportableItemActionHandler.this);
        // Only a HashMap is used; any other Map type, null, or a map missing any of the three keys
        // leaves Resources with no value, though the read-only default is still added.
        if (object != null && object instanceof HashMap)
        {
            Map<String, Object> map = (Map<String, Object>) object;
            if (map.containsKey("currentUser") && map.containsKey("userDisplayField") && map.containsKey("currentUserDisplay"))
            {
                List<GenericEntity> resources = new ArrayList<>();
                Map<String, Object> currentUserFields  = new HashMap<>();
                currentUserFields.put("id", map.get("currentUser"));
                // The display key comes from the userDisplayField entry: for example,
                // userDisplayField "Name" with currentUser "u1" and currentUserDisplay "Ann" gives
                // the fields {id: u1, Name: Ann}.
                currentUserFields.put(map.get("userDisplayField").toString(), map.get("currentUserDisplay"));
                resources.add(new GenericEntity(currentUserFields));
                data.value = resources;
            }
        }
        data.permissions = PermissionsValue.FieldPermissions.Read;
        list.add(data);
        return list;
    }

    @Override
    public List<BaseRequest> addNewHandler_additionalRequests(AddNewHandler addNewHandler, GenericEntity generic)
    {
        // For each created entity, one LifeCycleRequest moves that entity's id to the Active
        // state.
        List<BaseRequest> list = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        ids.add(generic.id());
        LifeCycleRequest request = new LifeCycleRequest(null, ids, StateType.Active);
        list.add(request);
        return list;
    }

    @Override
    public List<EntityDefaultData> addNewHandler_formSelectionField_specialObjectDefaults(AddNewHandler addNewHandler, FormBaseField formBaseField)
    {
        // Selection fields inside the form get no special defaults and no extra requests.
        return null;
    }

    @Override
    public List<BaseRequest> addNewHandler_formSelectionField_additionalRequests(AddNewHandler addNewHandler, FormBaseField formBaseField, GenericEntity generic)
    {
        return null;
    }

    @Override
    public void addNewHandler_requestCreated(AddNewHandler addNewHandler, BulkExecuteRequest request) {}

    @Override
    public void addNewHandler_requestFailed(AddNewHandler addNewHandler, BulkExecuteRequest request) {}
}
