/*
 * Lets the user pick one entity from a hierarchy list and reports the pick by broadcast, not as an
 * activity result. A tap on an allowed row, a newly created entity or the optional left bottom
 * button sets selectedItem. Each of these then calls finishActivityWithValue, which sends the
 * title, the entity and the newEntityCreated flag and closes the screen. Types whose superclass is
 * WorkItem also get a child counter on the list and a dummy hierarchy detail field in the view
 * definition.
 */
package com.solvaza.clarizen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.FetchingList.HierarchyListView;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.adapters.list.BaseListAdapter;
import com.solvaza.clarizen.adapters.list.IconDetailAdapter;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.data.activities.SelectionActivityData;
import com.solvaza.clarizen.data.view.definitions.roots.SubsystemViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.handlers.AddNewHandler;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleSelectionActivity extends SelectionActivity
{
    /**
     * The current pick, where null means nothing is chosen. The left button still sends it out as
     * null after clearing it.
     */
    protected GenericEntity selectedItem;
    public boolean newEntityCreated;
    /**
     * Read before super.onCreate, so a preselected entity is already set while the base class
     * builds the screen. With no activity data it stays null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if(getActivityData() != null)
        {
            selectedItem = getActivityData().selectedEntity;
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The left bottom button appears only when leftBottomBtn text is given. Tapping it sends a
     * null entity, which lets the caller clear its reference. data must be non-null here, since
     * its field is read directly.
     */
    @Override
    public void init()
    {
        super.init();

        SelectionActivityData data = this.getActivityData();
        if(data.leftBottomBtn != null)
        {
            TextView btnLeft = (TextView) findViewById(R.id.selection_bottom_left_btn);
            btnLeft.setText(data.leftBottomBtn);

            ViewGroup parent = (ViewGroup) btnLeft.getParent();
            parent.setVisibility(View.VISIBLE);
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {

                }
            });

            //set click listener
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedItem = null;
                    finishActivityWithValue();
                }
            });
        }

    }


    @Override
    protected void customizeHierarchyListView()
    {
        // Uses the same check as getViewDefinition, so the counter fields and the hierarchy header
        // are always added together.
        if (addHierarchyIndicator())
        {
            hierarchyListView.relationName = "Children";
            List<Map<String, String>> hierarchyCounterFields = new ArrayList<Map<String, String>>();
            Map<String, String> dic = new HashMap<String,String>();
            dic.put("classApiName", "WorkItem");
            dic.put("fieldApiName", "ChildrenCount");
            hierarchyCounterFields.add(dic);

            hierarchyListView.hierarchyCounterFields = hierarchyCounterFields;
        }
    }

    @Override
    protected boolean addHierarchyIndicator() {
        // Throws if the metadata gives no superclass for typeName. Only an exact superclass of
        // WorkItem turns the indicator on.
        String myTypeSuperClass = APP.metadata().getSuperClassForType(typeName);

        return myTypeSuperClass.equals("WorkItem");
    }

    @Override
    protected SubsystemViewDefinition getViewDefinition()
    {
        SubsystemViewDefinition viewDef = super.getViewDefinition();
        if (addHierarchyIndicator())
        {
            MobileHeader header = new MobileHeader();
            header.fieldApiName = "ObjectHierarchy";
            header.isDummy = true;
            header.hierarchyFieldName = "ChildrenCount";
            // Replaces any detail field from the base definition with a dummy header that reads
            // ChildrenCount.
            viewDef.mobileView.detailField = header;
        }
        return viewDef;
    }


    @Override
    public BaseListAdapter hierarchyListViewGetChildrenAdapter(HierarchyListView hierarchyListView)
    {
        return new IconDetailAdapter();
    }

    /**
     * Works with existingIdsForRequest to keep the ids in excludeIds out of the list.
     * SocialActivity, for example, passes the groups it already shows.
     */
    @Override
    public Boolean excludeExisting()
    {
        return true;
    }

    @Override
    public ArrayList<String> existingIdsForRequest()
    {
        SelectionActivityData data = this.getActivityData();
        return data.excludeIds;
    }

    /**
     * A disallowed tap leaves the selection unchanged. The error names only this screen's type
     * label, not the list of allowed types.
     */
    @Override
    public void hierarchyListViewOnItemClick(GenericEntity gEnt, int position)
    {
        if ( selectedItemIsAllowed(gEnt))
        {
            selectedItem = gEnt;
            hierarchyListView.toggleRowSelectedMode(position, true);
            finishActivityWithValue();
        }
        else
        {
            ErrorMessage msg = new ErrorMessage(this);
            String selType = APP.metadata().getTypeLabel(this.typeName);
            msg.initWithErrorAndTitle("Allowed type for selection is " + selType, "");
            msg.show();
        }
    }

    /**
     * Takes the entity's type from its id. When allowedClassesForSelect is set, only an exact
     * match in that list passes; otherwise the type must equal typeName or be one of its leaf
     * types. Example: SocialActivity uses typeName DiscussionGroup with the list UserGroup and
     * DiscussionGroup, so a UserGroup row passes through the list check alone.
     */
    private boolean selectedItemIsAllowed(GenericEntity gEnt)
    {
        boolean isAllowed = false;

        String gEntType = APP.metadata().getTypeDescription(GenericEntityHelper.typeNameFromId(gEnt.id())).typeName;

        List<String> allowedClassesForSelect = getActivityData().allowedClassesForSelect;
        if (allowedClassesForSelect != null)
        {
            for (String allowedType : getActivityData().allowedClassesForSelect)
            {
                if (gEntType.equals(allowedType))
                {
                    isAllowed = true;
                    break;
                }
            }
        }
        else
        {
            List<String> leafTypes = APP.metadata().getTypeDescription(this.typeName).leafTypes;
            if (gEntType.equals(this.typeName) || (leafTypes != null && leafTypes.contains(gEntType)))
            {
                isAllowed = true;
            }
        }

        return isAllowed;
    }

    /**
     * Rows are matched by id only. TextUtils.equals treats two null ids as equal.
     */
    @Override
    public boolean hierarchyListViewIsItemSelected(GenericEntity gEnt) {
        return selectedItem != null && TextUtils.equals(selectedItem.id(), gEnt.id());
    }


    @Override
    public void addNewHandler_entitiesCreated(AddNewHandler addNewHandler, List<GenericEntity> gEntArr)
    {
        // The flag goes out with the broadcast. Only the first created entity is used, and an
        // empty list throws.
        newEntityCreated = true;
        selectedItem = gEntArr.get(0);
        finishActivityWithValue();
    }

    /**
     * setResult is never called, so a caller started for a result sees the default canceled
     * result. The pick reaches only receivers registered for the broadcast action, and finish runs
     * after the broadcast is sent.
     */
    private void finishActivityWithValue()
    {
        //fire broadcast
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(UIHelper.getRefToObjectBroadcastAction());

        broadcastIntent.putExtra("title", getActivityData().titleStr);
        broadcastIntent.putExtra("entity", selectedItem);
        broadcastIntent.putExtra("newEntityCreated", newEntityCreated);

        sendBroadcast(broadcastIntent);


        finish();
    }

    /**
     * There is no Done step: a valid tap ends the screen at once.
     */
    @Override
    protected boolean showDoneButton()
    {
        return false;
    }
}
