/*
 * Date field that opens the system date picker on tap. It keeps the chosen date in myCalendar and
 * as the text view's tag, and shows a formatted string as the text. Picking a date sets the tag
 * and then the text; the text change runs the inherited watcher and so tapFieldChanged, which
 * reports the calendar's date to the listener, or null after the clear button.
 */
package com.solvaza.clarizen.formComponents.fields.tapFields.pickerFields;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import com.solvaza.clarizen.controls.controls.sliders.DefaultDateSlider;
import com.solvaza.clarizen.formComponents.fields.tapFields.FormTapField;
import com.solvaza.clarizen.valueConverters.DateTime;

import java.util.Calendar;
import java.util.Date;

public class FormDateField extends FormTapField{
    /**
     * Starts at the current time and seeds the picker's initial date; it then holds the last
     * picked or initialized date.
     */
    Calendar myCalendar = Calendar.getInstance();

    private DefaultDateSlider dialog;

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // The tag is set before the text, so getDateValue already returns the new date when
            // setText fires the watcher and the listener is notified.
            tapFieldText.setTag(myCalendar.getTime());
            tapFieldText.setText(DateTime.getDateDisplay(myCalendar.getTime()));
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("FormDateField", "got It!");

    }

    @Override
    public void setView(View view)
    {
        super.setView(view);

        tapFieldMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndicator.setVisibility(View.VISIBLE);
                listener.selectedIndicatorShown(FormDateField.this,null);
                new DatePickerDialog(v.getContext(), date,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    @Override
    public void hideSelectedIndicator()
    {
        selectedIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void tapFieldChanged()
    {
        // Clearing leaves myCalendar unchanged, so the picker still opens on the last date, but
        // the tag is dropped so getDateValue returns null.
        if (clearWasPressed)
        {
            clearWasPressed = false;
            tapFieldText.setTag(null);
            listener.dateFieldDoneWithValue(this,null);
        }
        else
        {
            listener.dateFieldDoneWithValue(this, myCalendar.getTime());
        }

    }

    /**
     * value must be non-null. A non-Date value is shown through toString and leaves myCalendar
     * unchanged. The tag is not set here, so getDateValue stays null until a date is picked or
     * setTag is called. This field is never locked.
     */
    public void initialize(String fieldTitle, Object value, boolean readonly)
    {
        boolean isDate = value instanceof Date;
        super.initialize(fieldTitle, isDate?DateTime.getDateDisplay((Date) value):value.toString(),readonly,false);
        if (isDate)
        {
            myCalendar.setTime((Date) value);
        }
    }

    public Date getDateValue()
    {
        // Null until a date is picked or set, and again after clearing.
        return (Date) tapFieldText.getTag();
    }

    public String getDisplayValue()
    {
        return tapFieldText.getText().toString();
    }

    public void setTag(Date date){
        tapFieldText.setTag(date);
    }
}
