/*
 * Single flag telling whether a type has custom actions.
 */
package com.solvaza.clarizen.data.customActions;

public class TypeHasCustomActionsData {
    public boolean hasCustomActions;
}
