/*
 * Lists the writable relations of one entity type as rows with a label and an icon, and dims and
 * disables the rows the user is not authorized for. The label comes from the metadata relation
 * description, found by relation name and typeName. The icon search tries the relation name, then
 * the related type, then that type's superclass, and stops at the first positive resource id. Rows
 * are recycled through a ViewHolder kept in the view tag, and the inflater comes from the
 * application context.
 */
package com.solvaza.clarizen.adapters.relationSelection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.SystemPreferences;
import com.solvaza.clarizen.data.metadata.describeMetadata.RelationDescription;
import com.solvaza.clarizen.data.view.definitions.EntityWritableRelation;

import java.util.List;

public class RelationSelectionAdapter extends BaseAdapter {
    public List<EntityWritableRelation> relations;
    /**
     * Owning entity type; combined with each relation name to look up that relation's description.
     */
    public String typeName;

    public RelationSelectionAdapter(List<EntityWritableRelation> relations, String typeName){
        this.relations = relations;
        this.typeName = typeName;
    }

    private LayoutInflater getInflater(){
        // Fetched again each time a row must be inflated, from the application context, so no
        // activity is needed.
        return (LayoutInflater)APP.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return relations.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the relation.
        return  position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        Object holder;

        if(vi == null) {
            vi = getInflater().inflate(R.layout.cell_action_overlay, parent, false);
            holder = createViewHolder(vi);
            vi.setTag(holder);
        }
        else{
            holder = vi.getTag();
        }

        EntityWritableRelation relation = relations.get(position);
        fillViewHolder(holder, relation);

        // A recycled row keeps the alpha and enabled state of its previous relation, so both
        // branches set both values.
        if (relation.isAuthorized) {
            vi.setAlpha(1f);
            vi.setEnabled(true);
        } else {
            vi.setAlpha(0.25f);
            vi.setEnabled(false);
        }

        if(position == relations.size()){
            View divider = vi.findViewById(R.id.divider);
            divider.setVisibility(View.VISIBLE);
        }

        return vi;
    }

    private ViewHolder createViewHolder(View vi){
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) vi.findViewById(R.id.icon);
        holder.textView = (TextView) vi.findViewById(R.id.action_name);

        return holder;
    }
    private void fillViewHolder(Object holderObj, EntityWritableRelation relation){
        // The metadata must hold a description for every relation name under typeName, since rd is
        // used without a check.
        RelationDescription rd = APP.metadata().getRelation(relation.name, typeName);
        ViewHolder holder = (ViewHolder) holderObj;
        holder.textView.setText(rd.label);

        int resId = 0;
        resId = APP.systemPreferences().iconForTypeColorAndSize(relation.name, SystemPreferences.SystemIconColor.SystemIconColorBlack, SystemPreferences.SystemIconSize.SystemIconSizeDefault);
        // Cleared first, because a recycled row may still show the previous relation's icon; if
        // every lookup below fails, the row shows no icon.
        holder.imageView.setImageDrawable(null);

        if (resId > 0) {
            holder.imageView.setImageResource(resId);
        } else { // try to find icon for type
            // Falls back to the icon of the type the relation points to.
            resId = APP.systemPreferences().iconForTypeColorAndSize(rd.relatedTypeName, SystemPreferences.SystemIconColor.SystemIconColorBlack, SystemPreferences.SystemIconSize.SystemIconSizeDefault);
            if (resId > 0) {
                holder.imageView.setImageResource(resId);
            } else {
                // try to find icon for related type by superClassName
                String superClass = APP.metadata().getSuperClassForType(rd.relatedTypeName);
                // A null or empty superclass ends the search with the image left empty.
                if (superClass != null && !superClass.isEmpty()) {
                    resId = APP.systemPreferences().iconForTypeColorAndSize(superClass, SystemPreferences.SystemIconColor.SystemIconColorBlack, SystemPreferences.SystemIconSize.SystemIconSizeDefault);
                    if (resId > 0) {
                        holder.imageView.setImageResource(resId);
                    }
                }
            }
        }
    }
    class ViewHolder {
        public ImageView imageView;
        public TextView textView;
    }

}
