/*
 * Holds object-level permissions and per-field FieldPermission entries as two public, serializable
 * lists.
 */
package com.solvaza.clarizen.valueTypes.permissions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PermissionsValue implements Serializable
{
    public enum FieldPermissions implements Serializable
    {
        None,
        Read,
        ReadWrite
    }

    public enum ObjectPermissions implements Serializable
    {
        Update,
        Delete
    }

    /**
     * Starts both lists empty, never null, so entries can be added at once, though the public
     * fields remain reassignable.
     */
    public PermissionsValue()
    {
        this.objectPermissions = new ArrayList<ObjectPermissions>();
        this.fieldPermissions = new ArrayList<FieldPermission>();
    }

    public List<ObjectPermissions> objectPermissions;
    public List<FieldPermission> fieldPermissions;
}
