/*
 * Fills the icon cells of recently used entities for BaseListAdapter. For each entity,
 * fillViewHolder builds a separate GenericEntity that holds only a name, an optional deleted State
 * and an implicit icon resource. The inherited fillTextView and fillImageView then render that
 * entity through the definition's primary and icon headers. The entity's type, and so its icon,
 * comes from its entityId rather than from a type field.
 */
package com.solvaza.clarizen.adapters.home;

import android.view.View;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.SystemPreferences;
import com.solvaza.clarizen.adapters.list.BaseListAdapter;
import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;
import com.solvaza.clarizen.helpers.GenericEntityHelper;

import java.util.HashMap;
import java.util.Map;

public class RecentItemAdapter extends BaseListAdapter {
    class ViewHolder {
        public TextView primaryField;
        public ObjectImageControl icon;
    }

    @Override
    protected Object createViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.primaryField = (TextView)v.findViewById(R.id.primary_field);
        viewHolder.icon = (ObjectImageControl)v.findViewById(R.id.icon);

        return viewHolder;
    }

    @Override
    protected void fillViewHolder(View v, Object viewHolder, GenericEntity data) {
        GenericEntity itemData = new GenericEntity();
        // displayName is copied into the "name" field so that the definition's primary header
        // reads it from the built entity.
        String name = data.getValue("displayName").toString();
        name = name.isEmpty() ? "" : name;
        itemData.setValue("name", name);

        Object deleted = data.getValue("isDeleted");
        if(deleted != null) {
            // Only an isDeleted value whose text parses as true adds the State map; any other
            // text, such as "false" or "yes", leaves State unset.
            if (Boolean.parseBoolean(deleted.toString()) == true) {
                Map deletedState = new HashMap();
                deletedState.put("id", "/State/Deleted");
                itemData.setValue("State", deletedState);
            }
        }
        String entityId = data.getValue("entityId").toString();
        String apiName = GenericEntityHelper.typeNameFromId(entityId);

        int resource = APP.systemPreferences().iconForTypeWithValue(apiName,
                SystemPreferences.SystemIconColor.SystemIconColorWhite.toString());
        // When no icon is known for the type (-1) and the type name starts with "C_", the white
        // icon registered for "CustomItem" is used instead.
        if(resource == -1 && apiName != null && apiName.startsWith("C_"))
            resource = SystemPreferences.iconForTypeWithValue("CustomItem",
                SystemPreferences.SystemIconColor.SystemIconColorWhite.toString());
        itemData.setValue("implicitIcon", resource);

        ViewHolder holder = (ViewHolder)viewHolder;
        fillTextView(holder.primaryField, definition.primaryField, itemData, "");
        fillImageView(holder.icon, definition.iconField, itemData, false);
    }

    @Override
    protected int layout_resource(int position) {
        return R.layout.cell_icon;
    }
}
