/*
 * Holds a display name and an enabled flag for one custom action.
 */
package com.solvaza.clarizen.entities;

public class CustomActionEntity {
    public String displayName;
    public boolean enabled;
}
