/*
 * Shows and edits the properties of a link entity in a detail panel that supports pull-to-refresh.
 * init builds one bulk request: a field retrieve for the link first, then one relation query per
 * relation whose related type is enabled. init also defines the Edit and Unlink actions, plus More
 * when the item has custom actions. Each refresh sends that same request and notifies the
 * listener. The success callback takes the link entity from the first response only and builds
 * headers once from its field names. It then either fills the properties view in a single Common
 * group or opens the edit view through a definition created on first use. The entity, headers and
 * definition fields are shared between these steps, so editing and the overlay rely on at least
 * one successful retrieve.
 */
package com.solvaza.clarizen.fragments.objectDetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.data.bulk.BulkResponseItem;
import com.solvaza.clarizen.data.metadata.describeMetadata.FieldDescription;
import com.solvaza.clarizen.data.metadata.describeMetadata.RelationDescription;
import com.solvaza.clarizen.data.metadata.describeMetadata.TypeDescription;
import com.solvaza.clarizen.data.metadata.enums.FieldType;
import com.solvaza.clarizen.data.view.definitions.roots.ObjectPropertiesViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileGroup;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.dataObjects.OverlayActionsData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.ObjectPropertiesGroup;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.network.dataObjects.DataObjectsRequest;
import com.solvaza.clarizen.network.query.ObjectRelationRequest;

import java.util.ArrayList;
import java.util.List;

public class LinkPropertiesPanelFragment extends DetailsPropertiesFragment implements BulkExecuteRequest.Listener {

    //region Members
    private String linkId;
    /**
     * Decides only whether a More action is added in init.
     */
    private boolean itemHasCustomActions;
    /**
     * Built once in init from metadata and reused for every refresh.
     */
    private BulkExecuteRequest objectRequest;
    /**
     * When true, the next successful retrieve opens the edit view instead of rebuilding the
     * property list.
     */
    private boolean retrievingForEdit;
    /**
     * Null until the first successful retrieve; then kept for later refreshes and for the edit
     * definition.
     */
    private List<MobileHeader> headers = null;
    //endregion

    //region Init
    public LinkPropertiesPanelFragment init(BaseDetailsFragmentListener listener, String entityId,
            boolean itemHasCustomActions){

        this.listener = listener;
        this.linkId = entityId;
        this.itemHasCustomActions = itemHasCustomActions;
        // The request is built from metadata available at init time, so later metadata changes do
        // not reach this panel.
        this.objectRequest = createLinkPropertiesRequest();

        // fill the actions
        this.actionsDefinition = new ArrayList<>();
        ActionDefinition editValues = new ActionDefinition();
        editValues.handler = "Edit";
        editValues.icon =R.drawable.ic_edit_white;
        editValues.title = "Edit";
        actionsDefinition.add(editValues);

        ActionDefinition unlink = new ActionDefinition();
        unlink.handler = "Delete";
        unlink.icon = R.drawable.ic_unlink_white;
        unlink.title = "Unlink";
        actionsDefinition.add(unlink);

        if (itemHasCustomActions) {
            ActionDefinition more = new ActionDefinition();
            more.title = "More";
            more.handler = "More";
            more.icon = R.drawable.ic_more_white;
            // The More action opens the item overlay, which receives this same action list through
            // moreActionHandlerItemOverlayActions.
            more.moreActionType = ActionDefinition.ActionType.ActionsTypeItemDelegate;
            actionsDefinition.add(more);
        }

        return this;
    }
    //endregion

    //region Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);
        // The first load shows the full-panel spinner because it is not a pull refresh.
        refresh(false);
        return view;
    }

    @Override
    protected Integer getMaxActionsItems() {
        return 5;
    }

    //endregion

    //region Interface methods
    @Override
    public void refreshPanel() {
        refresh(false);
    }

    @Override
    public void onPagerFragmentChanged() {
        // The same entity is passed in both positions when the fab menu is rebuilt after a page
        // change.
        rebuildFabMenu(entity, entity, null);
    }

    //endregion

    //region Refresh
    @Override
    public void onRefresh() {
        refresh(true);
    }

    private void refresh(boolean fromPullRefresh){
        // A pull refresh already shows the swipe indicator, so the spinner is added only for other
        // refreshes.
        if (!fromPullRefresh) {
            ViewGroup progressContainer = (ViewGroup) view;
            UIHelper.showWaitingProgressView(this.getContext(), progressContainer);
        }
        APP.dataAccess().retrieve(objectRequest);
        // The listener is told right after the request is dispatched, before any response arrives.
        listener.scrolledLinkPropertiesDidUpdateLink(this);
    }
    //endregion

    //region Data Retrieve
    private BulkExecuteRequest createLinkPropertiesRequest(){
        // The link's type name comes from its id and selects the metadata for its fields and
        // relations.
        TypeDescription linkDescription = APP.metadata().getTypeDescription(GenericEntityHelper.typeNameFromId(linkId));
        DataObjectsRequest fieldsRequest = new DataObjectsRequest(null);
        fieldsRequest.entityId = linkId;
        fieldsRequest.operation = DataObjectsRequest.Operation.Retrieve;
        fieldsRequest.fields = getFieldsForRetrieveFromLinkDescription(linkDescription);

        List<BaseRequest> allRequests = new ArrayList<>();
        // The field retrieve must stay first, because the success handler reads the entity from
        // response index 0.
        allRequests.add(fieldsRequest);
        for (RelationDescription aRelation: linkDescription.relations){
            String relationType = APP.metadata().getRelationRelatedType(aRelation);
            TypeDescription relationTypeDescription = APP.metadata().getTypeDescription(relationType);
            // Relations pointing to disabled types get no query.
            if (!relationTypeDescription.disabled) {
                ObjectRelationRequest relationRequest = new ObjectRelationRequest(null);
                relationRequest.objectId = linkId;
                relationRequest.relation = aRelation.name;
                allRequests.add(relationRequest);
            }
        }

        return new BulkExecuteRequest(this, allRequests, false);
    }

    private List<String> getFieldsForRetrieveFromLinkDescription(TypeDescription typeDescription){
        List<String> filledFieldNames = new ArrayList<>();
        for (FieldDescription aField: typeDescription.fields){
            // Only visible fields that are not set manually are requested.
            if (aField.visible && !aField.manuallySet) {
                String fieldName = aField.name;
                if (fieldIsForbiddenForViewByProduct(fieldName)){
                    continue;
                }

                // Reference fields are requested through the target's display field; for example,
                // Owner pointing at User with display field Name adds Owner.Name and Owner.State.
                if (aField.type.equals(FieldType.Entity)) {
                    String referencedType = APP.metadata().getFieldReferencedType(aField);
                    if (referencedType != null && !referencedType.isEmpty()) {
                        TypeDescription objectFieldDescription = APP.metadata().getTypeDescription(referencedType);
                        if (!objectFieldDescription.disabled) {
                            filledFieldNames.add(fieldName + "." + objectFieldDescription.displayField);
                            if (referencedType.equals("User") || referencedType.equals("ResourceEntity")){
                                filledFieldNames.add(fieldName + ".State");
                            }

                        }
                    } else if (fieldName.equals("EntityType")) {
                        filledFieldNames.add(aField.name);
                    }
                } else {
                    filledFieldNames.add(aField.name);
                }
            }
        }

        return filledFieldNames;
    }

    private boolean fieldIsForbiddenForViewByProduct(String fieldName){
        // ExternalID is the only field excluded here.
        return fieldName.equals("ExternalID");
    }
    //endregion

    //region BulkExecuteRequest.Listener
    @Override
    public void bulkExecuteRequestSuccess(BulkExecuteRequest request, List<BulkResponseItem> responses, boolean fromCache) {
        GenericEntity entity = null;
        // Only the first response is read; the relation query results are not used by this method.
        if (responses.size() >= 1){
            if (responses.get(0).success){
                entity = (GenericEntity) responses.get(0).body;
            } else {
                UIHelper.removeWaitingProgressView();
                // On a failed field retrieve, both loading indicators are cleared before the error
                // goes to the listener.
                mSwipeRefreshLayout.setRefreshing(false);
                this.listener.scrolledPropertiesDidRetrieveEntityWithError(responses.get(0).error);
            }

        }

        if (entity != null) {
            this.entity = entity;
            // Headers are derived from the first loaded entity's keys and reused afterwards;
            // fields that appear only in later loads get no header.
            if (headers == null){
                createHeaders();
            }
            if (retrievingForEdit){
                retrievingForEdit = false;
                createAddEditViewController();
            } else {
                ObjectPropertiesGroup group = new ObjectPropertiesGroup("Common", headers);
                List<ObjectPropertiesGroup> groups = new ArrayList<>();
                groups.add(group);
                propertiesView.buildWithEntityInGroups(entity, groups, true, headers);
            }

            UIHelper.removeWaitingProgressView();
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // Pull-to-refresh is enabled only after a successful load.
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void bulkExecuteRequestError(BulkExecuteRequest request, ResponseError error) {
        UIHelper.removeWaitingProgressView();
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        this.listener.scrolledPropertiesDidRetrieveEntityWithError(error);
    }
    //endregion

    //region Data Handler
    private void createHeaders(){
        // One header is created per returned field, in the map's key order, all in group General
        // and tagged with the link's type.
        String typeName = GenericEntityHelper.typeNameFromId(entity.id());
        List<MobileHeader> headers = new ArrayList<>();
        for (String fieldName: entity.getFieldValues().keySet()){
            // Permissions and id are skipped because they are not shown as editable properties.
            if (fieldName.equals("Permissions") || fieldName.equals("id")){
                continue;
            }
            MobileHeader header = new MobileHeader();
            header.fieldApiName = fieldName;
            header.classApiName = typeName;
            header.groupId = "General";
            headers.add(header);
        }

        this.headers = headers;
    }

    private void createAddEditViewController(){
        // The definition is built once, with the General group and all headers inserted at the
        // front of its default lists.
        if (definition == null) {
            MobileGroup group = new MobileGroup();
            group.groupId = "General";
            ObjectPropertiesViewDefinition definition = new ObjectPropertiesViewDefinition();
            definition.prepareParameters();
            definition.mobileGroups.add(0, group);
            definition.mobileView.headers.addAll(0, headers);
            this.definition = definition;
        }
        // The host shows the edit screen using the cached definition and the currently loaded
        // entity.
        this.listener.showPropertiesEditView(this.definition, this.entity);
    }
    //endregion

    //region Overlay
    @Override
    public OverlayActionsData getDataForOverlay() {
        OverlayActionsData overlayData = new OverlayActionsData();
        // The entity must already be loaded, because its id provides the type that custom actions
        // are resolved against.
        overlayData.typeName = GenericEntityHelper.typeNameFromId(this.entity.id());
        overlayData.listener = this;
        overlayData.useTypeForCustomActions = true;
        overlayData.linkId = linkId;
        return overlayData;
    }

    public List<ActionDefinition> moreActionHandlerItemOverlayActions(BaseActionHandler actionHandler){
        return this.actionsDefinition;
    }
    //endregion

    //region Handler
    @Override
    public void actionHandlerEditActionClicked(BaseActionHandler actionHandler) {
        retrievingForEdit = false;
        // The edit view opens straight from the loaded entity and headers without retrieving
        // again.
        createAddEditViewController();
    }

    @Override
    protected void initFieldsAndHandler() {

    }

    @Override
    protected boolean isMenuIconChangeOnOpen() {
        return true;
    }

    //endregion
}
