/*
 * Serializable group with a label, an id, a name and one of five permission levels.
 */
package com.solvaza.clarizen.data.view.definitions.units;

import java.io.Serializable;

public class MobileGroup implements Serializable {

    public enum Permissions {
        AllUsers,
        Financial,
        CurrentUser,
        ProjectTasksOnly,
        ReccurentTask,
    }

    public Permissions permissions;

    public String  groupLabel;

    public String  groupId;

    public String name;

}
