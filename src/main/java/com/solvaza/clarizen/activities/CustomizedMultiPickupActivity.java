/*
 * Presents a searchable multi-select list of pickup values on top of the second-stage toolbar
 * shell. The full list arrives in the intent and stays unchanged in originalObjectItemData, while
 * objectItemData is the filtered copy the adapter shows. Search text rebuilds that copy, and row
 * taps add or remove a value in selectedItems. Pressing Done maps the selected values back to
 * their pickup items and then returns them as the activity result or broadcasts them, depending on
 * the startActivityForResult extra.
 */
package com.solvaza.clarizen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.SerializableArrayList;
import com.solvaza.clarizen.adapters.list.ArrayItemAdapter;
import com.solvaza.clarizen.controls.controls.toolbar.CustomToolbar;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.helpers.KeyboardUtil;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class CustomizedMultiPickupActivity extends BaseSecondStageActivity implements
        CustomToolbar.CustomToolbarListener,
        CustomToolbar.CustomToolbarSearchListener
{

    private ListView listViewItems;
    private ArrayItemAdapter adapter;
    /**
     * Holds value strings, not display strings. The same list object is handed to the adapter in
     * onCreate.
     */
    private ArrayList<String> selectedItems;
    /**
     * Filtered copy that backs the adapter; list positions in click callbacks index into this
     * list.
     */
    List<FormPickupValue> objectItemData;
    List<FormPickupValue> originalObjectItemData;
    private View previousSelectedView;
    /**
     * Comes from the startActivityForResult extra and defaults to false, which selects the
     * broadcast path on Done.
     */
    private boolean startActivityForResultMode;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are the caller's preselected values, and the list is edited in place as rows are
        // tapped.
        selectedItems = this.getIntent().getStringArrayListExtra("selectedItems");
        originalObjectItemData = (ArrayList<FormPickupValue>) this.getIntent().getSerializableExtra("objectItemData");

        // Kept as a separate list so filtering can clear and refill it without losing the original
        // items.
        objectItemData = new ArrayList<>();
        for (int index = 0; index < originalObjectItemData.size(); index++) {
            objectItemData.add(originalObjectItemData.get(index));
        }

        title = this.getIntent().getStringExtra("title");
        startActivityForResultMode = this.getIntent().getBooleanExtra("startActivityForResult" , false );
        // toolbar was set by the base onCreate through setUpActionBar, so it is usable here.
        toolbar.setToolbarViewBackgroundColor(R.color.c_gray_e);
        toolbar.listener = this;
        setTitle(title);
        adapter = new ArrayItemAdapter(this, R.layout.list_view_row_item, objectItemData, selectedItems);
        listViewItems = (ListView) findViewById(R.id.customized_picker_list_view);
        listViewItems.setAdapter(adapter);
        listViewItems.setOnItemClickListener(new OnItemClickListenerListViewItem());
        listViewItems.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change in scroll state, including the start of a drag, hides the keyboard
                // opened for search.
                KeyboardUtil.hideKeyboard(CustomizedMultiPickupActivity.this);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.customized_picker_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean created = super.onCreateOptionsMenu(menu);
        // Search and Done are installed after the base class has handed the menu to the toolbar.
        this.createRightSearchDoneButtons();
        return created;
    }

    @Override
    protected void setUpFragment() {
    }

    @Override
    protected int getHomeIcon() {
        return R.drawable.action_bar_close;
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open search bar. Only when no search bar was open does the
        // base handling run, and that may still close the actions bar instead of leaving.
        boolean shouldBack = !toolbar.hideSearchBar();
        if (!shouldBack) return;
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Search is matched by the title set in createRightSearchDoneButtons. Every other item,
        // including Done and home, goes to the base handler.
        if (item.getTitle() != null && item.getTitle().equals("Search")) {
            this.onSearchMenuItemClicked();
        } else {
           super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void onSearchMenuItemClicked() {

        toolbar.searchListener = this;
        // searchListener must be set before the bar opens, so that text changes reach
        // customToolbarOnSearchTextChange.
        toolbar.toggleFloatingSearchBar(this, true, true);
    }

    /********************************************************************************************************************************
     ****************************************************** CustomToolbarListener  **************************************************
     ********************************************************************************************************************************/

    @Override
    public Object customToolbarGetItemActionListener() {
        return null;
    }

    @Override
    public void customToolbarOnHomeButtonClicked() {
        // In result mode the caller gets RESULT_CANCELED; in broadcast mode nothing is sent at
        // all.
        if (startActivityForResultMode) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void customToolbarDidPressBackButton() {
    }

    @Override
    public void customToolbarDidPressClearButton() {
    }

    @Override
    public void customToolbarOnSearchTextChange(String query) {
        // Rebuilds the filtered list from the original each time, so both narrowing and widening
        // the query work. Matching is a case-insensitive substring test on displayValue: the query
        // "Rev" keeps an item shown as "Code review". A blank or whitespace-only query restores
        // every item.
        objectItemData.clear();
        if (query.trim().length() == 0) {
            for (int index = 0; index < originalObjectItemData.size(); index++) {
                objectItemData.add(originalObjectItemData.get(index));
            }
        } else {
            for (int index = 0; index < originalObjectItemData.size(); index++) {
                if (originalObjectItemData.get(index).displayValue.toLowerCase().contains(query.toLowerCase())) {
                    objectItemData.add(originalObjectItemData.get(index));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void customToolbarOnPredefinedActionClicked(int actionType) {

    }

    @Override
    public void customToolbarActionsBarRemoved() {

    }

    @Override
    protected void onActionDonePressed() throws Exception{
        finishActivityWithValue();
    }

    /********************************************************************************************************************************
     ********************************************************  Utils  ***************************************************************
     ********************************************************************************************************************************/

    public class OnItemClickListenerListViewItem implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View rowView, int position, long id) {

            ImageView checkMark = (ImageView)rowView.findViewById(R.id.textViewSelectionItem) ;

            // Selection is tracked by value, so items sharing a value share one selection entry.
            // The check mark and selected state are updated directly on the tapped row.
            if (selectedItems.contains(objectItemData.get(position).value)) {
                checkMark.setBackground(null);
                rowView.setSelected(false);
                selectedItems.remove(objectItemData.get(position).value);
            } else {
                checkMark.setBackground(rowView.getResources().getDrawable(R.drawable.ic_done));
                rowView.setSelected(true);
                selectedItems.add(objectItemData.get(position).value);
            }
        }
    }

    /**
     * For each selected value in selection order, the first original item with an equal value is
     * added. The result therefore follows tap order rather than list order, and values absent from
     * the original list are dropped.
     */
    private void finishActivityWithValue(){
        SerializableArrayList< FormPickupValue> retList = new SerializableArrayList<>();
        for (int selectedIndex = 0 ; selectedIndex < selectedItems.size() ; selectedIndex++){
            for (int existingIndex =0; existingIndex < originalObjectItemData.size() ; existingIndex ++){
                if (selectedItems.get(selectedIndex).equals(originalObjectItemData.get(existingIndex).value)){
                    retList.add(originalObjectItemData.get(existingIndex));
                    break;
                }
            }
        }
        // Both delivery paths carry the same extras: the picker title and the selected items under
        // returnValues.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("title", title);
        resultIntent.putExtra("returnValues", retList);
        if (startActivityForResultMode) {
            setResult(RESULT_OK, resultIntent);
        }else{
            // Outside result mode, the values are broadcast with the action from UIHelper so that
            // a registered receiver can collect them.
            resultIntent.setAction(UIHelper.getRefToObjectBroadcastAction());
            sendBroadcast(resultIntent);
        }

        finish();
    }

}
