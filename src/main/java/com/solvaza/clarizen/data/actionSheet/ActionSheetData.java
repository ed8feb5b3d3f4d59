/*
 * Holds a title and an ordered list of action labels that are read by position. A null list is
 * replaced by an empty one, so the size is then zero.
 */
package com.solvaza.clarizen.data.actionSheet;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetData {
    private List<String> actions;
    private String title;

    public ActionSheetData(String title, List<String> data) {
        this.title = title;

        if (data == null)
            this.actions = new ArrayList<>();
        else
            this.actions = data;
    }

    public int getActionsSize() {
        return actions.size();
    }

    public String getTitle() {
        return title;
    }

    public String getActionAtIndex(final int position) {
        return actions.get(position);
    }
}
