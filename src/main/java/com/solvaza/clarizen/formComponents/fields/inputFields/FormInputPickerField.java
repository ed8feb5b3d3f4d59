/*
 * Runs a form field that pairs a phone-style text input with a value picker and reports both
 * together as one FormInputPickerValue. initialize stores the picker values and the starting
 * choice, and setView binds the views and listeners. If setView ran first, initialize also fills
 * in the text. Each text edit updates the label, hint and tap area, then validates; tapping the
 * tap area opens either a separate picker activity or an inline dialog. Both picker paths set
 * pickedValue, validate and notify the listener through inputPickerFieldDoneWithValue. Error
 * display is delayed through a Handler and can be cancelled by a later valid result.
 */
package com.solvaza.clarizen.formComponents.fields.inputFields;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.SerializableArrayList;
import com.solvaza.clarizen.activities.AddEditActivity;
import com.solvaza.clarizen.activities.CustomizedPickerActivity;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;
import com.solvaza.clarizen.formComponents.formValues.FormInputPickerValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.helpers.KeyboardUtil;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.List;

/**
 * Acts as the click and long-click listener for its own views, and as the broadcast receiver that
 * gets results from CustomizedPickerActivity through onReceive.
 */
public class FormInputPickerField extends FormBaseField implements View.OnClickListener, View.OnLongClickListener {

    // Elements from view
    private EditText editText;
    private TextView errorMessageTextView;
    /**
     * Shows the current label text followed by the validation message while an error is displayed.
     */
    private TextView globalErrorMessageTextView;
    private TextView labelText;
    protected LinearLayout inputFieldMainLayout;
    /**
     * Hidden while the input is empty, unless the field is readonly or locked, in which case it
     * stays visible.
     */
    protected LinearLayout tapFieldMainLayout;
    protected TextView tapFieldLabel;
    protected TextView tapFieldText;
    private View inputSelectedIndicator;
    private View tapSelectedIndicator;
    private ImageView inputFieldLabelPermissionLockImage;
    private ImageView inputFieldTextPermissionLockImage;
    private ImageView tapFieldLabelPermissionLockImage;
    private ImageView tapFieldTextPermissionLockImage;

    // Input information
    private Handler delayHandler = new Handler();
    protected String inputTitle;
    // Picker information
    protected String pickerTitle;
    /**
     * The chosen picker entry; it must be non-null whenever the input holds text, because
     * afterTextChanged reads its shortDisplayValue.
     */
    protected FormPickupValue pickedValue;
    private FormInputPickerValue objectItemData;
    /**
     * Kept as a SerializableArrayList so it can travel as an intent extra to the picker activity.
     */
    private SerializableArrayList<FormPickupValue> pickerValues;
    private int selectedPickerValuePosition;
    private CustomizedPickerActivity dialog;

    // Other variables
    private boolean shouldDisplayError = false;
    /**
     * Kept between calls; it is recomputed only when the text is non-empty and a validator is set,
     * and otherwise the earlier value stays.
     */
    private String errorMessage = null;
    /**
     * Forces one validation from the clear button even when the input is unfocused;
     * afterTextChanged resets it on first use.
     */
    private boolean clearWasPressed = false;

    // Text watchers
    private TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("FormInputField", "beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("FormInputField", "onTextChanged");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("FormInputField", "afterTextChanged");
            // With text present, the title moves from the hint to the label, and the tap area
            // appears with the picked value's short form.
            if (editText.getText().length() > 0) {
                labelText.setText(inputTitle);
                editText.setHint("");
                tapFieldText.setText(pickedValue.shortDisplayValue);
                tapFieldMainLayout.setVisibility(View.VISIBLE);
            } else {
                labelText.setText("");
                editText.setHint(getPlaceholderTextForTitle(inputTitle));
                // A readonly or locked field keeps its tap area showing even when the input is
                // empty.
                if (!readonly && !isLocked) {
                    tapFieldMainLayout.setVisibility(View.GONE);
                }
            }
            // Only user-driven changes validate: focused typing or the clear button, so the
            // unfocused setText in initialize does not trigger validation.
            if (editText.isFocused() || clearWasPressed) {
                clearWasPressed = false;
                validate(editText.getText().toString());
            }

            // Lock icons depend on text length, so they are refreshed after every change.
            setLockIfNeeded();
        }
    };

    /**
     * Use this functions to initialize the FormInputField locally
     *
     * @param inputTitle     - This is the input title that will be displayed on the markup of the field.
     * @param input          - This is the text that will be displayed on the input of the field.
     * @param readonly       - False is the default. If true, the field will be readonly in appearance and action.
     * @param permissionLock - False is the default. If true, a locker image will be displayed to indicate lack of permissions.
     * @param pickerValues   - Values of the title to display next to the input field
     */
    public void initialize(String inputTitle, String input, String pickerTitle, int selectedPickerValuePosition,
            boolean readonly, boolean permissionLock, List<FormPickupValue> pickerValues) {

        this.readonly = readonly;
        this.isLocked = permissionLock;
        // The values are copied, so later changes to the caller's list do not reach this field.
        this.pickerValues = new SerializableArrayList<FormPickupValue>();
        this.pickerValues.addAll(pickerValues);
        this.selectedPickerValuePosition = selectedPickerValuePosition;
        this.inputTitle = inputTitle;
        this.pickerTitle = pickerTitle;
        // get throws if the position is outside the list, so an empty list cannot be initialized.
        this.pickedValue = pickerValues.get(selectedPickerValuePosition);

        // Before setView the views are null, so only the state above is stored and the input text
        // is not applied.
        if (editText != null) {
            editText.setText(input);
            // Raw input type brings up the phone keypad without changing how the text is shown.
            editText.setRawInputType(InputType.TYPE_CLASS_PHONE);
            editText.setHintTextColor(editText.getResources().getColor(R.color.c_gray_25_percent));

            // The picker title goes on the tap label only when there is initial text, matching the
            // tap area being shown.
            if (editText.getText().length() > 0) {
                tapFieldLabel.setText(pickerTitle);
                labelText.setText(inputTitle);
                editText.setHint("");
            } else {
                labelText.setText("");
                editText.setHint(getPlaceholderTextForTitle(inputTitle));
            }

            setLockIfNeeded();
        }
    }

    @Override
    public void setView(View view) {
        editText = (EditText) view.findViewById(R.id.editText);
        labelText = (TextView) view.findViewById(R.id.textView);
        inputSelectedIndicator = view.findViewById(R.id.inputSelectedIndicator);
        tapSelectedIndicator = view.findViewById(R.id.tapSelectedIndicator);
        clearField = (ImageView) view.findViewById(R.id.formFieldClear);
        errorMessageTextView = (TextView) view.findViewById(R.id.errorMessageTextView);
        globalErrorMessageTextView = (TextView) view.findViewById(R.id.globalErrorMessageTextView);

        inputFieldLabelPermissionLockImage = (ImageView) view.findViewById(R.id.inputFieldLabelPermissionLockImage);
        inputFieldTextPermissionLockImage = (ImageView) view.findViewById(R.id.inputFieldTextPermissionLockImage);
        tapFieldLabelPermissionLockImage = (ImageView) view.findViewById(R.id.tapFieldLabelPermissionLockImage);
        tapFieldTextPermissionLockImage = (ImageView) view.findViewById(R.id.tapFieldTextPermissionLockImage);

        // The watcher is added before any later setText, so every change after setView goes
        // through it.
        editText.addTextChangedListener(inputTextWatcher);
        // Touching the input also runs the click handling
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                // Returning false lets the EditText still handle the touch itself for cursor and
                // focus; this runs for every touch event, in addition to the click listener.
                onClick(touchedView);
                return false;
            }
        });

        tapFieldText = (TextView) view.findViewById(R.id.tapFieldText);
        // Adds 5dp of left padding, converted to pixels for the screen density.
        tapFieldText.setPadding(UIHelper.dpToPx(5, view.getResources()), 0, 0, 0);
        tapFieldLabel = (TextView) view.findViewById(R.id.tapFieldLabel);
        tapFieldLabel.setPadding(UIHelper.dpToPx(5, view.getResources()), 0, 0, 0);

        inputFieldMainLayout = (LinearLayout) view.findViewById(R.id.inputPickerFormInputField);
        tapFieldMainLayout = (LinearLayout) view.findViewById(R.id.inputPickerFormTapField);
        tapFieldMainLayout.setOnClickListener(this);

        // The clear icon may be absent from the layout, so it is wired only when found.
        if (clearField != null) {
            clearField.setOnClickListener(this);
        }

        editText.setOnClickListener(this);
        inputFieldMainLayout.setOnLongClickListener(this);
        tapFieldMainLayout.setOnLongClickListener(this);
        inputFieldMainLayout.setOnClickListener(this);
    }

    @Override
    public void hideSelectedIndicator() {
        // Removing focusability keeps the input from taking focus until a tap makes it focusable
        // again.
        inputSelectedIndicator.setVisibility(View.INVISIBLE);
        tapSelectedIndicator.setVisibility(View.INVISIBLE);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.clearFocus();
    }

    @Override
    public void onClick(View clickedView) {
        // Dispatches on view id, because one listener serves the input, the clear icon and both
        // layouts.
        switch (clickedView.getId()) {
        case R.id.editText:
            setInputFieldFocus();

            break;
        case R.id.formFieldClear:
            // The flag is set before setText so the watcher validates the now-empty text even if
            // the input is unfocused.
            clearWasPressed = true;
            editText.setText("");
            clearField.setVisibility(View.GONE);
            listener.fieldClearButtonStateChanged(this);
            break;
        case R.id.inputPickerFormInputField:
            setInputFieldFocus();
            // Puts the cursor after the last character when the surrounding row is tapped.
            editText.setSelection(editText.getText().length());

            break;
        case R.id.inputPickerFormTapField:
            // The input, not the tap area, takes focus, so the keyboard target stays the text
            // while choosing a value.
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            inputSelectedIndicator.setVisibility(View.VISIBLE);
            tapSelectedIndicator.setVisibility(View.VISIBLE);
            // Passes null instead of the EditText, unlike setInputFieldFocus, since this tap opens
            // a picker rather than text entry.
            listener.selectedIndicatorShown(this, null);

            // Long lists open in a separate picker activity, short ones in a dialog
            if (pickerValues.size() > 5) {

                // For six or more values, this field registers for the result broadcast before
                // starting the activity, so the result reaches onReceive. The title extra later
                // identifies which field the result belongs to.
                IntentFilter refToObjectsFilter = new IntentFilter(UIHelper.getRefToObjectRegistrationAction());
                UIHelper.registerAppReceiver(clickedView.getContext(), FormInputPickerField.this, refToObjectsFilter);

                Intent intent = new Intent(clickedView.getContext(), CustomizedPickerActivity.class);
                intent.putExtra("title", pickerTitle);
                intent.putExtra("objectItemData", pickerValues);
                intent.putExtra("selectedPickerValuePosition", selectedPickerValuePosition);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                clickedView.getContext().startActivity(intent);

            } else {

                // For up to five values, the items are built in list order, so the dialog's tapped
                // index is also the index into pickerValues.
                final CharSequence[] items = new CharSequence[pickerValues.size()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = pickerValues.get(i).displayValue;
                }

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(tapFieldText.getContext());
                alertBuilder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The dialog lists full display values, while the tap area shows only the
                        // short form of the choice.
                        tapFieldText.setText(pickerValues.get(item).shortDisplayValue);
                        // The chosen entry is the one at the tapped position.
                        pickedValue = pickerValues.get(item);
                        // The listener hears the new pair at once; validate below may report it
                        // again along with its validity.
                        listener.inputPickerFieldDoneWithValue(FormInputPickerField.this, getFormInputPickerValue());

                        validate(editText.getText().toString());
                    }
                });
                AlertDialog dialog = alertBuilder.create();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                // The dialog has no dimming and is anchored top-left at the tapped view, shifted
                // 10px right. For example, a view at screen position (120, 400) places the dialog
                // at x=130, y=400.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

                params.gravity = Gravity.TOP | Gravity.LEFT;
                int[] location = new int[2];
                clickedView.getLocationOnScreen(location);

                params.x = location[0] + 10;
                params.y = location[1];

                dialog.getWindow().setAttributes(params);
                // The cast requires the view's context to be an AddEditActivity.
                KeyboardUtil.hideKeyboard((AddEditActivity) clickedView.getContext());
                dialog.show();
            }
            break;
        }
    }

    /**
     * Makes the input focusable, focuses it, shows both selection bars, and hands the EditText to
     * the listener.
     */
    private void setInputFieldFocus() {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        inputSelectedIndicator.setVisibility(View.VISIBLE);
        tapSelectedIndicator.setVisibility(View.VISIBLE);
        listener.selectedIndicatorShown(this, editText);
    }

    /**
     * Builds a fresh snapshot of the current text and picked value each time it is called.
     */
    private FormInputPickerValue getFormInputPickerValue() {
        FormInputPickerValue inputPickerValue = new FormInputPickerValue();
        inputPickerValue.pickupValue = pickedValue;
        inputPickerValue.inputValue = editText.getText().toString();
        return inputPickerValue;
    }

    private void validate(String text) {
        // For example, a validator that rejects "12" sets errorMessage, and the field is then
        // reported invalid.
        if (text.length() > 0 && validator != null) {
            errorMessage = validator.validate(getFormInputPickerValue());
        }

        if (errorMessage != null && text.length() > 0) {
            isValid = false;
            listener.inputPickerFieldDoneWithValue(this, getFormInputPickerValue());

            shouldDisplayError = true;
            // The delay lets a valid result that arrives in time clear shouldDisplayError, so the
            // already-posted runnable shows nothing.
            delayHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (shouldDisplayError) {
                        showError(errorMessage);
                    }
                }
            }, Constants.INPUT_VALIDATION_DELAY);
        } else {
            shouldDisplayError = false;
            hideError();
            isValid = true;
            // Valid non-empty input reports the pair; empty input reports null to the listener.
            if (text.length() > 0) {
                listener.inputPickerFieldDoneWithValue(this, getFormInputPickerValue());
            } else {
                listener.inputPickerFieldDoneWithValue(this, null);
            }
        }
    }

    private void showError(String message) {
        // labelText visibility acts as the "error shown" flag. showError acts while the label is
        // visible or already replaced by an error, so a new message replaces the old one; hideError
        // acts only while it is gone.
        if (labelText.getVisibility() == View.VISIBLE || labelText.getVisibility() == View.GONE) {
            isValid = false;
            errorMessageTextView.setText(" ");
            errorMessageTextView.setVisibility(View.VISIBLE);
            // The message is prefixed with the label text: label "Phone" and message "is required"
            // give "Phone is required". The label is then hidden.
            globalErrorMessageTextView.setText(labelText.getText() + " " + message);
            globalErrorMessageTextView.setVisibility(View.VISIBLE);
            labelText.setVisibility(View.GONE);
            // The tap label is blanked and its lock hidden while the global message stands in for
            // both labels.
            tapFieldLabel.setText(" ");
            tapFieldLabelPermissionLockImage.setVisibility(View.GONE);
        }
    }

    private void hideError() {
        if (labelText.getVisibility() == View.GONE) {
            isValid = true;
            errorMessageTextView.setVisibility(View.GONE);
            globalErrorMessageTextView.setVisibility(View.GONE);
            labelText.setVisibility(View.VISIBLE);
            // Restores the picker title that showError blanked.
            tapFieldLabel.setText(pickerTitle);
            if (readonly || isLocked) {
                // The tap-label lock returns only when both the tap text and the label have
                // content, matching setLockIfNeeded.
                if (tapFieldText.getText().length() > 0 && labelText.getText().length() > 0) {
                    tapFieldLabelPermissionLockImage.setVisibility(View.VISIBLE);
                } else {
                    tapFieldLabelPermissionLockImage.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setLockIfNeeded() {
        // Readonly shows the lock beside the label when there is text, or beside the input when
        // empty, and makes the input unusable.
        if (readonly) {
            if (editText.getText().length() > 0) {
                inputFieldLabelPermissionLockImage.setVisibility(View.VISIBLE);
                inputFieldTextPermissionLockImage.setVisibility(View.GONE);
            } else {
                inputFieldLabelPermissionLockImage.setVisibility(View.GONE);
                inputFieldTextPermissionLockImage.setVisibility(View.VISIBLE);
            }
            editText.setEnabled(false);
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);

            inputFieldMainLayout.setEnabled(false);
            inputFieldMainLayout.setFocusable(false);
            inputFieldMainLayout.setFocusableInTouchMode(false);
        }
        // Readonly or locked fields lose their tap listeners, so the picker cannot open.
        if (readonly || isLocked) {
            tapFieldMainLayout.setOnClickListener(null);
            tapFieldMainLayout.setOnLongClickListener(null);
            if (tapFieldText.getText().length() > 0 && labelText.getText().length() > 0) {
                // The label lock stays hidden while an error message is shown, since showError
                // blanked the tap label.
                if (globalErrorMessageTextView.getVisibility() != View.VISIBLE) {
                    tapFieldLabelPermissionLockImage.setVisibility(View.VISIBLE);
                }
                tapFieldTextPermissionLockImage.setVisibility(View.GONE);
            } else {
                tapFieldLabelPermissionLockImage.setVisibility(View.GONE);
                tapFieldTextPermissionLockImage.setVisibility(View.GONE);
                // With nothing to show, the tap text wraps its content and the weight sums change
                // the two rows' proportions.
                ViewGroup.LayoutParams layoutParams = tapFieldText.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tapFieldText.setLayoutParams(layoutParams);
                inputFieldMainLayout.setWeightSum(1);
                tapFieldMainLayout.setWeightSum(100);
            }
        }
    }

    @Override
    public boolean onLongClick(View clickedView) {
        // The clear icon appears on long press only when there is text to clear; an empty field
        // hides it.
        if (editText.getText().length() > 0) {
            clearField.setVisibility(View.VISIBLE);
            tapSelectedIndicator.setVisibility(View.VISIBLE);
            inputSelectedIndicator.setVisibility(View.VISIBLE);
            listener.selectedIndicatorShown(this, null);

        } else {
            clearField.setVisibility(View.GONE);
        }

        // The listener is told about the clear button's state on every long press, whether it was
        // shown or hidden.
        listener.fieldClearButtonStateChanged(this);

        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("FormInputPickerField", "got It!");
        // The title match skips broadcasts meant for other picker fields registered on the same
        // action.
        if (intent.getStringExtra("title").equals(pickerTitle)) {
            // A missing position extra becomes -1.
            selectedPickerValuePosition = intent.getIntExtra("selectedPosition", -1);

            pickedValue = (FormPickupValue) intent.getSerializableExtra("resultValue");
            tapFieldText.setText(pickedValue.shortDisplayValue);
            validate(editText.getText().toString());
        }

        // The listener is notified and the receiver unregistered even when the title did not
        // match, so each registration handles exactly one broadcast.
        listener.inputPickerFieldDoneWithValue(this, getFormInputPickerValue());
        context.unregisterReceiver(this);

        closeActivityFromIntent(intent);

    }
}
