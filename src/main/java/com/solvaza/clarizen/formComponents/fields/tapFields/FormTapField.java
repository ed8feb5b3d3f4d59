/*
 * Base behaviour for a form field that is tapped rather than typed into. setView binds the child
 * views and wires a text watcher, a long-click handler and a clear-button handler. initialize must
 * run after setView because it writes to those views. Every text change then passes through the
 * watcher, which shows the title label only while text is present, reapplies the lock icons, calls
 * the subclass hook tapFieldChanged (skipping the first change) and revalidates. A failed
 * validation is shown after a delay by swapping the label for an error text view.
 */
package com.solvaza.clarizen.formComponents.fields.tapFields;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;

public abstract class FormTapField extends FormBaseField implements View.OnLongClickListener
{

    protected TextView tapFieldText;
    protected TextView tapFieldLabel;
    /**
     * Set by the clear button and read by subclasses in tapFieldChanged to tell a clear apart from
     * a picked value.
     */
    protected boolean clearWasPressed = false;
    public LinearLayout tapFieldMainLayout;
    protected View selectedIndicator;
    protected String title;
    protected ImageView tapFieldLabelPermissionLockImage;
    protected ImageView tapFieldTextPermissionLockImage;
    /**
     * Together with readonly, decides in setLockIfNeeded whether the field is disabled.
     */
    private boolean isLocked;
    /**
     * The no-argument Handler binds to the constructing thread's looper; validate posts the
     * delayed error display through it.
     */
    private Handler delayHandler = new Handler();
    /**
     * Checked when the delayed error runnable fires, so a valid edit made before then cancels an
     * error posted earlier.
     */
    private boolean shouldDisplayError = false;
    private TextView errorMessageTextView;
    private String errorMessage = null;
    /**
     * Looks up the same label view as tapFieldLabel; showError and hideError swap it with the
     * error text view.
     */
    private TextView textView;
    // The first text change comes from setting the initial value and is not reported
    private boolean initializedValue = true;

    /**
     * Hook run by the text watcher after each change except the first; subclasses report the new
     * value to the listener here. It does nothing by default.
     */
    protected void tapFieldChanged()
    {

    }

    @Override
    public void setView(View view)
    {
        tapFieldText = (TextView) view.findViewById(R.id.tapFieldText);
        tapFieldLabel = (TextView) view.findViewById(R.id.tapFieldLabel);
        tapFieldCameraButton = (ImageView) view.findViewById(R.id.tapFieldCameraButton);
        tapFieldCameraContainer = (LinearLayout) view.findViewById(R.id.tapFieldCameraButton_container);
        selectedIndicator = view.findViewById(R.id.tapSelectedIndicator);
        clearField = (ImageView) view.findViewById(R.id.formFieldClear);
        tapFieldLabelPermissionLockImage = (ImageView) view.findViewById(R.id.tapFieldLabelPermissionLockImage);
        tapFieldTextPermissionLockImage = (ImageView) view.findViewById(R.id.tapFieldTextPermissionLockImage);
        tapFieldMainLayout = (LinearLayout) view.findViewById(R.id.tapFieldMainLayout);
        errorMessageTextView = (TextView) view.findViewById(R.id.errorMessageTextView);
        textView = (TextView) view.findViewById(R.id.tapFieldLabel);
        // The watcher is attached here, before initialize, so the text set in initialize is the
        // first change it sees and is the one it skips.
        tapFieldText.addTextChangedListener(inputTextWatcher);
        tapFieldMainLayout.setOnLongClickListener(this);

        if (clearField != null)
        {
            clearField.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The flag must be set before setText, because setText runs the watcher
                    // synchronously and subclasses read the flag inside tapFieldChanged.
                    clearWasPressed = true;
                    tapFieldText.setText("");
                    clearField.setVisibility(View.GONE);
                    if (shouldDisplayCameraIcon)
                    {
                        tapFieldCameraContainer.setVisibility(View.VISIBLE);
                    }
                    listener.fieldClearButtonStateChanged(FormTapField.this);
                }
            });
        }
    }

    private TextWatcher inputTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            Log.d("FormTapField", "afterTextChanged");
            if (tapFieldText.getText().length() > 0)
            {
                tapFieldLabel.setText(title);
            }
            else
            {
                tapFieldLabel.setText("");
            }
            setLockIfNeeded();
            if (initializedValue) {
                initializedValue = false;
            }
            else
            {
                tapFieldChanged();
            }
            // Validation uses the trimmed text, so whitespace-only input counts as empty and
            // clears any error.
            validate(tapFieldText.getText().toString().trim());

        }
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            Log.d("FormTapField", "beforeTextChanged");
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            Log.d("FormTapField", "onTextChanged");

        }
    };

    /**
     * Must be called after setView. The title is stored before setText so the watcher can show it
     * as the label. The lock flags are stored only afterwards, so setLockIfNeeded runs again at
     * the end with the real values.
     */
    public void initialize(String titleString,String text, boolean readOnly,boolean isLocked)
    {
        title = titleString;
        tapFieldText.setText(text);
        tapFieldText.setHint(getPlaceholderTextForTitle(title));
        tapFieldText.setHintTextColor(tapFieldText.getResources().getColor(R.color.c_gray_25_percent));

        if (tapFieldText.getText().length() > 0)
        {
            tapFieldLabel.setText(titleString);
        }
        else
        {
            tapFieldLabel.setText("");
        }
        // Marks a preset value valid, whatever validate concluded when setText ran the watcher.
        isValid = true;
        readonly = readOnly;
        this.isLocked = isLocked;
        setLockIfNeeded();
    }

    /**
     * Acts only when readonly or locked. It disables the layout and shows the lock icon beside the
     * label if there is text, or beside the empty text (whose height is reset to wrap content) if
     * there is none. It never re-enables the layout or hides the icons.
     */
    private void setLockIfNeeded()
    {
        if (readonly || isLocked)
        {
            if (tapFieldText.getText().length() > 0)
            {
                tapFieldLabelPermissionLockImage.setVisibility(View.VISIBLE);
                tapFieldTextPermissionLockImage.setVisibility(View.GONE);
                tapFieldMainLayout.setEnabled(false);
            }
            else
            {
                tapFieldLabelPermissionLockImage.setVisibility(View.GONE);
                tapFieldTextPermissionLockImage.setVisibility(View.VISIBLE);
                tapFieldMainLayout.setEnabled(false);

                ViewGroup.LayoutParams params = tapFieldText.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tapFieldText.setLayoutParams(params);
            }
        }
    }

    /**
     * With text present, a long press shows the clear button, hides the camera and marks the field
     * selected. On an empty field it hides the clear button and restores the camera if enabled.
     * Either way the listener is told the clear button state changed. Returning true consumes the
     * press, so no click follows.
     */
    @Override
    public boolean onLongClick(View v)
    {
        if (tapFieldText.getText().length() > 0)
        {
            if (clearField != null)
            {
                clearField.setVisibility(View.VISIBLE);
            }
            tapFieldCameraContainer.setVisibility(View.GONE);
            selectedIndicator.setVisibility(View.VISIBLE);
            listener.selectedIndicatorShown(this,null);
        }
        else
        {
            if (clearField != null)
            {
                clearField.setVisibility(View.GONE);
            }

            if (shouldDisplayCameraIcon)
            {
                tapFieldCameraContainer.setVisibility(View.VISIBLE);
            }
        }

        listener.fieldClearButtonStateChanged(this);

        return true;
    }

    /**
     * Only non-empty text reaches the validator, and empty text always takes the else branch. On
     * failure the field is invalid at once, while the message appears after
     * Constants.INPUT_VALIDATION_DELAY. For example, if a bad value is typed and fixed within the
     * delay, shouldDisplayError becomes false and the pending runnable shows nothing.
     */
    private void validate(String text)
    {
        if (text.length()>0 && validator!=null)
        {
            errorMessage = validator.validate(text);
        }
        if (errorMessage!=null && text.length()>0)
        {
            isValid = false;
            shouldDisplayError = true;
            Runnable printDelayedMesage = new Runnable() {
                @Override
                public void run() {
                    if (shouldDisplayError)
                    {
                        showError(errorMessage);
                    }
                }
            };

            delayHandler.postDelayed(printDelayedMesage, Constants.INPUT_VALIDATION_DELAY);
        }
        else
        {
            shouldDisplayError = false;
            hideError();
            isValid = true;
        }
    }

    /**
     * Acts only while the label is visible. It replaces the label with the error view, showing the
     * label text followed by the message: label "Due" and message "required" give "Due required".
     * Repeat calls while the error is shown do nothing.
     */
    public void showError(String text)
    {
        if (textView.getVisibility() == View.VISIBLE)
        {
            isValid = false;
            errorMessageTextView.setText(textView.getText() + " " + text);
            errorMessageTextView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        }

    }

    /**
     * Inverse of showError, gated on the label being hidden, so it does nothing when no error is
     * shown.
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
}
