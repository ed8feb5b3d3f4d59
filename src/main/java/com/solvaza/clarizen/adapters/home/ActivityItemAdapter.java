/*
 * Turns a list of ActivityItemData into rows that show each item's title, its count and a white
 * icon looked up by the item's class API name. getView inflates a row only when no recycled view
 * is given. It caches the row's child views in a ViewHolder stored as the view's tag, and
 * fillViewHolder then writes the item at that position into the holder. The list passed to the
 * constructor is held by reference, so getCount and isEmpty reflect its current size.
 */
package com.solvaza.clarizen.adapters.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.SystemPreferences;
import com.solvaza.clarizen.dataObjects.ActivityItemData;

import java.util.List;

public class ActivityItemAdapter extends BaseAdapter {
    private LayoutInflater inflater=null;

    private List<ActivityItemData> activityItems;

    public ActivityItemAdapter(LayoutInflater inflater, List<ActivityItemData> activityItems) {
        this.inflater = inflater;
        this.activityItems = activityItems;
    }

    /**
     * Caches the three child views of a row so that a recycled row is refilled without new
     * findViewById lookups.
     */
    class ViewHolder {
        public TextView title;
        public ImageView icon;
        public TextView count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // A null convertView means there is no row to recycle; otherwise the tag set in this
        // branch earlier holds the row's holder.
        if(v == null){
            v = inflater.inflate(R.layout.activity_item_adapter, parent, false);
            holder = createViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }

        fillViewHolder(holder, position);
        return v;
    }

    private void fillViewHolder(ViewHolder holder, int position){
        ActivityItemData item = activityItems.get(position);
        holder.title.setText(item.title);
        // The count is read through intValue and shown as a plain decimal number, for example 7
        // gives "7".
        holder.count.setText(Integer.toString(item.count.intValue()));

        int resource = APP.systemPreferences().iconForTypeWithValue(item.classApiName,
                SystemPreferences.SystemIconColor.SystemIconColorWhite.toString());
        // The icon is set only for a positive resource id. If the lookup finds nothing, the icon is
        // cleared so a recycled row does not keep the icon of the item it showed before.
        if(resource > 0)
            holder.icon.setImageResource(resource);
        else
            holder.icon.setImageDrawable(null);
    }

    private ViewHolder createViewHolder(View v){
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.title = (TextView)v.findViewById(R.id.activity_title);
        viewHolder.icon = (ImageView) v.findViewById(R.id.activity_icon);
        viewHolder.count = (TextView)v.findViewById(R.id.activity_counter);
        return viewHolder;
    }

    @Override
    public int getCount() {
        return activityItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the ActivityItemData, so callers that need the
        // item must look it up in their own list.
        return position;
    }

    @Override
    public boolean isEmpty(){
        return activityItems.isEmpty();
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
}
