/*
 * Response payload wrapping the list of role descriptions in items.
 */
package com.solvaza.clarizen.data.metadata.typeRoles;

import java.util.List;

public class TypeRolesResponseData {
    public List<RoleDescription> items;
}
