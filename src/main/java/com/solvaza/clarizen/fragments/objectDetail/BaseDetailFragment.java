/*
 * Base class for one panel of an object-detail screen: it holds the shown entity, the panel's
 * action definitions and its search text, and forwards events to a BaseDetailsFragmentListener.
 * The floating action button is set up from getFABControlData, whose values come from hooks that
 * subclasses override. A button click resolves an ActionDefinition, creates its handler, registers
 * this fragment as the handler's listener and runs it with objectPersonalData. The handler then
 * calls the actionHandler… methods here, which show or remove the waiting overlay, close
 * activities above the current one and show a snackbar. listener must be assigned before any
 * forwarding method runs, because none of them checks it for null.
 */
package com.solvaza.clarizen.fragments.objectDetail;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.activities.BaseActivity;
import com.solvaza.clarizen.callbacks.SnackbarCallback;
import com.solvaza.clarizen.controls.controls.floatingActionButton.FloatingActionButtonControl;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.view.definitions.roots.ObjectPropertiesViewDefinition;
import com.solvaza.clarizen.dataObjects.FABControlData;
import com.solvaza.clarizen.dataObjects.OverlayActionsData;
import com.solvaza.clarizen.dataObjects.RelatedItemData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.handlers.FileViewerHandler;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.ResponseError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseDetailFragment extends Fragment {
    protected View view;
    public String panelName;
    protected GenericEntity entity;
    /**
     * Callbacks the panel raises toward its host; several take the fragment itself as the first
     * argument, so the receiver can tell which panel raised them.
     */
    public interface BaseDetailsFragmentListener {
        void detailFragmentDidRetrieveEntity(GenericEntity entity, Map<String, List<String>> availableFieldsAndRelations);
        void detailFragmentActionHandlerReadyForExecute(BaseActionHandler actionHandler);
        void detailFragmentActionHandlerDidFinishedExecuteDelete();
        void detailFragmentRebuildFAB(BaseDetailFragment fragment);
        void onMorePanelRelationItemClicked(RelatedItemData data);
        FloatingActionButtonControl getFabControl();
        void discussionPanelFragmentDidPressReply(BaseDetailFragment fragment);
        void showPropertiesEditView(ObjectPropertiesViewDefinition definition, GenericEntity entity);
        void fragmentFinishedWithView(Fragment fragment, View view);
        void fragmentPanelOnItemClick(GenericEntity entity, String linkId);
        void fileViewerPanelShowUrlInExternalApp(BaseDetailFragment fragment, FileViewerHandler handler);
        String fileViewerPanelGetItemTitle(BaseDetailFragment fragment);
        void scrolledPropertiesScrollChanged(BaseDetailFragment fragment);
        void scrolledPropertiesDidFailRetrieveEntity(BaseDetailFragment fragment, ResponseError error);
        boolean scrolledPanelIsActivePanel(BaseDetailFragment fragment);
        void scrolledRelationPanelEnableFabAction(BaseDetailFragment fragment, String action, boolean enable);
        void scrolledPropertiesDidRetrieveEntityWithError(ResponseError error);
        void scrolledPropertiesDidRefreshed(DetailsPropertiesFragment fragment);
        void scrolledPropertiesDidReportTime(DetailsPropertiesFragment detailsPropertiesFragment);
        void scrolledLinkPropertiesDidUpdateLink(LinkPropertiesPanelFragment fragment);
    }

    /**
     * Assigned by each subclass's init and null until then; every forwarding method below
     * dereferences it directly.
     */
    public BaseDetailsFragmentListener listener;
    /**
     * Null until a subclass stores retrieved data; it is passed as-is to handlers and to
     * rebuildFabMenu.
     */
    protected List<ObjectPersonalResponseData> objectPersonalData = null;
    protected List<ActionDefinition> actionsDefinition;
    protected boolean hasRelationToAdd;
    protected String viewId;
    /**
     * Starts as an empty string so that onSearchTextChange can compare against it with equals.
     */
    protected String searchText = "";

    public void setPanelName(String panelName) {
        this.panelName = panelName;
    }

    /**
     * Becomes moreActionIndex in the FAB data; a subclass can raise it, for example to 3.
     */
    protected Integer getMaxActionsItems() {
        return 2;
    }

    public boolean onDeviceBackClicked() { return false; }
    public void onPagerFragmentChanged() {}
    public void onSearchStartEditing() {}
    public void onPanelDestroy() {}
    public void refreshPanel() {}
    public void resetSearchText() { searchText = ""; }

    /**
     * Refreshes only when the text really changes, so receiving "ab" twice in a row triggers a
     * single refreshOnSearch.
     */
    public void onSearchTextChange(String text) {
        if (!searchText.equals(text)) {
            searchText = text;
            refreshOnSearch();
        }
    }

    /**
     * No-op hook; subclasses apply searchText to their own content here.
     */
    protected void refreshOnSearch() {}

    /**
     * Unlike resetSearchText, this also calls refreshOnSearch, even when the text was already
     * empty.
     */
    public void resetSearch() {
        searchText = "";
        refreshOnSearch();
    }

    protected void rebuildFAB() {
        listener.detailFragmentRebuildFAB(this);
    }

    /**
     * Collects the overridable hooks into one object; the actionsDefinition list reference is
     * shared with this fragment, not copied.
     */
    public FABControlData getFABControlData() {
        FABControlData data = new FABControlData();
        data.actionsDefinition = actionsDefinition;
        data.menuChangeIconOnOpen = isMenuIconChangeOnOpen();
        data.moreActionIndex = getMaxActionsItems();
        data.createMenuAnyway = doCreateMenu();
        data.mainButtonIcon = getFabButtonIcon();
        return data;
    }

    /**
     * Returns the first definition in list order whose title matches, or whose handler matches
     * when a non-empty handler is given, and null if none match. For example, with handler "Edit"
     * and an unmatched title, the first definition whose handler is "Edit" is returned.
     */
    protected ActionDefinition getActionDefinitionOnFabClicked(String handler, String title) {
        for (ActionDefinition actionDefinition : actionsDefinition) {
            if (actionDefinition.title.equals(title) || (handler != null && !handler.isEmpty() && actionDefinition.handler.equals(handler))) {
                return actionDefinition;
            }
        }
        return null;
    }

    /**
     * Uses the given definition or looks one up, and does nothing if neither exists; the handler
     * is wired to this fragment, viewId and custom data before it runs, so callbacks made while
     * handling reach this fragment.
     */
    public void onFabClicked(View view, String handler, String title, ActionDefinition actionDefinition) {
        if (actionDefinition == null) {
            actionDefinition = getActionDefinitionOnFabClicked(handler, title);
        }
        if (actionDefinition != null) {
            BaseActionHandler actionHandler = actionDefinition.createHandler();
            actionHandler.listener = this;
            actionHandler.viewId = viewId;
            actionHandler.customData = actionDefinition.data;
            actionHandler.handleWithObjectPersonalData(objectPersonalData);
        }
    }

    /**
     * For each definition except those whose handler is "Expand", a fresh handler has
     * onBeforeRebuild called and is then passed to the FAB control to update its button;
     * listener.getFabControl() must not return null.
     */
    protected void rebuildFabMenu(GenericEntity item, Object extraData, List<ObjectPersonalResponseData> personalObjectData) {
        FloatingActionButtonControl fabControl = listener.getFabControl();
        for (ActionDefinition actionDefinition : actionsDefinition) {
            if (actionDefinition.handler.equals("Expand")) {
                continue;
            }
            BaseActionHandler actionHandler = actionDefinition.createHandler();
            actionHandler.onBeforeRebuild();
            fabControl.updateActionButton(actionHandler, actionDefinition, item, extraData, personalObjectData);
        }
    }

    protected boolean doCreateMenu() {
        return false;
    }

    protected int getFabButtonIcon() {
        return R.drawable.ic_edit_white;
    }

    protected boolean isMenuIconChangeOnOpen() {
        return false;
    }


    public void actionHandlerDidCreateActionSheetView(BaseActionHandler actionHandler, View actionSheetView) {
        listener.fragmentFinishedWithView(this, actionSheetView);
    }

    public void actionHandlerDidStartWaiting(BaseActionHandler actionHandler) {
        // The overlay is attached to this fragment's root view, which must be a ViewGroup;
        // getActivity() must be non-null.
        UIHelper.showWaitingProgressView(getActivity().getApplicationContext(), (ViewGroup)view);
    }

    public void actionHandlerDidFinishedWaiting(BaseActionHandler actionHandler) {
        UIHelper.removeWaitingProgressView();
    }

    /**
     * Both outcomes close the activities above this one; only a success also shows the message in
     * a snackbar.
     */
    public void actionHandlerDidFinishedExecuteAction(BaseActionHandler actionHandler, boolean success, String message) {
        UIHelper.removeWaitingProgressView();

        if (success) {
            finishActivity();
            UIHelper.showSnackbar(message, view, new SnackbarCallback((BaseActivity)getActivity()));
        }
        else {
            finishActivity();
        }
    }

    protected void finishActivity() {
        ActivitiesDataManager.closeActivitiesAbove(getActivity());
    }

    public void actionHandlerReadyForExecute(BaseActionHandler actionHandler) {
        listener.detailFragmentActionHandlerReadyForExecute(actionHandler);
    }

    /**
     * The listener is told about the deletion before the snackbar is shown on this fragment's
     * view.
     */
    public void actionHandlerDidFinishedExecuteDelete(BaseActionHandler actionHandler, String message) {
        listener.detailFragmentActionHandlerDidFinishedExecuteDelete();
        UIHelper.showSnackbar(message, view, new SnackbarCallback((BaseActivity)getActivity()));
    }

    /**
     * Carries only the type name derived from the entity id, so entity must already be set.
     */
    public OverlayActionsData getDataForOverlay() {
        OverlayActionsData data = new OverlayActionsData();
        data.typeName = GenericEntityHelper.typeNameFromId(entity.id());
        return data;
    }

    /**
     * Returns a new single-element list holding the current entity on every call.
     */
    public List<GenericEntity> actionHandlerGetEntities(BaseActionHandler actionHandler) {
        List<GenericEntity> entities = new ArrayList<>();
        entities.add(entity);
        return entities;
    }
}
