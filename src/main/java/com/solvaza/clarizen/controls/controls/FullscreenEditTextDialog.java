/*
 * Full-screen dialog for editing one text value under a titled toolbar. Each constructor calls
 * initData, which inflates the layout, loads the value with the cursor at its end, wires the OK
 * and Cancel buttons to onClick, and starts a KeyboardUtil watcher. That watcher calls
 * keyboardIsShown, which shows or hides a filler view at the bottom as the soft keyboard appears
 * and disappears. Button presses go to the listener, OK with the current text and Cancel with
 * nothing; the dialog does not dismiss itself here.
 */
package com.solvaza.clarizen.controls.controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.helpers.KeyboardUtil;

public class FullscreenEditTextDialog extends Dialog implements android.view.View.OnClickListener, KeyboardUtil.Listener {

    private EditText tapFieldFullscreenEditText;
    private TextView fullscreenEditTextDialogToolbarTitle;
    private Context context;
    private KeyboardUtil keyboardUtil;
    private TextView fakeBottomTextView;
    /**
     * Must be set before either toolbar button is pressed, because onClick calls it without a null
     * check.
     */
    public FullscreenEditTextDialogListener listener;

    public void setOnFullscreenEditTextDialogListener(FullscreenEditTextDialogListener listener) {
        this.listener = listener;
    }

    /**
     * FullscreenEditTextDialog Costructor
     *
     * @param context
     * @param value - The value to load in the EditText view
     * @param title - The initial title to show in the dialog
     */
    public FullscreenEditTextDialog(Context context, String value, String title) {
        super(context);
        this.context = context;
        initData(value, title);
    }

    public FullscreenEditTextDialog(Context context, int themeResId, String value, String title) {
        super(context, themeResId);
        this.context = context;
        initData(value, title);
    }

    protected FullscreenEditTextDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, String value, String title) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initData(value, title);
    }

    private void initData(String value, String title) {
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fullscreen_edittext_dialog);

        tapFieldFullscreenEditText = (EditText) findViewById(R.id.tapFieldFullscreenEditText);
        tapFieldFullscreenEditText.setText(value);
        // Puts the cursor after the last character; for example, a 5-character value gets
        // selection position 5.
        tapFieldFullscreenEditText.setSelection(tapFieldFullscreenEditText.getText().length());

        fullscreenEditTextDialogToolbarTitle = (TextView) findViewById(R.id.toolbarTitleText);
        fullscreenEditTextDialogToolbarTitle.setText(title);

        ImageButton toolbarOKButton = (ImageButton) findViewById(R.id.toolbarOKButton);
        toolbarOKButton.setOnClickListener(this);
        ImageButton toolbarCancelButton = (ImageButton) findViewById(R.id.toolbarCancelButton);
        toolbarCancelButton.setOnClickListener(this);

        fakeBottomTextView = (TextView) findViewById(R.id.fakeBottomTextView);
        // The cast requires the dialog to be built with an Activity context; any other Context
        // type fails here with a ClassCastException.
        keyboardUtil = new KeyboardUtil((Activity) context, fakeBottomTextView);
        keyboardUtil.listener = this;
        keyboardUtil.enable();
    }

    //KeyboardUtil listener
    @Override
    public void keyboardIsShown(boolean isShown) {
        if (isShown) {
            // The filler takes up space only while the keyboard is showing; GONE removes it from
            // the layout entirely.
            fakeBottomTextView.setVisibility(View.VISIBLE);
        } else {
            fakeBottomTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbarOKButton:
                // The text is read at click time, so it includes every edit made since initData.
                listener.onOKClicked(tapFieldFullscreenEditText.getText().toString());
                break;
            case R.id.toolbarCancelButton:
                listener.onCancelClicked();
                break;
            default:
                break;
        }
    }

    //callback listener
    public interface FullscreenEditTextDialogListener {
        void onOKClicked(String value);

        void onCancelClicked();
    }
}
