/*
 * Prepares and shows an overlay listing further actions for the current items, then runs whichever
 * one the user picks. handleWithObjectPersonalData fetches the overlay data, entities and
 * timesheets through invokeMethodByNameWithParams, chooses the action list according to
 * moreActionType, and only then signals readiness. getPreparedFragment copies that collected state
 * into a new ActionsOverlayFragment, so it gives a complete fragment only after handling has run.
 * The fragment reports the chosen action back through onActionClicked, which builds and runs a
 * separate handler for it.
 */
package com.solvaza.clarizen.actionHandlers;

import android.app.Fragment;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.activities.ActionsOverlayViewActivity;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.dataObjects.OverlayActionsData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.DefinitionFactory;
import com.solvaza.clarizen.fragments.actions.ActionsOverlayFragment;

import java.util.List;

public class MoreActionHandler extends BaseActionHandler implements ActionsOverlayFragment.ActionsOverlayListener
{
    protected List<ActionDefinition> actions;

    protected OverlayActionsData actionsData;

    protected ActionsOverlayFragment actionsOverlayFragment;

    protected List<GenericEntity> entities;

    /**
     * May be null; getPreparedFragment copies it into the fragment only when it is non-null.
     */
    protected List<GenericEntity> timesheet;
    /**
     * Set only by the two delegate cases below; for other overlay types it keeps its current value
     * (false on a fresh instance), and customActionsOnLinkId stays null.
     */
    protected boolean customActionsOnLink;
    protected String customActionsOnLinkId;

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> custumData)
    {
        actionsData = (OverlayActionsData)invokeMethodByNameWithParams("getDataForOverlay");
        entities = (List<GenericEntity>)invokeMethodByNameWithParams("actionHandlerGetEntities", this);
        timesheet = (List<GenericEntity>)invokeMethodByNameWithParams("actionHandlerGetTimesheets", this);

        // The four fixed overlay types look up actions from the definition for
        // actionsData.typeName, while the two delegate types ask actionsData.listener for them. If
        // moreActionType matches no case, actions keeps its previous value (null on a fresh
        // instance).
        switch (moreActionType)
        {
            case ActionsTypeModuleOverlay:
            {
                actions = DefinitionFactory.getDefinitionForType(actionsData.typeName).moduleOverlayActions();
                break;
            }
            case ActionsTypeModuleEditOverlay:
            {
                actions= DefinitionFactory.getDefinitionForType(actionsData.typeName).moduleEditActions();
                break;
            }
            case ActionsTypeModuleRowOverlay:
            {
                // Row overlays pass null params, whereas item overlays below pass
                // actionsData.params.
                actions = DefinitionFactory.getDefinitionForType(actionsData.typeName).moduleRowOverlayActionsWithParams(null);
                break;
            }
            case ActionsTypeItemOverlay:
            {
                actions = DefinitionFactory.getDefinitionForType(actionsData.typeName).itemOverlayActionsWithParams(actionsData.params);
                break;
            }
            case ActionsTypeModuleDelegate:
            {
                actions = (List<ActionDefinition>)invokeListenerMethodByNameWithParams(actionsData.listener, "moreActionHandlerModuleOverlayActions", this);
                customActionsOnLink = actionsData.useTypeForCustomActions;
                break;
            }
            case ActionsTypeItemDelegate:
            {
                actions = (List<ActionDefinition>)invokeListenerMethodByNameWithParams(actionsData.listener, "moreActionHandlerItemOverlayActions", this);
                customActionsOnLink  = actionsData.useTypeForCustomActions;
                customActionsOnLinkId = actionsData.linkId;
                break;
            }
        }

        // Sent last, so every field that getPreparedFragment copies has already been filled.
        invokeMethodByNameWithParams("actionHandlerReadyForExecute", this);
    }

    @Override
    public Fragment getPreparedFragment()
    {
        actionsOverlayFragment = new ActionsOverlayFragment();
        actionsOverlayFragment.listener = this;
        actionsOverlayFragment.entities = entities;
        // With a null timesheet the fragment keeps its own default rather than being overwritten
        // with null.
        if (timesheet!=null)
        {
            actionsOverlayFragment.timesheet = timesheet;
        }
        actionsOverlayFragment.actionsData = actionsData;
        actionsOverlayFragment.availabilityData = availabilityData;
        actionsOverlayFragment.actions = actions;
        actionsOverlayFragment.customActionsOnLink = customActionsOnLink;
        actionsOverlayFragment.customActionsOnLinkId = customActionsOnLinkId;
        return  actionsOverlayFragment;
    }

    @Override
    public Class getActivityClassType()
    {
        return ActionsOverlayViewActivity.class;
    }

    @Override
    public void onActionClicked(ActionDefinition action, List<ObjectPersonalResponseData> availabilityData)
    {
        // Each click creates a new handler that shares this handler's listener, externalData and
        // viewId, and takes action.data as its customData. It runs with the availability data
        // passed in by the fragment, not the data this handler received.
        BaseActionHandler actionHandler = action.createHandler();
        actionHandler.listener = this.listener;
        actionHandler.externalData = this.externalData;
        actionHandler.viewId = this.viewId;
        actionHandler.customData = action.data;

        actionHandler.handleWithObjectPersonalData(availabilityData);
    }
}
