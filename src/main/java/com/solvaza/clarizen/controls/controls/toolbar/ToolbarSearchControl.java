/*
 * A search bar view that inflates custom_toolbar, sends back-button clicks to listener, and passes
 * typed text to listener.onTextChanged 500 ms after typing stops. Delivery runs on the UI thread
 * of the activity that was on top when the view was built. Clearing the field cancels any pending
 * delivery, hides the clear button and the search fragment container, and sends no empty text to
 * listener.
 */
package com.solvaza.clarizen.controls.controls.toolbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;

import java.util.Timer;
import java.util.TimerTask;

public class ToolbarSearchControl extends RelativeLayout
{
    // Root view
    private View view;
    // UI members
    private ImageButton backButton;
    private ImageButton clearButton;
    private EditText input;
    private Activity activity;

    public SearchControlListener listener;

    // Interface
    public interface SearchControlListener
    {
        void onTextChanged(String text);
        void onBackButtonClicked();
    }

    public ToolbarSearchControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.custom_toolbar, this);


        // Captured once, so later soft-input and UI-thread calls go to this activity even if
        // another comes to the top.
        activity = ActivitiesDataManager.getTopActivity();
        /* Get references to all necessary views of this control and some initial configurations
         * like callbacks.
         */
        backButton = (ImageButton) findViewById(R.id.search_back);
        input = (EditText) findViewById(R.id.search_input_text);
        clearButton = (ImageButton) findViewById(R.id.search_input_clear);

        input.addTextChangedListener(new OnSearchTextChangedListener());
        this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackButtonClicked();
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset the edit field
                input.setText("");
            }
        });

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private class OnSearchTextChangedListener implements TextWatcher
    {
        /**
         * Timer of the delivery still pending, if any.
         */
        private Timer timeoutTimer = null;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            // Search for results only if input has at least 1 letter
            if (s.length() == 0)
            {
                // A pending search is dropped, and the listener is not told about the empty text.
                if (timeoutTimer != null)
                {
                    timeoutTimer.cancel();
                }
                clearButton.setVisibility(View.GONE);
                // Hide the search fragment
                findViewById(R.id.search_fragment_container).setVisibility(View.GONE);
            } else
            {
                clearButton.setVisibility(View.VISIBLE);

                // Only the last text left unchanged for 500 ms is sent: "ab" then "abc" 200 ms
                // apart gives one call with "abc".
                if (timeoutTimer != null)
                {
                    timeoutTimer.cancel();
                    timeoutTimer.purge();
                }

                // A new Timer per change, because java.util.Timer cannot schedule again after
                // cancel.
                final Timer timer = new Timer();
                timeoutTimer = timer;
                final String txt = s.toString();
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Ends the Timer thread once the delayed text is handed over.
                        timer.cancel();
                        // The TimerTask runs on a background thread, so the listener is called on
                        // the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTextChanged(txt.toString());
                            }
                        });
                    }
                }, 500);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
