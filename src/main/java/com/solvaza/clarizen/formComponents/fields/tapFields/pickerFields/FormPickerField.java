/*
 * Single-choice field backed by a copied list of FormPickupValue items and the index of the
 * current choice. Tapping the layout opens an anchored AlertDialog for up to five items. For more
 * items it starts a separate picker activity and registers this object as a receiver, whose
 * onReceive applies the reply matched by title. Both routes set the index before the text, so the
 * watcher's call to tapFieldChanged reports the item at that index, or null when cleared. The
 * field is locked when only one item exists.
 */
package com.solvaza.clarizen.formComponents.fields.tapFields.pickerFields;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.SerializableArrayList;
import com.solvaza.clarizen.activities.BaseActivity;
import com.solvaza.clarizen.activities.CustomizedPickerActivity;
import com.solvaza.clarizen.formComponents.fields.tapFields.FormTapField;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.helpers.KeyboardUtil;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.List;

public class FormPickerField extends FormTapField implements View.OnClickListener
{

    /**
     * A new list filled in initialize, so later changes to the caller's list do not affect it;
     * passed whole to the picker activity.
     */
    private SerializableArrayList<FormPickupValue>objectItemData;
    /**
     * -1 means nothing is selected; it is set before each setText so tapFieldChanged reads the new
     * index.
     */
    private int selectedPickerValuePosition;

    /**
     * Shadows the inherited title; it labels the picker activity request and is used to match the
     * reply.
     */
    private String title;

    /**
     * Replies whose title differs are ignored. The position and display value are applied only
     * when the index is within the item list and the result is a FormPickupValue. In every case
     * the receiver unregisters itself and the activity is closed.
     */
    public void onReceive(Context context, Intent intent)
    {
        Log.i("FormPickerField", "got It!");
        if (title != null && title.equals(intent.getStringExtra("title")))
        {
            int position = intent.getIntExtra("selectedPosition",-1);
            Object resultValue = intent.getSerializableExtra("resultValue");
            if (position >= -1 && objectItemData != null && position < objectItemData.size()
                    && resultValue instanceof FormPickupValue)
            {
                selectedPickerValuePosition = position;
                tapFieldText.setText(((FormPickupValue) resultValue).displayValue);
            }
        }
        context.unregisterReceiver(this);
        closeActivityFromIntent(intent);
    }

    @Override
    public void setView(View view)
    {
        super.setView(view);
        tapFieldMainLayout.setOnClickListener(this);
    }


    public void initialize(String fieldTitle, Object value, boolean readonly, List<FormPickupValue> items,int selectedPickerValuePosition)
    {
        // items must not be null, and exactly one item locks the field. Only a String value is
        // shown; anything else starts empty.
        super.initialize(fieldTitle,value instanceof String?value.toString():"",readonly,items.size()==1);
        objectItemData = new SerializableArrayList<FormPickupValue>();
        objectItemData.addAll(items);
        this.selectedPickerValuePosition = selectedPickerValuePosition;
        title = fieldTitle;
    }

    /**
     * A negative position clears the text; any other position must be below the item count. The
     * index is stored before setText so the watcher reports the matching item.
     */
    public void setSelectedRow(int position)
    {
        selectedPickerValuePosition = position;
        if (selectedPickerValuePosition>=0)
        {
            tapFieldText.setText(objectItemData.get(selectedPickerValuePosition).displayValue);
        }
        else
        {
            tapFieldText.setText("");
        }

    }

    @Override
    public void hideSelectedIndicator()
    {
        selectedIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.tapFieldMainLayout)
        {
            selectedIndicator.setVisibility(View.VISIBLE);
            listener.selectedIndicatorShown(this,null);
            // More than five items, for example six, go to the picker activity; five or fewer use
            // the inline dialog.
            if (objectItemData.size()>5)
            {
                //open the picker in a separate activity
                IntentFilter intentFilter = new IntentFilter(UIHelper.getRefToObjectRegistrationAction());
                // Registered before the activity starts; onReceive unregisters it after the reply.
                UIHelper.registerAppReceiver(v.getContext(), this, intentFilter);
                Intent intent = new Intent(v.getContext(), CustomizedPickerActivity.class);
                intent.putExtra("title",title);
                intent.putExtra("objectItemData",objectItemData);
                intent.putExtra("selectedPickerValuePosition",selectedPickerValuePosition);
                // FLAG_ACTIVITY_NEW_TASK lets the view's context start the activity even when that
                // context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);

            }
            else
            {
                final CharSequence[] items = new CharSequence[objectItemData.size()];
                for (int i = 0;i<items.length;i++)
                {
                    items[i] = objectItemData.get(i).displayValue;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(tapFieldText.getContext());
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The index is stored first because setText runs the watcher, which
                        // reports objectItemData at this index.
                        selectedPickerValuePosition = item;
                        tapFieldText.setText(items[item]);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                // access the dialog window attributes
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

                // change the alert dialog position
                wmlp.gravity = Gravity.TOP | Gravity.LEFT;
                // The dialog opens at the field's screen position, shifted 10 pixels right.
                int[] loc = new int[2];
                v.getLocationOnScreen(loc);
                wmlp.x = loc[0] + 10;   //x position
                wmlp.y = loc[1];   //y position

                dialog.getWindow().setAttributes(wmlp);
                // Assumes the view's context is a BaseActivity.
                KeyboardUtil.hideKeyboard((BaseActivity)v.getContext());
                dialog.show();
            }
        }


    }

    @Override
    protected void tapFieldChanged()
    {
        // Empty text, whether from the clear button or from setSelectedRow(-1), resets the index
        // to -1 so the listener gets null.
        if (clearWasPressed || tapFieldText.getText().toString().equals(""))
        {
            clearWasPressed = false;
            selectedPickerValuePosition = -1;
        }

        listener.pickerFieldDoneWithValue(this, selectedPickerValuePosition>-1?objectItemData.get(selectedPickerValuePosition):null);
    }

    /**
     * Without a clear button, a long press acts like a tap and opens the picker; otherwise the
     * base long press reveals the clear button.
     */
    @Override
    public boolean onLongClick(View v)
    {
        if (clearField == null)
        {
            onClick(v);
            return true;
        }
        else
        {
            return super.onLongClick(v);
        }
    }

    public String getDisplayValue() {
        return tapFieldText.getText().toString();
    }

    public int getSelectedPickerValuePosition() {
        return selectedPickerValuePosition;
    }
}
