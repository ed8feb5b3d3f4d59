/*
 * Adds a Timesheet linked to the selected work item through an AddNewHandler form shown in
 * AddEditActivity. The availability check enables the action only when an entry authorizes
 * AddTimesheets, and it also stores the first entity's display value. That value later becomes the
 * Name of the read-only WorkItem default. Handling sets the master id from the first entity and
 * prepares the form. The ready callback signals readiness, the fragment comes from AddNewHandler,
 * created bulk requests are sent through APP.dataAccess, and completion is reported with the
 * message "Time reported".
 */
package com.solvaza.clarizen.actionHandlers;

import android.app.Fragment;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.activities.AddEditActivity;
import com.solvaza.clarizen.addEdit.EntityDefaultData;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;
import com.solvaza.clarizen.fragments.form.AddEditFragment;
import com.solvaza.clarizen.handlers.AddNewHandler;
import com.solvaza.clarizen.interfaces.AddEditHandlerInterface;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.valueTypes.permissions.PermissionsValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportTimeActionHandler extends BaseActionHandler implements AddNewHandler.Listener, AddNewHandler.OptionalListener
{
    private AddNewHandler addTimesheetHandler;
    /**
     * Set only in isEnabledForSelectedItems; if that check has not run, the WorkItem default gets
     * a null Name.
     */
    private String wiDisplay;

    public ReportTimeActionHandler()
    {
        // Built in the constructor, so the AddNewHandler already exists before handling, with
        // Timesheet linked through its WorkItem master field.
        addTimesheetHandler = new AddNewHandler(this, "Timesheet");
        addTimesheetHandler.masterField = "WorkItem";
        addTimesheetHandler.optionalListener = this;
    }

    @Override
    public boolean personalDataRequired()
    {
        return true;
    }

    @Override
    public boolean isEnabledForSelectedItems(List<GenericEntity> entities, Object data, List<ObjectPersonalResponseData> availabilityData)
    {
        boolean enabled = super.isEnabledForSelectedItems(entities, data, availabilityData);
        boolean canAddTimesheets = false;
        // Null or empty availability data disables the action even when the base check passes.
        if (enabled && availabilityData != null && availabilityData.size()>0)
        {
            for (ObjectPersonalResponseData availability : availabilityData)
            {
                if(availability.authorizedMethods.contains("AddTimesheets"))
                {
                    canAddTimesheets = true;
                    // The stored display value comes from the first entity, whichever availability
                    // entry matched, so entities must be non-empty here.
                    wiDisplay = entities.get(0).displayValue();
                    break;
                }
            }
        }
        return enabled && canAddTimesheets;
    }


    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> availabilityData)
    {
        List<GenericEntity> genericEntities = (List<GenericEntity>)invokeMethodByNameWithParams("actionHandlerGetEntities", this);
        // The master id is set only when entities are returned; otherwise it keeps its previous
        // value.
        if(genericEntities != null && !genericEntities.isEmpty())
            addTimesheetHandler.masterId = genericEntities.get(0).id();

        addTimesheetHandler.prepare("Timesheet");
    }

    @Override
    public Class getActivityClassType()
    {
        return AddEditActivity.class;
    }

    @Override
    public Fragment getPreparedFragment()
    {
        return addTimesheetHandler.getPreparedFragment();
    }

    @Override
    public AddEditHandlerInterface getAddNewHandler()
    {
        return addTimesheetHandler;
    }

    @Override
    public void addNewHandlerIsReady(AddNewHandler addNewHandler)
    {
        invokeMethodByNameWithParams("actionHandlerReadyForExecute", ReportTimeActionHandler.this);
    }

    @Override
    public void addNewHandler_entitiesCreated(AddNewHandler addNewHandler, List<GenericEntity> entities)
    {
        // Success is true when at least one Timesheet was created.
        invokeMethodByNameWithParams("actionHandlerDidFinishedExecuteAction", this, entities.size() > 0, "Time reported");
    }

    @Override
    public void addNewHandlerDidCancel(AddNewHandler addNewHandler) {}

    /**
     * No extra requests, and no defaults or requests for selection fields below.
     */
    @Override
    public List<BaseRequest> addNewHandler_additionalRequests(AddNewHandler addNewHandler, GenericEntity generic) {return null;}

    @Override
    public List<EntityDefaultData> addNewHandler_specialObjectDefaults(AddNewHandler addNewHandler, AddEditFragment fragment)
    {
        List<EntityDefaultData> list = new ArrayList<>();
        EntityDefaultData data = new EntityDefaultData();
        data.fieldApiName = "WorkItem";
        data.classApiName = "Timesheet";

        Map<String, Object> map  = new HashMap<>();
        // The default is built from the form's master id and the stored display value: for
        // example, masterId "w1" and wiDisplay "Design" give {id: w1, Name: Design}.
        map.put("id", fragment.masterId);
        map.put("Name", wiDisplay);

        data.value = map;
        data.permissions = PermissionsValue.FieldPermissions.Read;
        list.add(data);
        return list;
    }

    @Override
    public List<EntityDefaultData> addNewHandler_formSelectionField_specialObjectDefaults(AddNewHandler addNewHandler, FormBaseField formBaseField){return null;}

    @Override
    public List<BaseRequest> addNewHandler_formSelectionField_additionalRequests(AddNewHandler addNewHandler, FormBaseField formBaseField, GenericEntity generic) {return null;}

    @Override
    public void addNewHandler_requestCreated(AddNewHandler addNewHandler, BulkExecuteRequest request)
    {
        // The created bulk request is sent here through the app's data access.
        APP.dataAccess().retrieve(request);
    }

    @Override
    public void addNewHandler_requestFailed(AddNewHandler addNewHandler, BulkExecuteRequest request) {}
}
