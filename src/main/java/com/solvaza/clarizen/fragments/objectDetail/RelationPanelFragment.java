/*
 * Lists the items linked to an entity through one relation in a paged HierarchyListView and builds
 * the floating actions for adding to it. init resolves the relation in metadata, including its
 * link type and target field, and builds the actions. onCreateView wires the list to this fragment
 * and fetches the first page; later pages go through hierarchyListViewFetchWithPaging. Every page
 * arrives in getItemsRequestSuccess, which also reads the response's editable flag and asks the
 * listener to enable or disable the matching fab actions. Clicks on link rows are unwrapped to the
 * linked entity. Subclasses adjust behaviour through the protected hooks.
 */
package com.solvaza.clarizen.fragments.objectDetail;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.FetchingList.HierarchyListView;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.actionHandlers.CameraActionHandler;
import com.solvaza.clarizen.actionHandlers.ExternalImageActionHandler;
import com.solvaza.clarizen.activities.BaseActivity;
import com.solvaza.clarizen.adapters.list.BaseListAdapter;
import com.solvaza.clarizen.callbacks.SnackbarCallback;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.data.metadata.describeMetadata.RelationDescription;
import com.solvaza.clarizen.data.query.GetItemsResponseData;
import com.solvaza.clarizen.data.query.ObjectRelationResponseData;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileRelation;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.query.GetItemsRequest;
import com.solvaza.clarizen.network.query.ObjectRelationRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelationPanelFragment extends BaseDetailFragment implements GetItemsRequest.Listener, HierarchyListView.HierarchyListViewDataSourceListener, HierarchyListView.HierarchyListViewListener {

    private MobileRelation definition;
    /**
     * Set on each item click; for link-based relations it holds the clicked entity behind the
     * link.
     */
    private String selectedEntityId;
    /**
     * Id of the clicked link row when the relation goes through a link type, otherwise null.
     */
    private String selectedLinkId;

    protected ModuleViewDefinition headersView;
    protected HierarchyListView hierarchyList;
    /**
     * When true, initActions adds a "More" action that opens an item overlay.
     */
    protected boolean relationHasCustomAction;
    /**
     * Set from the clicked item's ChildrenCount, which counts as zero when it is missing.
     */
    protected boolean createdEntityHasChildren;  // false by default
    /**
     * Field on a link row that holds the related entity; stays null when the relation has no link
     * type.
     */
    protected String targetFieldName;
    /**
     * Starts true, so the actions built in init include the add action; each response then
     * overwrites it with the server's editable flag, which only toggles the fab and does not
     * rebuild the actions.
     */
    protected boolean addRelatedEnabled = true;

    protected String relationName;
    protected String linkTypeName;


    // instead of constructor
    public RelationPanelFragment init(BaseDetailsFragmentListener listener, GenericEntity entity, MobileRelation definition, String viewId, boolean hasCustomAction) {
       // Delegates to _init so subclasses can reuse the setup and still return their own type.
       _init(listener, entity, definition, viewId, hasCustomAction);
        return this;
    }

    protected void _init(BaseDetailsFragmentListener listener, GenericEntity entity, MobileRelation definition, String viewId, boolean hasCustomAction) {
        super.listener = listener;

        this.relationHasCustomAction = hasCustomAction;

        this.definition = definition;

        initializeWithEntityViewIdAndDefinition(entity, viewId, definition);
    }

    /**
     * relationName must be set before the metadata lookup and initActions, since canCreateActions
     * and the add title read it.
     */
    public void initializeWithEntityViewIdAndDefinition (GenericEntity entity, String viewId, MobileRelation definition) {
        this.viewId = viewId;

        this.entity = entity;

        this.relationName = definition.apiName;
        headersView = extractHeadersViewFromDefinition(definition);

        // The relation is looked up by its apiName and the definition's classApiName.
        RelationDescription relation = APP.metadata().getRelation(relationName, definition.classApiName);
        linkTypeName = relation.linkTypeName;

        // A null or empty link type means a direct relation, and targetFieldName stays null.
        if (linkTypeName != null && linkTypeName.isEmpty() == false) {
            targetFieldName = APP.metadata().getLinkTargetField(linkTypeName, relation.sourceFieldName);
        }

        initActions(relation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_details_relation, container, false);

        hierarchyList = (HierarchyListView) view.findViewById(R.id.detail_relation_list);
        hierarchyList.dataSource = this;
        hierarchyList.listener = this;
        // The list receives targetFieldName before the first fetch so link rows can be shown by
        // their target.
        hierarchyList.targetFieldName = targetFieldName;

        // Subclass hook that runs before the first page is requested.
        customizeHierarchyList();

        UIHelper.showWaitingProgressView(getContext(), (ViewGroup) view);

        // The first page is requested as soon as the view exists.
        fetchItems();

        return view;
    }

    protected ModuleViewDefinition extractHeadersViewFromDefinition(MobileRelation definition) {
        return definition.moduleView;
    }

    private void fetchItems() {

        UIHelper.showWaitingProgressView(getContext(), (ViewGroup) view);

        // Refresh and search always restart from a new Paging(0, RELATION_PAGE_SIZE) instead of
        // continuing the list's current paging.
        Paging paging = new Paging(0,Constants.RELATION_PAGE_SIZE) ;

        sendObjectsRequest(paging);
    }

    @Override
    public void refreshPanel () {
        fetchItems();
    }


    protected void customizeHierarchyList() {
        // override in sub classes
    }


    @Override
    public void onPagerFragmentChanged() {
        enableFabAction();
    }

    @Override
    public boolean onDeviceBackClicked() {
        // The list decides how a back press is handled, for example while showing nested items.
        return hierarchyList.onDeviceBackClicked();
    }

    protected boolean canCreateActions() {
        // No add action for the notes, posts and emails relations, or when the server reported the
        // relation as not editable.
        boolean enableAddRelation =
                addRelatedEnabled &&
                        !relationName.equals("AttachedNotes") &&
                        !relationName.equals("AttachedPosts") &&
                        !relationName.equals("AttachedEmails")
                ;

        return enableAddRelation;
    }

    protected void initActions(RelationDescription relationDescriptionDefinition) {
        // The list is reset first, so when no actions are allowed it is empty rather than null,
        // and getActions will not rebuild it.
        actionsDefinition = new ArrayList<>();

        if (canCreateActions() == false) {  return; }

        // Add Action
        ActionDefinition actionDefinition = new ActionDefinition();
        actionDefinition.title = actionAddTitleForRelation(relationDescriptionDefinition);
        actionDefinition.handler = addRelationHandlerName();
        actionDefinition.icon = actionAddIconForRelation(relationDescriptionDefinition);
        // The add action is shown disabled for read-only relations.
        actionDefinition.disabled = relationDescriptionDefinition.readOnly;

        actionsDefinition.add(actionDefinition);

        // Add Photo Action for "Documents" panel
        if (relationName.equals("Documents") && APP.userSettings().allowUpload) {
            // Take a Photo Action
            ActionDefinition actionDefinitionAddPhoto = new ActionDefinition();
            actionDefinitionAddPhoto.icon = R.drawable.ic_camera_white;
            actionDefinitionAddPhoto.handler = "TakePhoto";
            actionDefinitionAddPhoto.title = "Take Photo";

            actionsDefinition.add(actionDefinitionAddPhoto);

            // Choose Existing Photo Action
            ActionDefinition actionDefinitionExistingPhoto = new ActionDefinition();
            actionDefinitionExistingPhoto.icon = R.drawable.ic_file_image_white;
            actionDefinitionExistingPhoto.handler = "ChooseExistingPhoto";
            actionDefinitionExistingPhoto.title = "Choose Existing Photo";

            actionsDefinition.add(actionDefinitionExistingPhoto);
        }

        if (relationHasCustomAction) {
            ActionDefinition customActionDefinition = new ActionDefinition();
            customActionDefinition.icon = R.drawable.ic_more_white;
            customActionDefinition.handler = "More";
            customActionDefinition.title = "More";
            customActionDefinition.moreActionType = ActionDefinition.ActionType.ActionsTypeItemOverlay;

            actionsDefinition.add(customActionDefinition);
        }
    }

    /**
     * Builds the actions only when none exist yet; otherwise returns the existing list and ignores
     * the argument.
     */
    public List<ActionDefinition> getActions(RelationDescription relationDescriptionDefinition) {
        // if empty, create new
        if (actionsDefinition==null) {
            initActions(relationDescriptionDefinition);
        }

        return actionsDefinition;
    }

    /**
     * Extra fields asked for beyond the view definition. A "User" relation yields MobilePhone,
     * OfficePhone and State; a "ResourceEntity" relation yields State only, still with class
     * "User"; any other relation yields an empty list. The class name comes from the entity's id,
     * not from the definition.
     */
    protected List<Map<String, String>> additionalFieldsToRetrieve() {
        List<Map<String, String>> additionalFields = new ArrayList<>();

        RelationDescription relation = APP.metadata().getRelation(relationName, GenericEntityHelper.typeNameFromId(entity.id()));

        if (relation.relatedTypeName.equals("User")) {
            Map<String, String> mobilePhoneField_param = new HashMap<>();
            mobilePhoneField_param.put("classApiName", relation.relatedTypeName);
            mobilePhoneField_param.put("fieldApiName", "MobilePhone");

            additionalFields.add(mobilePhoneField_param);

            Map<String, String> officePhoneField_param = new HashMap<>();
            officePhoneField_param.put("classApiName", relation.relatedTypeName);
            officePhoneField_param.put("fieldApiName", "OfficePhone");

            additionalFields.add(officePhoneField_param);
        }

        if (relation.relatedTypeName.equals("User") || relation.relatedTypeName.equals("ResourceEntity")) {
            Map<String, String> userStateField_param = new HashMap<>();
            userStateField_param.put("classApiName", "User");
            userStateField_param.put("fieldApiName", "State");

            additionalFields.add(userStateField_param);
        }

        return additionalFields;
    }

    /**
     * Master-detail relations get a plain add icon; other relations get the add/remove icon,
     * matching the titles below.
     */
    protected int actionAddIconForRelation (RelationDescription relationDescriptionDefinition) {
        int icon;

        if (relationDescriptionDefinition.masterDetail)  {
            icon = R.drawable.ic_add_simple_white;
        } else {
            icon = R.drawable.ic_addremove_white;
        }

        return icon;
    }

    protected String actionAddTitleForRelation (RelationDescription relationDescriptionDefinition) {
        String actionTitle;

        if (relationDescriptionDefinition.masterDetail)  {
            actionTitle = "Add";
        } else {
            actionTitle = "Add/Remove";
        }

        return actionTitle;
    }

    /**
     * Subclasses can override this name; it is used both for the add action and in
     * enableFabAction, so the two stay matched.
     */
    protected String addRelationHandlerName() {
        String handlerName;

        handlerName = "AddRelation";

        return handlerName;
    }

    @Override
    protected boolean isMenuIconChangeOnOpen() {
        return true;
    }

    @Override
    protected int getFabButtonIcon() {
        return R.drawable.ic_add_simple_white;
    }

    protected void enableFabAction() {
        // Sends the current addRelatedEnabled value, which is true until a response overwrites it.
        listener.scrolledRelationPanelEnableFabAction(this, addRelationHandlerName(), addRelatedEnabled);
    }

    @Override
    protected Integer getMaxActionsItems() {
        return null;
    }


    // fetch
    private void sendObjectsRequest(Paging paging) {
        // Use Request
        ObjectRelationRequest request = new ObjectRelationRequest(this);
        request.objectId = getObjectId();
        request.relation = relationName;
        request.viewId = viewId;
        request.paging = paging;
        request.searchFilter = searchText;
        request.addFieldsFromDefinition = true;
        request.fields = additionalFieldsToRetrieve();

        // Send
        APP.dataAccess().retrieve(request);
    }

    protected String getObjectId() {
        return entity.id();
    }

    @Override
    protected void refreshOnSearch() {
        fetchItems();
    }

    // HierarchyListView listener
    @Override
    public void hierarchyListViewFetchWithPaging(HierarchyListView sender, Paging paging, boolean refresh) {
        sendObjectsRequest(paging);
    }

    @Override
    public boolean hierarchyListViewGetItemsRequestSuccess(HierarchyListView sender, GetItemsRequest request, List<GenericEntity> items, Paging paging) {

        reloadHierarchyListWithItems(items, paging);
        return true;
    }

    @Override
    public void hierarchyListViewOnItemClick(GenericEntity item, int position) {

        // With targetFieldName set, the clicked row is a link object: its id becomes
        // selectedLinkId and the entity in the target field replaces it.
        if (item == null) { return; }

        // Reset first, so a click on a direct relation reports a null link id.
        selectedLinkId = null;

        if (targetFieldName != null && !targetFieldName.isEmpty()) {
            selectedLinkId = item.id();

            // get target entity from link item
            Object targetEntityAsObject = item.getValue(targetFieldName);

            if (targetEntityAsObject != null) {
                if (targetEntityAsObject instanceof GenericEntity) {
                    item = (GenericEntity) targetEntityAsObject;
                } else if (targetEntityAsObject instanceof LinkedTreeMap ) {
                    Gson gson = new GsonBuilder().create();
                    String jsonString = gson.toJson(targetEntityAsObject);

                    Map<String, Object> map = gson.fromJson(jsonString, Map.class);
                    item = new GenericEntity(map);
                }
            }
        }

        if (item == null) { return; }

        // Update
        selectedEntityId = item.id();

        // ChildrenCount
        Integer childrenCountNumber = item.valueAs(Integer.class, "ChildrenCount");

        int childrenCount = childrenCountNumber == null ? 0 : childrenCountNumber;

        createdEntityHasChildren = childrenCount > 0;

        // communicate selection to listener
        listener.fragmentPanelOnItemClick(item, selectedLinkId);
    }

    @Override
    public void hierarchyListViewOnStartScrolling() {
        // hide keyboard
        UIHelper.hideKeyboard(getActivity(), null);
    }

    /**
     * No child adapter, no selection state and no parent level are provided, so the list is used
     * as a flat list.
     */
    @Override
    public BaseListAdapter hierarchyListViewGetChildrenAdapter(HierarchyListView sender) {
        return null;
    }

    @Override
    public boolean hierarchyListViewIsItemSelected(GenericEntity item) {
        return false;
    }

    @Override
    public void hierarchyListViewDidChangeParent(HierarchyListView sender, GenericEntity item) {
    }

    @Override
    public GenericEntity hierarchyListViewParentData(HierarchyListView sender) {
        return null;
    }

    @Override
    public void hierarchyListViewShowParentWithData(HierarchyListView sender, GenericEntity item) {
    }

    @Override
    public void hierarchyListOnLongClickRemoved() {
    }

    @Override
    public boolean hierarchyListOnLongItemClick(GenericEntity item, int position, View itemView) {
        return false;
    }

    // refresh
    @Override
    public void getItemsRequestSuccess(GetItemsRequest request, Object responseObj, boolean isLongTask) {
        // Long-task responses are ignored.
        if (isLongTask == false) {
            ObjectRelationResponseData response = (ObjectRelationResponseData)responseObj;
            // we got response data
            if (response != null) {
                // The same response object is read here for its editable flag and below as
                // GetItemsResponseData for its items and paging.
                addRelatedEnabled = response.editable;

                enableFabAction();

                // Documents panel has to enable/disable additional fab action buttons as well
                if ("Documents".equals(relationName)) {
                    listener.scrolledRelationPanelEnableFabAction(this, "TakePhoto", addRelatedEnabled);
                    listener.scrolledRelationPanelEnableFabAction(this, "ChooseExistingPhoto", addRelatedEnabled);
                }

                GetItemsResponseData responseData = (GetItemsResponseData)responseObj;

                List<GenericEntity> items = responseData.convertEntities();

                reloadHierarchyListWithItems(items, responseData.paging);
            } else {
                // A null response only removes the waiting view and leaves the list unchanged.
                UIHelper.removeWaitingProgressView();
            }
        }
    }

    private void reloadHierarchyListWithItems(List<GenericEntity> items, Paging paging) {

        FragmentActivity activity = getActivity();

        // The list is reloaded only while the activity is alive, but the waiting view is removed
        // either way.
        if (UIHelper.isActivityAlive(activity)) {
            hierarchyList.reloadWithFetchingItems(items, paging, headersView, activity, false);
        }

        UIHelper.removeWaitingProgressView();
    }

    @Override
    public void getItemsRequestError(GetItemsRequest request, ResponseError error) {
        // On error the selected row is cleared and the server's message is shown in an error
        // dialog.
        UIHelper.removeWaitingProgressView();

        hierarchyList.deselectSelectedCell();

        new ErrorMessage(getContext()).initWithErrorAndTitle(error.message, "Error").show();
    }


    // Listener of Action
    public Object actionHandlerGetParamsForHandle (BaseActionHandler sender) {
        // Action handlers receive the relation name as their parameters.
        return (relationName);
    }

    public View actionHandlerGetViewToShow(BaseActionHandler sender) {
        return view;
    }

    public void actionHandlerEntityCreated(BaseActionHandler sender, GenericEntity entity) {
        // Only entities created by ExternalImageActionHandler are followed up: a new
        // CameraActionHandler, reporting back to this fragment, sends the add-document request for
        // that entity.
        if (sender instanceof ExternalImageActionHandler) {
            CameraActionHandler cameraActionHandler = new CameraActionHandler();
            cameraActionHandler.listener = this;
            cameraActionHandler.sendAddDocumentRequestWithEntity(entity);
        }
    }

    @Override
    public void actionHandlerDidFinishedExecuteAction(BaseActionHandler sender, boolean success, String completeMessage) {
        // On success the list reloads, the activity is closed and the handler's message is shown;
        // on failure the activity is only closed.
        UIHelper.removeWaitingProgressView();

        if (success) {
            hierarchyList.refresh();

            finishActivity();

            UIHelper.showSnackbar(completeMessage, view, new SnackbarCallback((BaseActivity) getActivity()));
        } else{
            finishActivity();
        }
    }
}
