/*
 * Backs the sorting choice list: each row shows one string from items and a check mark image when
 * the row is selected. The constructor stores the row to preselect, and getView applies it the
 * first time that row is built, then clears it so it is not applied again. Every position reports
 * its own view type, and getView also rebuilds any recycled row whose holder was made for another
 * position.
 */
package com.solvaza.clarizen.adapters.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.SortingActivity;

public class SortingAdapter extends BaseAdapter {
    Context context;
    String[] items;
    /**
     * selectedRow may be any value; only a value equal to a position from 0 to items.length - 1
     * ever marks a row.
     */
    public SortingAdapter(SortingActivity context, String[] items,int selectedRow) {
        this.items = items;
        this.context=context;
        initialSelectedRow = selectedRow;
        // The inflater field is static, so each new SortingAdapter replaces the one shared by all
        // instances.
        inflater= (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    int initialSelectedRow;

    /**
     * Holds the holder of the row most recently built or reused by getView; it is overwritten on
     * every call.
     */
    Holder holder;



    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder
    {
        TextView tv;
        ImageView img;
        /**
         * The position the row was built for, compared in getView with the requested position to
         * decide whether a recycled row can be reused.
         */
        int position;

    }
    private static LayoutInflater inflater=null;

    @Override
    public int getViewTypeCount() {
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView==null) {

            holder=new Holder();
            convertView=inflater.inflate(R.layout.list_view_row_item, null);
            holder.tv=(TextView) convertView.findViewById(R.id.textViewItem);
            holder.img= (ImageView) convertView.findViewById(R.id.textViewSelectionItem);
            holder.position = position;
            convertView.setTag(holder);
        }
        else if(((Holder)convertView.getTag()).position!= position){
            holder=new Holder();
            convertView=inflater.inflate(R.layout.list_view_row_item, null);
            holder.tv=(TextView) convertView.findViewById(R.id.textViewItem);
            holder.img= (ImageView) convertView.findViewById(R.id.textViewSelectionItem);
            holder.position = position;
            convertView.setTag(holder);
        }
        else    {
            holder = (Holder)convertView.getTag();
        }

        // Example: built with selectedRow 2, the first getView for position 2 marks that view
        // selected and sets the field to -1, so later calls for that row rely only on the view's
        // own selected state.
        if (position==initialSelectedRow){
            initialSelectedRow = -1;
            convertView.setSelected(true);
        }
        // The check mark follows the view's selected flag and is cleared to no image when the row
        // is not selected.
        if(convertView.isSelected()){
            holder.img.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_done));
        }
        else{
            holder.img.setImageDrawable(null);
        }
        holder.tv.setText(items[position]);

        return convertView;
    }

}
