/*
 * Flags custom actions on links: an untyped per-link value and one item-link boolean.
 */
package com.solvaza.clarizen.data.customActions;

public class LinksHaveCustomActionsData {
    public Object linksHaveCustomActions;
    public boolean itemLinkHaveCustomActions;
}
