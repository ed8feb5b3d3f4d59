/*
 * Bundle of headers view, related item data, view id and type name for a search action.
 */
package com.solvaza.clarizen.dataObjects;

import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;

public class SearchActionData
{
    public ModuleViewDefinition headersView;
    public RelatedItemData relatedItemData;
    public String viewId;
    public String typeName;
}
