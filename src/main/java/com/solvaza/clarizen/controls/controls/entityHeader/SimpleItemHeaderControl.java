/*
 * Header with the simple layout that also requests FileType for documents, which the base fill
 * needs to pick the file-type icon.
 */
package com.solvaza.clarizen.controls.controls.entityHeader;

import android.content.Context;

import com.solvaza.clarizen.R;

import java.util.List;

public class SimpleItemHeaderControl extends BaseEntityHeaderControl {
    public SimpleItemHeaderControl(Context context) {
        super(context);
    }


    @Override
    public List<String> fieldsForRetrieve() {
        List<String> fields = super.fieldsForRetrieve();
        // Without this field the base shows the generic document icon.
        if (typeName.equals("Document")) {
            fields.add("FileType");
        }
        return fields;
    }

    @Override
    protected int getLayoutFile() {
        return R.layout.custom_simple_item_header;
    }

    @Override
    protected int getImageViewId() {
        return R.id.item_header_icon;

    }

    @Override
    protected int getTitleViewId() {
        return R.id.item_header_title;

    }
}
