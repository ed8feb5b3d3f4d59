/*
 * Pairs a field name with one FieldPermissions level; both public fields start null.
 */
package com.solvaza.clarizen.valueTypes.permissions;

import java.io.Serializable;

public class FieldPermission implements Serializable
{
    public String fieldName;
    public PermissionsValue.FieldPermissions permissions;
}
