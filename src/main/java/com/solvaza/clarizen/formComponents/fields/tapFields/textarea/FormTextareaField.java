/*
 * Text-area form field whose text is edited in a fullscreen dialog. Tapping the field shows the
 * selection indicator, tells the listener, and opens the dialog with the current text and the
 * field title. OK copies the edited text back into the field and Cancel leaves it unchanged.
 * tapFieldChanged later reports the value to the listener, as an empty string after a clear.
 */
package com.solvaza.clarizen.formComponents.fields.tapFields.textarea;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.FullscreenEditTextDialog;
import com.solvaza.clarizen.formComponents.fields.tapFields.FormTapField;

public class FormTextareaField extends FormTapField {
	/**
	 * Kept in a field so the dialog's own callbacks can dismiss it; each tap replaces it with a
	 * new dialog.
	 */
	private FullscreenEditTextDialog dialog;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("FormTextAreaField", "got It!");
	}

	@Override
	public void hideSelectedIndicator() {
		// INVISIBLE rather than GONE, so the indicator keeps its layout space.
		selectedIndicator.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setView(View view) {
		super.setView(view);
		tapFieldMainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				selectedIndicator.setVisibility(View.VISIBLE);
				listener.selectedIndicatorShown(FormTextareaField.this, null);
				dialog = new FullscreenEditTextDialog(v.getContext(), R.style.AppTheme, tapFieldText.getText().toString(), title);
				dialog.setOnFullscreenEditTextDialogListener(new FullscreenEditTextDialog.FullscreenEditTextDialogListener() {
					@Override
					public void onOKClicked(String text) {
						tapFieldText.setText(text);
						dialog.dismiss();
					}

					@Override
					public void onCancelClicked() {
						dialog.dismiss();
					}
				});
				dialog.show();

			}
		});
	}

	@Override
	protected void tapFieldChanged() {
		// The flag is reset here so only the first change after a clear reports an empty value.
		if (clearWasPressed) {
			clearWasPressed = false;
			listener.textAreaFieldDoneWithValue(this, "");
		} else {
			//value is set by the dialog itself
			listener.textAreaFieldDoneWithValue(this, tapFieldText.getText().toString());
		}
	}

	public void initialize(String fieldTitle, String text, boolean readOnly) {
		super.initialize(fieldTitle, text, readOnly, false);
	}
}
