/*
 * Adapts a list of picklist values to single-choice rows, where only the row at selectedRow shows
 * a check icon. The selected index comes from the constructor or setSelectedRow. Neither one tells
 * the list to redraw, so the caller must refresh the list for a change to show. Rows are recycled
 * through a Holder stored as the view tag, and their text and icon are set again on every call.
 */
package com.solvaza.clarizen.filtering.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;

import java.util.List;

public class FilterShortcutAdapter extends BaseAdapter {

    List<FormPickupValue> items;
    Context context;
    /**
     * Held per adapter instance. The constructor sets it from its own context.
     */
    private LayoutInflater inflater = null;
    Holder holder;
    /**
     * Index of the checked row. A value outside 0 to count minus 1, such as -1, leaves every row
     * unchecked.
     */
    int selectedRow;

    public FilterShortcutAdapter(Context context, List<FormPickupValue> items, int selectedRow) {
        this.items = items;
        this.context = context;
        this.selectedRow = selectedRow;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only stores the index; rows already drawn keep their icon until the list redraws them.
     */
    public void setSelectedRow(int selectedRow) {
        this.selectedRow = selectedRow;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView tv;
        public ImageView img;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            holder = new Holder();
            rowView = inflater.inflate(R.layout.list_view_row_item, null);
            holder.tv = (TextView) rowView.findViewById(R.id.textViewItem);
            holder.img = (ImageView) rowView.findViewById(R.id.textViewSelectionItem);
            rowView.setTag(holder);

        }
        else {
            // A recycled row already carries its Holder, so its child views are not looked up
            // again.
            holder = (Holder) rowView.getTag();
        }
        // The selected state is set from the row position on every redraw, so recycled views
        // don't carry it to other rows.
        rowView.setSelected(position == selectedRow);
        // The icon follows the selected state of the view object.
        if (rowView.isSelected()){
            holder.img.setImageDrawable(rowView.getResources().getDrawable(R.drawable.ic_done));
        } else {
            holder.img.setImageDrawable(null);
        }

        // Only displayValue is shown; the caller gets the full item, value included, through
        // getItem.
        holder.tv.setText(items.get(position).displayValue);

        return rowView;
    }
}
