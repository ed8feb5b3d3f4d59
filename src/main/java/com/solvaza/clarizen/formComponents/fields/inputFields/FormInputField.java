/*
 * Single-line text field: setView binds the row's views and handlers, initialize fills in title,
 * value and input type, and every edit passes through a TextWatcher into validate, which hands the
 * trimmed value, or null when empty, to the listener. While the text is empty the title sits in
 * the hint with any mandatory asterisk; once text exists it moves to the label above. A validation
 * error appears after Constants.INPUT_VALIDATION_DELAY by swapping the label for an error line,
 * and a valid edit swaps it back. Taps focus the edit text and show the selection indicator, and a
 * long press reveals the clear button.
 */
package com.solvaza.clarizen.formComponents.fields.inputFields;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;

public class FormInputField extends FormBaseField implements View.OnClickListener, View.OnLongClickListener
{
    private EditText editText;
    private TextView textView;
    public LinearLayout inputFieldMainLayout;
    private View selectedIndicator;
    private String title;
    /**
     * Posts the delayed error display; created with the looper of the thread that builds the
     * field.
     */
    private Handler delayHandler = new Handler();
    /**
     * Read when the delayed runnable fires, so a valid edit made within the delay stops the
     * pending error from showing.
     */
    private boolean shouldDisplayError = false;
    private String errorMessage = null;
    private TextView errorMessageTextView;
    private ImageView inputFieldLabelPermissionLockImage;
    private ImageView inputFieldTextPermissionLockImage;
    /**
     * Together with inputWasSetManually, lets afterTextChanged validate a change made while the
     * edit text is unfocused; both are reset after one validation.
     */
    private boolean clearWasPressed = false;
    private boolean inputWasSetManually = false;

    /**
     * Only logs; no field state changes on a broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i("FormInputField", "got It!");
    }

    /**
     * Also makes the edit text unfocusable, so it cannot take focus again until a tap calls
     * setInputFieldFocus.
     */
    @Override
    public void hideSelectedIndicator()
    {
        selectedIndicator.setVisibility(View.INVISIBLE);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.clearFocus();
    }

    @Override
    public void setView(View view)
    {
        editText = (EditText) view.findViewById(R.id.editText);
        textView = (TextView) view.findViewById(R.id.textView);
        inputFieldMainLayout = (LinearLayout) view.findViewById(R.id.inputFieldMainLayout);
        selectedIndicator = view.findViewById(R.id.inputSelectedIndicator);
        clearField = (ImageView) view.findViewById(R.id.formFieldClear);
        errorMessageTextView = (TextView) view.findViewById(R.id.errorMessageTextView);
        inputFieldLabelPermissionLockImage = (ImageView) view.findViewById(R.id.inputFieldLabelPermissionLockImage);
        inputFieldTextPermissionLockImage = (ImageView) view.findViewById(R.id.inputFieldTextPermissionLockImage);

        editText.setOnClickListener(this);
        inputFieldMainLayout.setOnClickListener(this);
        // Forwards each touch to onClick and returns false, so the edit text still handles the
        // touch itself (cursor, keyboard).
        editText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                onClick(view);
                return false;
            }
        });
        inputFieldMainLayout.setOnLongClickListener(this);

        editText.addTextChangedListener(inputTextWatcher);

        // Binding leaves the field in its unselected, unfocusable state.
        hideSelectedIndicator();
        inputFieldMainLayout.setOnClickListener(this);

        // The clear button is optional in the layout; its handler sets clearWasPressed before
        // clearing so the watcher validates the empty text and reports null even without focus.
        if (clearField != null)
        {
            clearField.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    clearWasPressed = true;
                    editText.setText("");
                    clearField.setVisibility(View.GONE);
                    listener.fieldClearButtonStateChanged(FormInputField.this);
                }
            });
        }
    }

    /**
     * If setView has not run, only title and readonly are stored. Example: title "Name",
     * mandatory, value "" leaves an empty label and the hint "Name *".
     */
    public void initialize(String title, String value, boolean readonly, int inputType)
    {
        this.readonly = readonly;
        this.title = title;

        if (editText != null)
        {
            editText.setText(value);
            editText.setHintTextColor(editText.getResources().getColor(R.color.c_gray_25_percent));
            editText.setRawInputType(inputType);

            if (editText.getText().length() > 0)
            {
                textView.setText(title);
                editText.setHint("");
            }
            else
            {
                textView.setText("");
                editText.setHint(getPlaceholderTextForTitle(title));
            }

            // Runs after the text is set because the lock icon's position depends on whether there
            // is text.
            setLockIfNeeded();
        }
    }

    @Override
    public void clearField()
    {
        editText.setText("");
    }

    /**
     * Trimmed, so "  abc " returns "abc".
     */
    public String getInputValue()
    {
        return editText.getText().toString().trim();
    }

    public void setInputValue(String value)
    {
        // Set before setText so the watcher validates the new value and reports it to the
        // listener.
        this.inputWasSetManually = true;
        editText.setText(value);
        editText.setSelection(editText.getText().length());
    }

    /**
     * Acts only when readonly; with text the lock sits by the label, otherwise inside the text
     * area and the edit text shrinks to wrap its content.
     */
    private void setLockIfNeeded()
    {
        if (this.readonly)
        {
            editText.setEnabled(false);
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            inputFieldMainLayout.setEnabled(false);

            if (editText.getText().length() > 0)
            {
                inputFieldLabelPermissionLockImage.setVisibility(View.VISIBLE);
                inputFieldTextPermissionLockImage.setVisibility(View.GONE);
            }
            else
            {
                inputFieldLabelPermissionLockImage.setVisibility(View.GONE);
                inputFieldTextPermissionLockImage.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams params = editText.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                editText.setLayoutParams(params);
            }
        }
    }

    /**
     * Empty input always takes the else branch, since the error path needs a length above 0.
     * Example: "abc" with a failing validator sets isValid false and shows the error after the
     * delay; clearing then hides it, sets isValid true and reports null.
     */
    private void validate(String inputValue)
    {
        if (inputValue.length() > 0 && validator != null)
        {
            errorMessage = validator.validate(inputValue);
        }

        if (errorMessage != null && inputValue.length() > 0)
        {
            isValid = false;
            shouldDisplayError = true;

            // The runnable reads errorMessage and shouldDisplayError when it fires, not when it is
            // posted.
            delayHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (shouldDisplayError)
                    {
                        showError(errorMessage);
                    }
                }
            }, Constants.INPUT_VALIDATION_DELAY);
        }
        else
        {
            shouldDisplayError = false;
            hideError();
            isValid = true;
        }

        // If returned value is empty set it to null
        if (inputValue.length() > 0)
        {
            listener.inputFieldDoneWithValue(this, inputValue);
        }
        else
        {
            listener.inputFieldDoneWithValue(this, null);
        }
    }

    public void showError(String message)
    {
        // This acts while the label is visible or already replaced by an error. The error replaces
        // it, prefixed with the label text: "Email" and "is invalid" give "Email is invalid".
        if (textView.getVisibility() == View.VISIBLE || textView.getVisibility() == View.GONE)
        {
            isValid = false;
            errorMessageTextView.setText(textView.getText() + " " + message);
            errorMessageTextView.setVisibility(View.VISIBLE);
            // Hiding the label marks the error state that hideError checks for.
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only while an error is shown (label GONE), restoring the label and validity.
     */
    private void hideError()
    {
        if (textView.getVisibility() == View.GONE)
        {
            isValid = true;
            errorMessageTextView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only afterTextChanged does work; the other two callbacks just log.
     */
    private TextWatcher inputTextWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            Log.d("FormInputField", "onTextChanged");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            Log.d("FormInputField", "beforeTextChanged");
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            Log.d("FormInputField", "afterTextChanged");

            // Same label and hint switch as initialize, repeated after every edit.
            if (editText.getText().length() > 0)
            {
                textView.setText(title);
                editText.setHint("");
            }
            else
            {
                textView.setText("");
                editText.setHint(getPlaceholderTextForTitle(title));
            }

            // Validate only if field is focused, was cleared or its value was set in code
            if (editText.isFocused() || clearWasPressed || inputWasSetManually)
            {
                // Reset before validating so a later unfocused change is not validated by mistake.
                clearWasPressed = false;
                inputWasSetManually = false;
                validate(editText.getText().toString().trim());
            }
        }
    };

    @Override
    public void onClick(View view)
    {
        // The listener gets the untrimmed text before focus moves.
        listener.inputFieldGotFocused(this, editText.getText().toString());

        switch (view.getId())
        {
            case R.id.editText:
                setInputFieldFocus();
                break;
            // A tap on the row moves the cursor to the end; a tap on the edit text keeps the
            // cursor where it lands.
            case R.id.inputFieldMainLayout:
                setInputFieldFocus();
                editText.setSelection(editText.getText().length());
                break;
        }
    }

    /**
     * Restores the focusability hideSelectedIndicator removed, then passes the edit text to the
     * listener.
     */
    private void setInputFieldFocus()
    {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        selectedIndicator.setVisibility(View.VISIBLE);
        listener.selectedIndicatorShown(this, editText);
    }

    /**
     * Registered only on the main layout; returning true consumes the press, and the listener
     * learns the clear state even when the text is empty and the button stays hidden.
     */
    @Override
    public boolean onLongClick(View view)
    {
        if (editText.getText().length() > 0)
        {
            clearField.setVisibility(View.VISIBLE);
            selectedIndicator.setVisibility(View.VISIBLE);
            listener.selectedIndicatorShown(this, null);
        }
        else
        {
            clearField.setVisibility(View.GONE);
        }

        listener.fieldClearButtonStateChanged(this);

        return true;
    }
}
