/*
 * Records one edit to an entity field: the entity id, the field API name, and the value before and
 * after the edit.
 */
package com.solvaza.clarizen.addEdit;

public class EntityChangeData {
    public Object oldValue;
    public Object newValue;
    public String fieldApiName;
    public String entityId;
}
