/*
 * A form fragment that uses the base form layout and supplies a CustomActionAdapter as its only
 * behaviour. The Done action, the options-menu step and every FormBaseField.Listener callback are
 * empty, so field events reported to it change nothing here.
 */
package com.solvaza.clarizen.fragments.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.solvaza.clarizen.adapters.form.CustomActionAdapter;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;

public class CustomActionFragment extends BaseFormFragment implements FormBaseField.Listener {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// It only delegates, so this screen gets the same layout and view references as every
		// other base form.
		return super.onCreateView(inflater, container, savedInstanceState); 
	}
	
	@Override
	protected BaseAdapter createAdapter() {
		// A new adapter is returned on each call; no state is kept between calls.
		return new CustomActionAdapter();
	}

	@Override
	public void onOptionsMenuCreated() {
		
	}

	@Override
	public void onActionDoneWasPressed() {
		
	}

	@Override
	public void inputFieldDoneWithValue(FormBaseField formBaseField, Object data) {
		
	}

	@Override
	public void inputFieldGotFocused(FormBaseField formBaseField,	Object data) {
		
	}

	@Override
	public void textAreaFieldDoneWithValue(FormBaseField formBaseField,	Object data) {
		
	}

	@Override
	public void dateFieldDoneWithValue(FormBaseField formBaseField,
			Object data) {
		
	}

	@Override
	public void selectionFieldDoneWithValue(FormBaseField formBaseField,
			Object data) {
		
	}

	@Override
	public void selectedIndicatorShown(FormBaseField formBaseField,
			EditText field) {
		
	}

	@Override
	public void inputPickerFieldDoneWithValue(FormBaseField formBaseField,
			Object data) {
		
	}

	@Override
	public void pickerFieldDoneWithValue(FormBaseField formBaseField,
			Object data) {
		
	}

	@Override
	public void fieldClearButtonStateChanged(FormBaseField formBaseField) {
		
	}

}
