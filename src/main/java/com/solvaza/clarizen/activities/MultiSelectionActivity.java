/*
 * Tracks which entities the user has picked in a hierarchy list and broadcasts them when the user
 * is done. Ids passed in through activity data, or later through initialItemsRetrieved, seed both
 * selectedItems and initialItemsMap. Row clicks then toggle ids in selectedItems, and the list
 * reads each row's state back through hierarchyListViewIsItemSelected. initialItemsMap feeds
 * existingIdsForRequest and is replaced by the full current selection whenever new entities are
 * created.
 */
package com.solvaza.clarizen.activities;

import android.content.Intent;
import android.os.Bundle;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.SerializableArrayList;
import com.solvaza.clarizen.handlers.AddNewHandler;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiSelectionActivity extends SelectionActivity
{
    protected ArrayList<String> initialItemsIds;
    /**
     * Only key presence matters: the value is always true, and removal is how an id is deselected.
     */
    protected Map<String, Boolean> selectedItems = new HashMap<>();
    /**
     * Starts as the initial ids and is later overwritten as a whole by
     * addNewHandler_entitiesCreated.
     */
    protected Map<String, Boolean> initialItemsMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        initialItemsIds = getActivityData().initialItemsIds;
        retrieveAssigned = getActivityData().retrieveAssigned;
        // Filled before super.onCreate runs, so the superclass's creation steps already see the
        // initial selection.
        fillSelectedItemsArray();
        super.onCreate(savedInstanceState);
    }

    /**
     * Only adds entries to the maps and never removes them, so a later call from
     * initialItemsRetrieved merges with what is already there. Repeated ids collapse into one key,
     * and a null list leaves both maps unchanged.
     */
    private void fillSelectedItemsArray()
    {
        if(initialItemsIds != null)
        {
            for (int i = 0; i < initialItemsIds.size(); i++)
            {
                selectedItems.put(initialItemsIds.get(i), true);
                initialItemsMap.put(initialItemsIds.get(i), true);
            }
        }
    }

    @Override
    public ArrayList<String> existingIdsForRequest()
    {
        // A new list is returned. Its order follows HashMap iteration, not the order the ids
        // arrived in.
        ArrayList<String> ids = new ArrayList<>();
        ids.addAll(initialItemsMap.keySet());
        return ids;
    }

    //region Events Methods

    @Override
    public void onActionDonePressed()
    {
        Intent intent = new Intent();
        intent.setAction(UIHelper.getRefToObjectBroadcastAction());
        intent.putExtra("title", getActivityData().titleStr);
        SerializableArrayList entities = new SerializableArrayList();
        // One entry per selected id is looked up in searchedItems. The HashMap decides the order
        // of the broadcast list.
        for (String s : selectedItems.keySet())
        {
            entities.add(searchedItems.get(s));
        }

        intent.putExtra("entities", entities);
        intent.putExtra("activityHashCode", hashCode());
        sendBroadcast(intent);
    }

    @Override
    public void hierarchyListViewOnItemClick(GenericEntity entity, int index)
    {
        boolean select = true;
        // Toggles the id. For example, two clicks on the same row add the id and then remove it,
        // and select records the new state for the row.
        if (selectedItems.get(entity.id()) != null)
        {
            selectedItems.remove(entity.id());
            select = false;
        }
        else
        {
            selectedItems.put(entity.id(), true);
        }

        // The row that is long-pressed keeps its own selection state
        Integer longPressIndex = hierarchyListView.getLongPressSelectedPosition();
        if(longPressIndex == null || longPressIndex != index)
        {
            hierarchyListView.toggleRowSelectedMode(index, select);
        }
    }

    @Override
    public boolean hierarchyListViewIsItemSelected(GenericEntity entity)
    {
        return selectedItems.containsKey(entity.id());
    }

    //endregion Events Methods

    @Override
    protected void initialItemsRetrieved(List<GenericEntity> initialItems)
    {
        ArrayList<String> ids = new ArrayList<>();
        for (GenericEntity entity : initialItems)
        {
            // The relatedEntityId value is cast to String. That id is the one compared with
            // entity.id() everywhere else.
            String id = (String) entity.getValue("relatedEntityId");
            ids.add(id);
        }

        initialItemsIds = ids;

        fillSelectedItemsArray();

        Intent intent = new Intent();
        intent.setAction(UIHelper.getCurrentRefToObjectRegistrationAction());
        intent.putExtra("title", getActivityData().titleStr);
        SerializableArrayList entities = new SerializableArrayList();
        // Sends all retrieved items under the registration action, while the done broadcast sends
        // only the selected ones.
        entities.addAll(initialItems);
        intent.putExtra("initialItems", entities);
        sendBroadcast(intent);
    }

    @Override
    protected void onSearchMenuItemClicked()
    {
        toolbar.searchListener = this;
        toolbar.toggleFloatingSearchBar(this, true, true);
    }

    @Override
    public void addNewHandler_entitiesCreated(AddNewHandler handler, List<GenericEntity> items)
    {
        for (GenericEntity entity : items)
        {
            selectedItems.put(entity.id(), true);
        }

        // Copies the whole selection, including the user's picks, so later existingIdsForRequest
        // calls return all of them.
        initialItemsMap.clear();
        initialItemsMap.putAll(selectedItems);
        hierarchyListView.refresh();
    }
}
