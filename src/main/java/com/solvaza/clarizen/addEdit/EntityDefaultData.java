/*
 * Carries a default value for one field of an entity class, named by API names, together with that
 * field's permissions.
 */
package com.solvaza.clarizen.addEdit;

import com.solvaza.clarizen.valueTypes.permissions.PermissionsValue;

public class EntityDefaultData {
    public Object value;
    public String fieldApiName;
    public String classApiName;
    public PermissionsValue.FieldPermissions permissions;

}
