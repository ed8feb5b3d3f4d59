/*
 * Controls a search bar laid over a screen, wiring its input, clear button and back button inside
 * the view passed to init. toggleView and toggleSearchBarVisiblity show the bar with a horizontal
 * scale-in and hide it once a 150 ms animation ends. Text changes are debounced: each change
 * restarts a 500 ms Timer, and only the last text reaches listener.floatingSearchBarSearchChanged
 * on the UI thread. init must run first because it sets every field the other methods use.
 * listener must be set before the user acts, since the callbacks call it directly.
 */
package com.solvaza.clarizen.controls.controls.floatingSearchBar;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.BaseActivity;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.KeyboardUtil;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.Timer;
import java.util.TimerTask;

public class FloatingSearchBarControl
{
    /**
     * Set to true by init and never reset in this class.
     */
    public boolean initialized = false;
    /**
     * Holds the last requested state; it is set when a toggle starts, not when its animation ends.
     */
    private boolean visible;
    private BaseActivity activity;
    private EditText input;
    private View view;
    public FloatingSearchBarListener listener;
    private ImageButton clearButton;
    private RelativeLayout backButton;


    public void init(BaseActivity activity, View view)
    {
        this.view = view;
        initialized = true;
        this.activity = activity;
        // A click listener makes the bar clickable, so taps on its background are consumed instead
        // of reaching views behind it.
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //nothing, disabling it
            }
        });
        input = (EditText)view.findViewById(R.id.toolbar_floating_search_input);
        // Makes the soft keyboard show a Go key and report IME_ACTION_GO.
        input.setImeOptions(EditorInfo.IME_ACTION_GO);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden only when a key event comes with the action; returning
                // false leaves the default editor handling in place.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_GO)) {
                    KeyboardUtil.hideKeyboard(ActivitiesDataManager.getTopActivity());
                }
                return false;
            }
        });
        input.addTextChangedListener(new OnSearchTextChangedListener());

        clearButton = (ImageButton)view.findViewById(R.id.toolbar_floating_search_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Clearing the text also fires the text watcher, so an empty search reaches the
                // listener 500 ms after this immediate clear callback.
                input.setText("");
                clearButton.setVisibility(View.INVISIBLE);
                UIHelper.showKeyboard(activity, input);
                listener.floatingSearchBarDidPressClearButton();
            }
        });

        backButton = (RelativeLayout)view.findViewById(R.id.toolbar_floating_search_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The back callback is sent from toggleView's hide animation, after the 150 ms
                // animation ends.
                toggleView(false);
            }
        });
    }


    public void toggleView(boolean visible)
    {
        this.visible = visible;
        if(visible) {
            // Calling setAnimation and then setVisibility makes the scale-in run when the view is
            // next drawn; when it ends, the input takes focus and the keyboard opens.
            Animation a = getShowAnimation(visible);
            a.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // If requestFocus fails, the keyboard is not shown.
                    if(activity != null && input.requestFocus())
                    {
                        UIHelper.showKeyboard(activity, input);
                    }
                }
            });
            view.setAnimation(a);
            view.setVisibility(View.VISIBLE);
        } else {
            Animation a = getShowAnimation(visible);
            a.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // When the hide animation ends, the listener is told about the back press
                    // before the view is removed and the text is cleared.
                    UIHelper.hideKeyboard(activity, view);
                    listener.floatingSearchBarDidPressBack();
                    view.setVisibility(View.GONE);
                    // Setting empty text here fires the watcher, so an empty search is delivered
                    // 500 ms after the bar closes.
                    input.setText("");
                    clearButton.setVisibility(View.INVISIBLE);
                }
            });
            view.startAnimation(a);
        }
    }


    public String getSearchText()
    {
        return input.getText().toString();
    }


    /**
     * Returns true only when the bar was open, so a back-key handler can consume the press. The
     * clear callback fires at once; the back callback follows after the 150 ms hide animation.
     */
    public boolean hideSearchBar()
    {
        if(visible)
        {
            toggleView(false);
            listener.floatingSearchBarDidPressClearButton();
            return true;
        }
        return false;
    }


    /**
     * The show path matches toggleView. The hide path only hides the keyboard and the view,
     * keeping the text and making no listener call.
     */
    public void toggleSearchBarVisiblity(boolean visible)
    {
        this.visible = visible;
        if(visible) {
            Animation a = getShowAnimation(visible);
            a.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if(activity != null && input.requestFocus())
                    {
                        UIHelper.showKeyboard(activity, input);
                    }
                }
            });
            view.setAnimation(a);
            view.setVisibility(View.VISIBLE);
        } else {
            Animation a = getShowAnimation(visible);
            a.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    UIHelper.hideKeyboard(activity, view);
                    view.setVisibility(View.GONE);
                }
            });
            view.startAnimation(a);
        }
    }

    public boolean searchIsVisible()
    {
        return visible;
    }


    // UI
    private Animation getShowAnimation(boolean show)
    {
        Animation anim;

        // The hide animation keeps the scale at 1, so the bar does not change size; its 150 ms
        // only delays the end listener. The show animation scales X from 0 to 1 around a pivot at
        // the right edge (1f relative to self), so the bar grows leftward.
        if(!show) {
            anim = new ScaleAnimation(1, 1, 1, 1, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            anim = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.5f);
        }

        anim.setDuration(150);
        return anim;
    }


    public interface FloatingSearchBarListener
    {
        void floatingSearchBarDidPressClearButton();
        void floatingSearchBarDidPressBack();
        void floatingSearchBarSearchChanged(String searchText);
    }


    /**
     * Restarts a 500 ms delay on every text change so that only the final text is delivered.
     */
    private class OnSearchTextChangedListener implements TextWatcher
    {
        private Timer timeoutTimer = null;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            clearButton.setVisibility(View.VISIBLE);
            if(timeoutTimer != null) {
                // Cancelling the previous timer drops its pending task. For example, if "a" and
                // then "ab" are typed 200 ms apart, the "a" task is discarded and "ab" arrives 500
                // ms after the second key.
                timeoutTimer.cancel();
                timeoutTimer.purge();
            }
            final Timer timer = new Timer();
            timeoutTimer = timer;

            // Takes a snapshot of the text now, because the delayed task runs after later edits
            // may have changed the field.
            final String txt = s.toString();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Ends the Timer thread once the delayed text is handed over.
                    timer.cancel();
                    // TimerTask runs on the Timer's own thread, so the listener call is posted to
                    // the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A search still pending when the screen closed is dropped.
                            if (activity.isFinishing()) return;
                            listener.floatingSearchBarSearchChanged(txt);
                        }
                    });
                }
            }, 500);

            // Every change first shows the clear button, and it is hidden again here when the text
            // is empty.
            if(s.length() == 0)
            {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
        {}

        @Override
        public void afterTextChanged(Editable editable)
        {}
    }
}
