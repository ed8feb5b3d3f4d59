/*
 * Carries a list of permission names as plain strings.
 */
package com.solvaza.clarizen.data.actions;

import java.util.List;

public class ObjectPermissionsRequestData {
    public List<String> permissions;
}
