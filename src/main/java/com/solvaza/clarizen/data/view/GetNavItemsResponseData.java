/*
 * Holds the list of navigation panel items in a response.
 */
package com.solvaza.clarizen.data.view;

import com.solvaza.clarizen.data.view.definitions.NavigationPanelItem;

import java.util.List;

public class GetNavItemsResponseData
{
    public List<NavigationPanelItem> navigationItems;
}
