/*
 * A multi-choice field over a fixed list of FormPickupValue options, chosen in
 * CustomizedMultiPickupActivity. initialize records the raw values of preselected options and
 * copies the options into a serializable list. onClick registers for the activity's broadcast,
 * then sends the options, title and current raw values. onReceive takes the "returnValues" list
 * for the matching title, stores its raw values as the selection and shows its display values.
 * tapFieldChanged reports that list, or null after clear.
 */
package com.solvaza.clarizen.formComponents.fields.tapFields.selectionFields;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;

import com.solvaza.clarizen.SerializableArrayList;
import com.solvaza.clarizen.activities.CustomizedMultiPickupActivity;
import com.solvaza.clarizen.formComponents.fields.tapFields.FormTapField;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FormMultiPickupField extends FormTapField implements View.OnClickListener {

    /**
     * Copied from the options given to initialize so it can travel as an Intent extra.
     */
    private SerializableArrayList<FormPickupValue> objectItemData;
    private CustomizedMultiPickupActivity dialog;
    /**
     * The last list received by broadcast; null until the first one arrives.
     */
    private List<FormPickupValue> returnValue;
    /**
     * Raw option values, not indices. It starts empty, is emptied in place by clear and is
     * replaced on receive.
     */
    protected ArrayList<String> selectedItems = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("FormMultiPickupField", "got It!");

        String broadcastTitle = intent.getStringExtra("title");

        if (broadcastTitle.equals(title)) {

            ArrayList<FormPickupValue> list = (ArrayList<FormPickupValue>)intent.getSerializableExtra("returnValues");
            ArrayList<String> displayValues = new ArrayList<>();
            ArrayList<String> rawValues = new ArrayList<>();

            // Example: options {display "High", value "3"} and {display "Low", value "1"} give
            // text "High, Low" and selectedItems ["3", "1"].
            for (int i=0;i<list.size();i++) {
                displayValues.add(list.get(i).displayValue);
                rawValues.add(list.get(i).value);
            }

            selectedItems = rawValues;

            String str = StringUtils.join(displayValues,", ");

            returnValue = list;
            tapFieldText.setText(str);
        }

        // Unregisters on every broadcast, matching or not, then closes the activity; each tap
        // registers again.
        context.unregisterReceiver(this);
        closeActivityFromIntent(intent);
    }

    @Override
    public void setView(View view) {
        super.setView(view);
        tapFieldMainLayout.setOnClickListener(this);
    }

    /**
     * selectedItemsIds are indices into items, each within 0 to items.size()-1. Example: items [a,
     * b, c] with [2, 0] appends c.value then a.value. Values are appended to the existing list, so
     * a second call adds to it.
     */
    public void initialize(String title, Object value, boolean readOnly, List<FormPickupValue> items, ArrayList<Integer> selectedItemsIds)  {

        if (selectedItemsIds!=null) {

            for (int i=0;i<selectedItemsIds.size();i++) {

                int index = selectedItemsIds.get(i);

                FormPickupValue pVal = items.get(index);

                this.selectedItems.add(pVal.value);
            }
        }

        super.initialize(title,(value instanceof String) ? value.toString() : "",readOnly,false);

        objectItemData = new SerializableArrayList<>();

        objectItemData.addAll(items);

    }

    @Override
    public void hideSelectedIndicator() {
        selectedIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {

        selectedIndicator.setVisibility(View.VISIBLE);
        listener.selectedIndicatorShown(this, null);

        IntentFilter filter = new IntentFilter();
        filter.addAction(UIHelper.getRefToObjectRegistrationAction());
        registerSelectionReceiver(v.getContext(), filter);

        Intent intent= new Intent(v.getContext(), CustomizedMultiPickupActivity.class);

        intent.putExtra("title",title);
        intent.putExtra("objectItemData",objectItemData);
        intent.putExtra("selectedItems",selectedItems);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        v.getContext().startActivity(intent);
    }

    @Override
    protected void tapFieldChanged() {

        if (clearWasPressed == true) {

            // Clear empties selectedItems but does not reset returnValue.
            clearWasPressed = false;

            selectedItems.clear();

            listener.selectionFieldDoneWithValue(this, null);
        }

        else {

            listener.selectionFieldDoneWithValue(this, returnValue);

        }

    }

    private void registerSelectionReceiver(Context context, IntentFilter filter) {
        UIHelper.registerAppReceiver(context, this, filter);
    }
}
