/*
 * Base selection field whose onReceive only logs; FormBaseListField and FormRefToObjectField
 * override it to read their broadcasts.
 */
package com.solvaza.clarizen.formComponents.fields.tapFields.selectionFields;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solvaza.clarizen.formComponents.fields.tapFields.FormTapField;

public class FormSelectionField extends FormTapField {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("FormSelectionField", "got It!");
    }
}
