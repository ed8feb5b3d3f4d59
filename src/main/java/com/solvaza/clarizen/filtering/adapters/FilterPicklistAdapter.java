/*
 * Adapts a list of picklist values to multi-select rows, each showing a display value beside a
 * radio button. The caller's selectedItems map decides the checked state: a row is checked when
 * its value is a key in the map, whatever Boolean that key maps to. Rows are recycled through a
 * Holder kept as the view tag.
 */
package com.solvaza.clarizen.filtering.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;

import java.util.List;
import java.util.Map;

public class FilterPicklistAdapter extends BaseAdapter {

    List<FormPickupValue> items;
    Context context;
    /**
     * Held per adapter instance. The constructor sets it from its own context.
     */
    private LayoutInflater inflater = null;
    Holder holder;
    /**
     * Shared with the caller and only read here, so the caller's changes show once the list
     * redraws.
     */
    Map<String, Boolean> selectedItems;

    public FilterPicklistAdapter(Context context, List<FormPickupValue> items,  Map<String, Boolean> selectedItems) {
        this.items = items;
        this.context = context;
        this.selectedItems = selectedItems;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    /**
     * Scratch field reassigned on every getView call; like holder, it refers only to the latest
     * row drawn.
     */
    View rowView;

    public class Holder {
        TextView tv;
        RadioButton radioButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        rowView = convertView;
        holder = null;
        if (rowView == null) {

            holder = new Holder();
            rowView = inflater.inflate(R.layout.list_view_row_item_multi_selection, null);
            holder = new Holder();
            holder.tv = (TextView) rowView.findViewById(R.id.textViewItem);
            holder.radioButton = (RadioButton) rowView.findViewById(R.id.textViewSelectionItemRadioButton);
            holder.radioButton.setTag(position);
            rowView.setTag(holder);

        } else {
            // A recycled row already carries its Holder, so its child views are not looked up
            // again.
            holder = (Holder) rowView.getTag();

        }

        // Set on every call, not only on inflation, so a recycled row shows the state of the row
        // it now displays. For example, with items valued A and B and only B in selectedItems, row
        // 0 is unchecked and row 1 checked.
        holder.radioButton.setChecked(selectedItems.containsKey(this.items.get(position).value) );
        holder.tv.setText(items.get(position).displayValue);
        return rowView;
    }
}
