/*
 * Holds one role: its id and display name.
 */
package com.solvaza.clarizen.data.metadata.typeRoles;

public class RoleDescription {
    /**
     * Id
     */
    public String id;

    /**
     * Role name
     */
    public String displayName;
}
