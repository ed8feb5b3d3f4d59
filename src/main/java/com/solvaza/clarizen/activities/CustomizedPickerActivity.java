/*
 * Shows a list of FormPickupValue items taken from the launching intent, marks the item at the
 * preselected position, and on a tap broadcasts the chosen value and closes. onCreate reads the
 * extras and wires the adapter to the shared single-entry selection list. The click listener
 * replaces that entry and then calls finishActivityWithValue. That method reports the result
 * through the broadcast action from UIHelper rather than setResult, so a receiver must be
 * registered for that action. The toolbar close button finishes without sending anything.
 */
package com.solvaza.clarizen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.adapters.list.ArrayItemAdapter;
import com.solvaza.clarizen.controls.controls.toolbar.CustomToolbar;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to present an array item (as a list items) with an indication on a selected item
 */
public class CustomizedPickerActivity extends BaseSecondStageActivity implements CustomToolbar.CustomToolbarListener {

    private ListView listViewItems;
    private ArrayItemAdapter adapter;
    /**
     * Index into objectItemData of the chosen item; -1, the intent default, means nothing is
     * preselected.
     */
    private int selectedPosition;
    private ImageView previousSelectedView;
    private String title;
    /**
     * Holds at most one value, and this same list instance is handed to the adapter so it can mark
     * the selected row.
     */
    ArrayList<String> selectedItem;
    List<FormPickupValue> objectItemData;

    @Override
    protected int getHomeIcon() {
        return R.drawable.action_bar_close;
    }

    @Override
    protected int getLayoutId(){
        return R.layout.customized_picker_activity;
    }

    @Override
    protected void setUpFragment() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Getting data from the intent.
        selectedPosition = getIntent().getIntExtra("selectedPickerValuePosition",-1);
        // The extra must hold an ArrayList of FormPickupValue, since both the preselected position
        // and every tapped position index into it.
        objectItemData = (ArrayList<FormPickupValue>) getIntent().getSerializableExtra("objectItemData");
        title = getIntent().getStringExtra("title");
        selectedItem = new ArrayList<>();

        // Only a non-negative position preselects; for example, position 2 puts the value of the
        // third item into selectedItem.
        if (selectedPosition > -1)
            selectedItem.add(objectItemData.get(selectedPosition).value);

        adapter = new ArrayItemAdapter(this,R.layout.list_view_row_item,objectItemData,selectedItem);
        listViewItems = (ListView) findViewById(R.id.customized_picker_list_view);
        listViewItems.setAdapter(adapter);
        listViewItems.setOnItemClickListener(new OnItemClickListenerListViewItem());

        toolbar.setToolbarViewBackgroundColor(R.color.c_gray_e);
        // Registering this activity as the toolbar listener routes the close button to
        // customToolbarOnHomeButtonClicked.
        toolbar.listener = this;

        this.setTitle(title);
    }

    public class OnItemClickListenerListViewItem implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.getContext();

            ImageView itemSelectedImageView = (ImageView)view.findViewById(R.id.textViewSelectionItem);

            // Stored before finishActivityWithValue runs, because that method reads it to pick the
            // value it broadcasts.
            selectedPosition = position;

            TextView textView = (TextView)view.findViewById(R.id.textViewItem);
            // Clearing first keeps the selection to a single value, so a tap replaces the earlier
            // choice instead of adding to it.
            selectedItem.clear();
            selectedItem.add(objectItemData.get(position).value);

            ((ArrayItemAdapter)listViewItems.getAdapter()).updateDataListSelectedItems(selectedItem);

            // refreshing the adapter.
            ((ArrayItemAdapter)listViewItems.getAdapter()).notifyDataSetChanged();
            finishActivityWithValue();
            Object identifierObject = textView.getTag();
            String identifier = identifierObject.toString();
        }
    }

    /**
     * Broadcasts the title, the position and the chosen FormPickupValue, then closes;
     * selectedPosition must be a valid index here, which holds because it is only called after a
     * tap has set it.
     */
    private void finishActivityWithValue(){

        final Intent intent = new Intent();
        intent.setAction(UIHelper.getRefToObjectBroadcastAction());
        intent.putExtra("title", title);
        intent.putExtra("selectedPosition", selectedPosition);
        intent.putExtra("resultValue", objectItemData.get(selectedPosition));
        sendBroadcast(intent);
        finish();

    }

    @Override
    public void customToolbarActionsBarRemoved() {
    }

    /**
     * Closing this way sends no broadcast, so receivers see no change.
     */
    @Override
    public void customToolbarOnHomeButtonClicked() {
        finish();
    }

    @Override
    public void customToolbarOnPredefinedActionClicked(int actionCode) {

    }

    @Override
    public Object customToolbarGetItemActionListener() {
        return null;
    }
}
