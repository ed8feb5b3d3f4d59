/*
 * Lists an entity's relations as rows, each showing an icon and a label with the relation's item
 * count, or a single no items cell when the relation list is empty. Each MobileRelation is
 * resolved to a RelationDescription through APP.metadata(). The relation's name, its related type
 * and that type's superclass are then tried in turn to find a blue icon. Rows keep a ViewHolder in
 * their tag, which updateCellInPosition relies on to refill a row that is already shown.
 * setRelations only replaces the list reference and does not notify observers.
 */
package com.solvaza.clarizen.adapters.itemDetailPanels;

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
import com.solvaza.clarizen.data.view.definitions.units.MobileRelation;

import java.util.List;

public class MorePanelAdapter extends BaseAdapter {

	class ViewHolder {
		public TextView nameField;
		public ImageView icon;
	}

	private List<MobileRelation> relations;
	
    private LayoutInflater inflater=null;

	public MorePanelAdapter(LayoutInflater inflater, List<MobileRelation> relations) {
		this.relations = relations;
		this.inflater = inflater;
    }

	public void setRelations(List<MobileRelation> relations){
		this.relations = relations;
	}

	/**
	 * The view must be a row built by getView with its ViewHolder tag; a null view is ignored.
	 */
	public void updateCellInPosition(View view, int position){
		if(view != null)
			fillViewHolder((ViewHolder) view.getTag(), position);
	}

	@Override
	public int getCount() {
		// An empty relation list still reports one row so that the no items cell can be shown.
		return isEmptyRelations()? 1 : relations.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The no items cell is inflated fresh on each call and is never taken from convertView.
		if(isEmptyRelations())
			return inflater.inflate(R.layout.cell_no_items, parent, false);

         // reuse a given view
         ViewHolder holder;

        View v = convertView;
        // A recycled view whose id is no_items is the empty cell and has no ViewHolder, so a new
        // row is inflated instead of reading its tag.
        if(v != null && v.getId() != R.id.no_items)
        	holder = (ViewHolder)v.getTag();
        else {
         // inflate a new view and setup the view holder for future use
        	v = inflater.inflate(R.layout.more_panel_item_adapter, parent, false);

        	holder = createViewHolder(v);
            v.setTag(holder);
        }

        fillViewHolder(holder, position);

		return v;
	}

	private boolean isEmptyRelations(){
		return relations.size() == 0;
	}

    private void fillViewHolder(ViewHolder holder, int position){
        MobileRelation mobileRelation = relations.get(position);
        RelationDescription relation = APP.metadata().getRelation(mobileRelation.apiName, mobileRelation.classApiName);
        // The icon lookup falls back in three steps: first the relation name, then the related
        // type name, then the related type's superclass when that is non-empty. A negative result
        // moves on to the next step.
        int resource = APP.systemPreferences().iconForTypeColorAndSize(relation.name,
                SystemPreferences.SystemIconColor.SystemIconColorBlue,
                SystemPreferences.SystemIconSize.SystemIconSizeDefault);
        if(resource < 0) {
            resource = APP.systemPreferences().iconForTypeColorAndSize(relation.relatedTypeName,
                    SystemPreferences.SystemIconColor.SystemIconColorBlue,
                    SystemPreferences.SystemIconSize.SystemIconSizeDefault);
            if(resource < 0){
                String parent = APP.metadata().getSuperClassForType(relation.relatedTypeName);
                if(parent != null && !parent.isEmpty())
                    resource = APP.systemPreferences().iconForTypeColorAndSize(parent,
                            SystemPreferences.SystemIconColor.SystemIconColorBlue,
                            SystemPreferences.SystemIconSize.SystemIconSizeDefault);
            }
        }
        // A custom type whose name starts with "C_" and that still has no icon (-1) gets the black
        // "CustomItem" icon.
        if(resource == -1 && relation.relatedTypeName != null && relation.relatedTypeName.startsWith("C_"))
            resource = SystemPreferences.iconForTypeWithValue("CustomItem", SystemPreferences.SystemIconColor.SystemIconColorBlack.toString());
		// Without a positive resource, the row shows no icon.
		if(resource > 0 && holder.icon != null)
		   holder.icon.setImageResource(resource);
		else if(holder.icon != null)
		   holder.icon.setImageDrawable(null);
        // Counts above 99 are capped in the label, for example 150 shows as "Label (99+)" and 12
        // as "Label (12)".
        String counter = mobileRelation.counter > 99 ? "99+" : mobileRelation.counter.toString();
        holder.nameField.setText(relation.label + " (" + counter + ")");
    }

    private ViewHolder createViewHolder(View v){
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.nameField = (TextView)v.findViewById(R.id.item_name);
        viewHolder.icon = (ImageView) v.findViewById(R.id.item_icon);
        return viewHolder;
    }

	@Override
    public boolean isEmpty(){
       return isEmptyRelations();
    }
}
