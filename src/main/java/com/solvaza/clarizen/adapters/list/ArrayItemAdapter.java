/*
 * Adapts FormPickupValue choices to rows that show each display value, with a check mark for
 * values found in selectedItems. An empty data list gives a single "No Results" cell instead. Each
 * row's TextView carries the choice's value as its tag, and initialSelectedView records a drawn
 * row that matched a selected value. The context is cast to Activity so that its layout inflater
 * can be used.
 */
package com.solvaza.clarizen.adapters.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;

import java.util.ArrayList;
import java.util.List;

public class ArrayItemAdapter extends ArrayAdapter<FormPickupValue> {

	List<FormPickupValue> data = null;
	int layoutResourceId;
	Context mContext;
	ArrayList<String> selectedItems;
    private View initialSelectedView;

    /**
     * Holds the most recently drawn row that matched a selected value, or null if no drawn row has
     * matched; a row drawn later overwrites it.
     */
    public  View getInitialSelectedView(){
        return this.initialSelectedView;
    }

	public ArrayItemAdapter(Context context, int layoutResourceId, List<FormPickupValue> data, ArrayList<String> selectedItems) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.mContext = context;
		this.data = data;
		this.selectedItems = selectedItems;
	}

	public void updateDataListSelectedItems(ArrayList<String> selectedItems) {
		this.selectedItems = selectedItems;
	}

    public int getCount()
    {
        // An empty list still reports one row, which isNoItems turns into the no results cell.
        return data.size() == 0 ? 1 : data.size();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
         // reuse a given view
         View v = convertView;

        if(isNoItems(position)){
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            RelativeLayout noItemsView = (RelativeLayout)inflater.inflate(R.layout.cell_no_items, parent, false);
            TextView msgText = (TextView)noItemsView.findViewById(R.id.no_items_msg);
            msgText.setText("No Results");
            return noItemsView;
        }

        // A recycled no items cell lacks the item views, so it is replaced by a freshly inflated
        // row.
        if(v == null || v.getId() == R.id.no_items){
            // inflate a new view and setup the view holder for future use
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            v = inflater.inflate(layoutResourceId, parent, false);
        }

		FormPickupValue item = data.get(position);
		TextView textView = (TextView) v.findViewById(R.id.textViewItem);
        textView.setText(item.displayValue);
		textView.setTag(item.value);
		ImageView selectionView = (ImageView) v.findViewById(R.id.textViewSelectionItem);
		// The background is cleared first so that a recycled row does not keep the check mark of
		// the value it showed before.
		selectionView.setBackground(null);
		if(selectedItems != null)
			for(int i = 0; i < selectedItems.size(); i++){	
				if(selectedItems.get(i).equals(item.value)){
					selectionView.setBackground(v.getResources().getDrawable(R.drawable.ic_done));
                    initialSelectedView = v;
				}
			}
		return v;
	}

    protected boolean isNoItems(int position) {
        return getItemViewType(position) == 0;
    }

    public int getItemViewType(int position) {
        // View type 0 marks the empty state and 1 marks a normal row; no other type is returned.
        return data.size() == 0 ? 0 : 1;
    }
}
