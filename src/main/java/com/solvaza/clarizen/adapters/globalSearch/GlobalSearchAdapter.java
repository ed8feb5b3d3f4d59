/*
 * Shows global search results as rows whose layout and view type depend on the entity type read
 * from each item's id. The position equal to items.size() is treated as a loading row. Each row
 * shows an icon, a white primary field and, when the layout has one, a dimmed path line.
 */
package com.solvaza.clarizen.adapters.globalSearch;

import android.view.View;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.adapters.list.BaseListAdapter;
import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.helpers.AdapterHelper;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.ItemPathHelper;

public class GlobalSearchAdapter extends BaseListAdapter {

    @Override
    public int getItemViewType(int position) {
        // With no items every position reports type 0, so the loading type 13 is never reported
        // then.
        if (items.size() == 0)
            return 0;
        // the row after the last item shows the loading icon
        if (position == items.size())
            return 13;

        // The type name is read from the id and mapped to a view type with the same two flags that
        // layout_resource uses.
        String typeId = GenericEntityHelper.typeNameFromId(items.get(position).id());
        return AdapterHelper.getIntByTypeName(typeId, false, true);
    }


    @Override
    protected int layout_resource(int position)
    {
        // The layout is chosen from the entity's type name, matching the view type reported for
        // the same position.
        GenericEntity entity = items.get(position);
        String typeId = GenericEntityHelper.typeNameFromId(entity.id());
        return AdapterHelper.getAdapterTypeForType(typeId, false, true);
    }

    @Override
    protected boolean isLoadingIcon(int position){
        // Relies on getItemViewType, so with an empty list no position counts as the loading row.
        if (this.getItemViewType(position) == 13)
        {
            return true;
        }
        return false;
    }

    @Override
    protected Object createViewHolder(View vi){
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.primaryField	= (TextView)vi.findViewById(R.id.primary_field);
        viewHolder.pathField	= (TextView)vi.findViewById(R.id.path_field);
        viewHolder.icon = (ObjectImageControl)vi.findViewById(R.id.icon);
        return viewHolder;
    }

    @Override
    protected void fillViewHolder(View vi, Object holder, GenericEntity entity){
        ViewHolder h = (ViewHolder)holder;
        ModuleViewDefinition headersView = GenericEntityHelper.createHeadersView(entity);
        this.fillImageView(h.icon, headersView.iconField, entity, true);

        h.primaryField.setTextColor(vi.getResources().getColor(R.color.c_white));
        this.fillTextView(h.primaryField, headersView.primaryField, entity, "");
        // Some layouts have no path_field; findViewById then returns null and the path step is
        // skipped.
        if (h.pathField != null) {
            // Without a bottom primary field, the path line falls back to the item's path from
            // ItemPathHelper.
            if (headersView.bottomPrimaryField == null)
                h.pathField.setText(ItemPathHelper.getPathForData(entity));
            else
                fillTextView(h.pathField, headersView.bottomPrimaryField, entity, "");
            h.pathField.setAlpha(0.5f);
            h.pathField.setTextColor(vi.getResources().getColor(R.color.c_white));
        }
    }

    @Override
    public int getViewTypeCount()
    {
        // Android requires every view type to be below this count, and 13 for the loading row fits
        // under 14.
        return 14;
    }

    class ViewHolder{
        public TextView primaryField;
        public TextView pathField;
        public ObjectImageControl icon;
    }
}
