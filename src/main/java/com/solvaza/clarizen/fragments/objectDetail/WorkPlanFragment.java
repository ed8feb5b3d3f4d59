/*
 * Shows a hierarchical work plan inside a relation panel, where the user can drill into child
 * items and add new ones from a floating action button. extractHeadersViewFromDefinition builds
 * the row layout: an icon, the primary field, and a dummy hierarchy header that summarizes two
 * child-count fields. It also records the icon field in fieldsFromDefinition, so it must run
 * before additionalFieldsToRetrieve for the icon to be fetched with those counters. When the
 * hierarchy list moves to another parent, currentParentEntity changes, and the actions, the
 * button, getObjectId and the list all follow the new parent.
 */
package com.solvaza.clarizen.fragments.objectDetail;

import android.view.View;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.FetchingList.HierarchyListView;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.SystemPreferences;
import com.solvaza.clarizen.actionHandlers.AddChildActionHandler;
import com.solvaza.clarizen.controls.controls.floatingActionButton.FloatingActionButtonControl;
import com.solvaza.clarizen.data.metadata.describeMetadata.RelationDescription;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.data.view.definitions.units.MobileRelation;
import com.solvaza.clarizen.definitions.base.ActionDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkPlanFragment extends RelationPanelFragment {

    private AddChildActionHandler addChildActionHandler;
    /**
     * Null while the list shows the top level; the actions and object id then come from the
     * panel's own entity.
     */
    private GenericEntity currentParentEntity;
    /**
     * Stays null unless the module view has an icon field; set only by
     * extractHeadersViewFromDefinition.
     */
    private List<Map<String,String>> fieldsFromDefinition;

    @Override
    public WorkPlanFragment init(BaseDetailFragment.BaseDetailsFragmentListener listener, GenericEntity entity, MobileRelation definition, String viewId, boolean hasCustomAction) {
        // Returns this so the caller can chain the initialization onto construction.
        _init(listener, entity, definition, viewId, hasCustomAction);
        return this;
    }

    @Override
    protected void customizeHierarchyList() {
        hierarchyList.relationName = relationName;
        // The counter list includes the icon field only if extractHeadersViewFromDefinition has
        // already filled fieldsFromDefinition.
        hierarchyList.hierarchyCounterFields = additionalFieldsToRetrieve();
    }

    @Override
    protected List<Map<String, String>> additionalFieldsToRetrieve() {
        // Each entry is a map with a classApiName and a fieldApiName; for example, a definition
        // with an icon field gives three entries: ChildrenCount, ChildShortcutCount, then the icon
        // field.
        List<Map<String,String>> fields = new ArrayList<>();
        Map<String,String> childrenCountField = new HashMap<>();
        childrenCountField.put("classApiName", "WorkItem");
        childrenCountField.put("fieldApiName", "ChildrenCount");
        fields.add(childrenCountField);
        Map<String, String> childShortcutCountField = new HashMap<>();
        childShortcutCountField.put("classApiName", "WorkItem");
        childShortcutCountField.put("fieldApiName", "ChildShortcutCount");
        fields.add(childShortcutCountField);
        if (fieldsFromDefinition!= null)
        {
            fields.addAll(fieldsFromDefinition);
        }

        return fields;
    }

    @Override
    protected ModuleViewDefinition extractHeadersViewFromDefinition(MobileRelation definition) {
        // Only the primary field is copied across; the icon and detail fields are chosen below,
        // and the icon branch also changes the header type on the original definition's icon
        // field.
        ModuleViewDefinition original = definition.moduleView;
        ModuleViewDefinition moduleViewDefinition;
        moduleViewDefinition = new ModuleViewDefinition();
        moduleViewDefinition.primaryField = original.primaryField;

        if (original.iconField != null)
        {
            //also retrieve the icon field together with the hierarchy counters
            fieldsFromDefinition = new ArrayList<>();
            Map<String,String> fieldData = new HashMap<String,String>();
            fieldData.put("classApiName", original.iconField.classApiName);
            fieldData.put("fieldApiName", original.iconField.fieldApiName);
            fieldsFromDefinition.add(fieldData);
            original.iconField.headerType = MobileHeader.HeaderType.RoundObjectImage;
            moduleViewDefinition.iconField = original.iconField;
        }
        else
        {
            // With no icon field, an ObjectImage header is reached through the same related field
            // as the primary field.
            MobileHeader objectImageField = new MobileHeader();
            objectImageField.fieldApiName = "ObjectImage";
            objectImageField.relatedFieldApiName = original.primaryField.relatedFieldApiName;
            moduleViewDefinition.iconField = objectImageField;
        }
        //add hierarchy field
        MobileHeader hierarchyHeader = new MobileHeader();
        hierarchyHeader.fieldApiName = "ObjectHierarchy";
        hierarchyHeader.isDummy = true;
        hierarchyHeader.relatedFieldApiName = original.primaryField.relatedFieldApiName;
        List<String> summaryOf = new ArrayList<String>();
        summaryOf.add("ChildShortcutCount");
        summaryOf.add("ChildrenCount");
        hierarchyHeader.summaryOf = summaryOf;
        moduleViewDefinition.detailField = hierarchyHeader;
        return  moduleViewDefinition;
    }

    @Override
    protected Integer getMaxActionsItems() {
        // Caps the action menu at ten items.
        return 10;
    }

    @Override
    protected void initActions(RelationDescription relationDescription) {
        // The relation description is not used; actions depend only on which child types the
        // panel's entity can take.
        buildActionsWithEntity(entity);
    }

    @Override
    protected void enableFabAction() {

        FloatingActionButtonControl fabControl = listener.getFabControl();
        // Hides the button only when this panel is the active one and adding related items is
        // disabled; in every other case the button keeps its current state.
        if (listener.scrolledPanelIsActivePanel(this) && fabControl != null && addRelatedEnabled == false)
        {
            fabControl.hideButton();
        }
    }

    @Override
    protected String getObjectId() {
        // After drilling into a child, returns that child's id, so calls made through getObjectId
        // target the current parent rather than the panel's root entity.
        return (this.currentParentEntity == null ? super.getObjectId() : this.currentParentEntity.id());
    }

    private void buildActionsWithEntity(GenericEntity entity)
    {
        // The list is reset first, so when canCreateActions fails the panel ends up with no
        // actions instead of the previous parent's.
        actionsDefinition = new ArrayList<>();
        if (!canCreateActions())
        {
            return;
        }

        // Created once and reused; later parent changes only retarget it through setEntity.
        if (addChildActionHandler == null)
        {
            addChildActionHandler = new AddChildActionHandler();
            addChildActionHandler.listener = this;
        }

        addChildActionHandler.showForm = false;
        addChildActionHandler.setEntity(entity);
        addChildActionHandler.handleWithObjectPersonalData(null);

        // One action is built per addable type; its type name goes under the "type" key, which
        // onFabClicked reads back.
        List<String> typesToAdd = addChildActionHandler.getAddChildTypeNames();
        if (typesToAdd != null && typesToAdd.size() > 0) {
            for (String typeName : typesToAdd) {

                ActionDefinition tempDef = new ActionDefinition();
                tempDef.title = APP.metadata().getTypeLabel(typeName);
                tempDef.data.put("type", typeName);
                tempDef.icon = SystemPreferences.iconForTypeColorAndSize(typeName, SystemPreferences.SystemIconColor.SystemIconColorWhite, SystemPreferences.SystemIconSize.SystemIconSizeDefault);
                actionsDefinition.add(tempDef);
            }
        }

        // The More entry is appended after all type actions, so it is always the last item.
        if (relationHasCustomAction)
        {
            ActionDefinition tempDef = new ActionDefinition();
            tempDef.icon = R.drawable.ic_more_white;
            tempDef.handler = "More";
            tempDef.title = "More";
            tempDef.moreActionType = ActionDefinition.ActionType.ActionsTypeItemOverlay;
            actionsDefinition.add(tempDef);
        }
    }

    @Override
    public void onFabClicked(View view, String handler, String title, ActionDefinition actionDefinition) {
        // When the caller passes no definition, one is looked up from the handler and title.
        if (actionDefinition == null)
        {
            actionDefinition = getActionDefinitionOnFabClicked(handler, title);
        }

        // The More action goes to the base class; any other action starts an add-child flow for
        // the type name stored when the action was built.
        if (actionDefinition != null && "More".equals(actionDefinition.handler))
        {
            super.onFabClicked(view, handler, title, actionDefinition);
        }
        else if (actionDefinition != null)
        {
            addChildActionHandler.handleOnTypeClick(actionDefinition.data.get("type").toString());
        }
    }

    @Override
    public void hierarchyListViewDidChangeParent(HierarchyListView hierarchyListView, GenericEntity selectedEntity) {
        // The parent is stored first so that getObjectId already returns the new parent during the
        // steps that follow.
        this.currentParentEntity = selectedEntity;
        // A null selection means the list is back at the top level, so actions fall back to the
        // panel's own entity.
        buildActionsWithEntity(this.currentParentEntity == null ? this.entity : this.currentParentEntity );
        // Actions are rebuilt before rebuildFAB and enableFabAction, so the button reflects the
        // new parent's addable types.
        rebuildFAB();
        enableFabAction();
        refreshOnSearch();

    }
}
