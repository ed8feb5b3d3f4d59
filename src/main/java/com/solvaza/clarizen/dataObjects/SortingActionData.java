/*
 * Serializable bundle of a sorting view definition, the list of sortable items and the view id for
 * a sort action.
 */
package com.solvaza.clarizen.dataObjects;

import com.solvaza.clarizen.SerializableArrayList;
import com.solvaza.clarizen.data.view.definitions.collections.SortingViewDefinition;
import com.solvaza.clarizen.valueTypes.SortableItem;

import java.io.Serializable;

public class SortingActionData implements Serializable
{
    public SortingViewDefinition sortingView;
    public SerializableArrayList<SortableItem> sortableItems;
    public String viewId;
}
