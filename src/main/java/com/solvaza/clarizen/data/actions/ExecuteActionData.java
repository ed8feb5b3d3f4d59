/*
 * Response of executing an action: confirmation and error messages, plus the resulting object's id
 * and state.
 */
package com.solvaza.clarizen.data.actions;

import java.util.List;

public class ExecuteActionData {
    public List<String> confirmations;
    public List<String> errors;
    public ExecuteActionDataData data;

    public class ExecuteActionDataData {
        public String currentId;
        public String state;
    }
}
