/*
 * Single flag telling whether a type offers an add action.
 */
package com.solvaza.clarizen.data.actions;

public class TypeHasAddActionData {
    public boolean hasAddAction;
}
