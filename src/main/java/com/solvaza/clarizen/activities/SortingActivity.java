/*
 * Lets the user choose one sort field and a direction for a view, saves the choice to the server
 * and returns it to the caller. onCreate takes the sorting data from a handler stored in
 * ActivitiesDataManager, sorts the fields by label and preselects the row that matches the
 * definition's first sort entry. The two list listeners keep the chosen rows in
 * parametersListSelectedShortcutRow and directionListSelectedShortcutRow. OK rebuilds the
 * definition's sorting from those rows and sends SaveOverridesRequest. The result intent is set
 * only when the save succeeds.
 */
package com.solvaza.clarizen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.SortActionHandler;
import com.solvaza.clarizen.adapters.list.SortingAdapter;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.data.view.definitions.collections.SortingViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileSortInfo;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.view.SaveOverridesRequest;
import com.solvaza.clarizen.valueTypes.SortableItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortingActivity extends BaseActivity implements View.OnClickListener,SaveOverridesRequest.Listener{

    String viewId;
    private TextView toolbarTitleText;
    ImageButton tapFieldFullScreenCancelButton;
    ImageButton tapFieldFullScreenOKButton;
    SortingViewDefinition sortingViewDefinition;
    List<SortableItem> sortableItems;
    String[] directionValues;


    /**
     * Index into directionValues, where 0 is Ascending and 1 is Descending. It stays 0 when
     * nothing is preselected.
     */
    private int directionListSelectedShortcutRow;
    /**
     * Index into sortableItems, or -1 for no sort field.
     */
    private int parametersListSelectedShortcutRow= -1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorting);
        tapFieldFullScreenOKButton = (ImageButton) findViewById(R.id.toolbarOKButton);
        tapFieldFullScreenOKButton.setOnClickListener(this);
        tapFieldFullScreenCancelButton = (ImageButton) findViewById(R.id.toolbarCancelButton);
        tapFieldFullScreenCancelButton.setOnClickListener(this);

        toolbarTitleText = (TextView) findViewById(R.id.toolbarTitleText);
        toolbarTitleText.setText("Sorting");



        ListView parametersListView = (ListView) findViewById(R.id.parametersListView);
        // The handler is looked up by the int key in the Extra Object extra, which is 0 if
        // missing. Without a handler the field list stays empty and only the directions show. OK
        // then closes with no result.
        SortActionHandler sortActionHandler = (SortActionHandler) ActivitiesDataManager.getObjectForKey(getIntent().getIntExtra("Extra Object",0));
        if(sortActionHandler != null){
            sortingViewDefinition = sortActionHandler.getSortingActionData().sortingView;
            sortableItems = sortActionHandler.getSortingActionData().sortableItems;
            viewId = sortActionHandler.getSortingActionData().viewId;
            // Sorts the handler's own list in place, case-insensitively by label, so every label
            // must be non-null. The row indices below refer to this sorted order.
            Collections.sort(sortableItems, new Comparator<SortableItem>() {
                @Override
                public int compare(SortableItem lhs, SortableItem rhs) {
                    return lhs.getLabel().toLowerCase().compareTo(rhs.getLabel().toLowerCase());
                }
            });
        }


        if(sortableItems != null && sortableItems.size() > 0){
            String [] parametersValues = new String[sortableItems.size()];
            for(int i = 0;i < sortableItems.size();i++){
                // Only the first sort entry is matched, by both field and class. Example: if that
                // entry's field and class belong to the item sorted to index 2, row 2 and its
                // direction are preselected. If several items match, the last one wins.
                if(sortingViewDefinition != null && sortingViewDefinition.sorting != null &&
                        sortingViewDefinition.sorting.size() > 0 && sortingViewDefinition.sorting.get(0).fieldApiName.equals(sortableItems.get(i).getFieldApiName()) &&
                        sortingViewDefinition.sorting.get(0).classApiName.equals(sortableItems.get(i).getClassApiName())) {
                    parametersListSelectedShortcutRow = i;
                    directionListSelectedShortcutRow = sortingViewDefinition.sorting.get(0).direction == MobileSortInfo.ListSortDirection.Ascending ? 0:1;
                }
                parametersValues[i] = sortableItems.get(i).getLabel();
            }
            final SortingAdapter parametersAdapter = new SortingAdapter(this, parametersValues,parametersListSelectedShortcutRow);
            parametersListView.setAdapter(parametersAdapter);
            parametersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the selected row again clears it to -1, which saves with no sort
                    // field.
                    if(parametersListSelectedShortcutRow != position){
                        view.setSelected(true);
                        parametersListSelectedShortcutRow = position;
                    }
                    else{
                        view.setSelected(false);
                        parametersListSelectedShortcutRow = -1;
                    }
                    parametersAdapter.notifyDataSetChanged();
                }
            });
        }


        ListView directionListView = (ListView) findViewById(R.id.directionListview);
        directionValues = new String[]{"Ascending", "Descending"};
        final SortingAdapter directionAdapter = new SortingAdapter(this, directionValues,directionListSelectedShortcutRow);
        directionListView.setAdapter(directionAdapter);
        directionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index is always taken, even when the tap toggles the view off, so a
                // direction stays chosen.
                view.setSelected(!view.isSelected());
                directionAdapter.notifyDataSetChanged();
                directionListSelectedShortcutRow = position;

            }
        });
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.toolbarCancelButton){
            finish();
        }
        else if(v.getId() == R.id.toolbarOKButton){
            if(sortingViewDefinition == null){
                finish();
                return;
            }
            // The sorting list ends with zero entries or one: zero when no field is chosen.
            sortingViewDefinition.sorting.clear();
            if(parametersListSelectedShortcutRow >= 0) {
                MobileSortInfo mobileSortInfo = new MobileSortInfo();
                mobileSortInfo.classApiName = sortableItems.get(parametersListSelectedShortcutRow).getClassApiName();
                // The direction comes from the label by enum name, so the labels must equal the
                // constant names.
                mobileSortInfo.direction = MobileSortInfo.ListSortDirection.valueOf(directionValues[directionListSelectedShortcutRow]);
                mobileSortInfo.fieldApiName = sortableItems.get(parametersListSelectedShortcutRow).getFieldApiName();
                sortingViewDefinition.sorting.add(mobileSortInfo);
            }
            // The screen stays open until the request answers. Success and failure arrive through
            // the Listener methods below.
            SaveOverridesRequest saveOverridesRequest = new SaveOverridesRequest(this,viewId,sortingViewDefinition);
            APP.network().sendRequest(saveOverridesRequest);
        }
    }

    /**
     * Returns the edited definition under sortingViewDefinition with RESULT_OK and closes.
     */
    @Override
    public void saveOverridesRequestSuccess(SaveOverridesRequest saveOverridesRequest) {
        Intent intent = new Intent();
        intent.putExtra("sortingViewDefinition",sortingViewDefinition);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * On failure the screen stays open with the error shown, so OK can resend or Cancel can close.
     */
    @Override
    public void saveOverridesRequestError(
            SaveOverridesRequest saveOverridesRequest, ResponseError error) {
        ErrorMessage msg = new ErrorMessage(this);
        msg.initWithErrorAndTitle(error.message, error.getErrorCodeName());
        msg.show();
    }
}
