/*
 * Root definition for an object's properties view: a list of groups and a view of headers.
 */
package com.solvaza.clarizen.data.view.definitions.roots;

import com.solvaza.clarizen.data.view.definitions.collections.HeadersViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ObjectPropertiesViewDefinition implements Serializable {

    public List<MobileGroup> mobileGroups;

    public HeadersViewDefinition mobileView;

    /**
     * Replaces both fields with fresh empty containers so callers can add groups and headers
     * without null checks; anything held before is dropped.
     */
    public void prepareParameters() {
        mobileGroups = new ArrayList<>();
        mobileView = new HeadersViewDefinition();
        mobileView.headers = new ArrayList<>();
    }
}
