/*
 * Names up to five header slots for one module view and gathers the ones that are set into a list.
 */
package com.solvaza.clarizen.data.view.definitions.collections;

import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;

import java.util.ArrayList;
import java.util.List;

public class ModuleViewDefinition {

    public MobileHeader primaryField,
                        iconField,
                        detailField,
                        bottomPrimaryField,
                        bottomDetailField;

    /**
     * Builds a new list in a fixed order: primary, icon, detail, bottom primary, bottom detail.
     * primaryField is added even when null, the others only when set, so with only primaryField
     * and detailField set the result has two entries.
     */
    public List<MobileHeader> allHeaders() {
        List<MobileHeader> headers = new ArrayList<>();
        headers.add(primaryField);
        if (iconField != null) {
            headers.add(iconField);
        }
        if (detailField != null) {
            headers.add(detailField);
        }
        if (bottomPrimaryField != null) {
            headers.add(bottomPrimaryField);
        }
        if (bottomDetailField != null) {
            headers.add(bottomDetailField);
        }
        return headers;
    }
}
