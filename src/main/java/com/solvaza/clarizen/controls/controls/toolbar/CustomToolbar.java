/*
 * A toolbar control that inflates one layout holding a main toolbar, a search input bar and an
 * item-actions bar, and moves between them. The host passes its options menu to createToolBar, and
 * setActions, addAction and updateStopWatchDisplay then fill that stored menu from
 * ActionDefinition entries. onOptionItemSelected matches a chosen item to an action by title and
 * runs a new handler for it. changeToSearchMode points the toolbar field at the search bar and
 * sends typed text to searchListener after a 500 ms pause; floating search bar events go to the
 * same listener. A long press on a row fills the actions bar and hides the current bar until
 * hideActionsBar restores it and notifies listener.
 */
package com.solvaza.clarizen.controls.controls.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.activities.BaseActivity;
import com.solvaza.clarizen.controls.controls.floatingSearchBar.FloatingSearchBarControl;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.DefinitionFactory;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CustomToolbar extends LinearLayout implements FloatingSearchBarControl.FloatingSearchBarListener
{
    // Interface - starts
    public interface CustomToolbarListener
    {
        public void customToolbarOnHomeButtonClicked();
        public void customToolbarActionsBarRemoved();
        /**
         * Called each time an item action is clicked; the result becomes that action handler's
         * listener.
         */
        public Object customToolbarGetItemActionListener();
        /**
         * Receives the id given to onLongItemPressedWithExternalActions, which is also used as the
         * item's drawable resource.
         */
        public void customToolbarOnPredefinedActionClicked(int actionId);
    }
    // Interface - ends


    // Control members - starts
    public CustomToolbarListener listener;
    public CustomToolbarSearchListener searchListener;
    /**
     * Set as the listener of each handler that onOptionItemSelected creates for a main-menu
     * action.
     */
    public Object actionListener;
    /**
     * Copied into every action handler before it runs, from the main menu and the actions bar
     * alike.
     */
    public String viewId;
    private BaseActionHandler actionHandler;
    /**
     * Source of the main menu items; their titles are matched in onOptionItemSelected and
     * findMenuItemByName.
     */
    private List<ActionDefinition> actions = new ArrayList<>();
    private List<ActionDefinition> itemActions = new ArrayList<>();
    /**
     * Options menu received in createToolBar; null until then, and setActions dereferences it
     * without a check.
     */
    private Menu menu;
    /**
     * Set by changeToSearchMode; tells hideActionBarInternal whether to bring back the search
     * container or the main toolbar.
     */
    private boolean searchMode = false;
    /**
     * When non-null, replaces the type derived from the entity id when row actions are looked up
     * in getItemActions.
     */
    public String externalTypeForActions;
    // Control members - ends



    // UI members - starts
    protected ImageButton clearButton;
    protected EditText input;
    private View currentView;
    private RelativeLayout actionToolbarContainer;
    private Toolbar actionsToolbar;
    protected FloatingSearchBarControl floatingSearchControl;
    // UI members - ends

    private Toolbar toolbar;
    protected RelativeLayout searchContainer;

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with this view as root, so its child views are attached here and
        // found with findViewById.
        currentView = inflater.inflate(R.layout.custom_toolbar, this);
        toolbar = (Toolbar) currentView.findViewById(R.id.main_toolbar);
        toolbar.setOverflowIcon(UIHelper.resizeImage(R.drawable.ic_more_vert_white, 24, 24, getResources(), true));

        actionToolbarContainer = (RelativeLayout) currentView.findViewById(R.id.item_actions_toolbar_container);
        actionsToolbar = (Toolbar) currentView.findViewById(R.id.item_actions_toolbar);
        actionsToolbar.setNavigationIcon(R.drawable.ic_close_white);
        // The close icon on the actions bar hides it with the animation.
        actionsToolbar.setNavigationOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionsBar();
            }
        });

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomToolbar);

        // The toolbarTitleColor attribute sets the title color; white is used when it is absent.
        toolbar.setTitleTextColor(array.getColor(R.styleable.CustomToolbar_toolbarTitleColor,
                getResources().getColor(R.color.c_white)));
        array.recycle();

        searchContainer = (RelativeLayout) currentView.findViewById(R.id.item_search_toolbar_container);
        // Created here but bound to views only on the first toggleFloatingSearchBar call.
        floatingSearchControl = new FloatingSearchBarControl();
        floatingSearchControl.listener = this;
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

    /**
     * Both setters take a color resource id, not an ARGB value, because it goes through getColor.
     */
    public void setToolbarViewBackgroundColor(int color)
    {
        if (currentView != null)
            currentView.setBackgroundColor(getResources().getColor(color));
    }

    public void setSearchContainerBackgroundColor(int color)
    {
        if (searchContainer != null)
            searchContainer.setBackgroundColor(getResources().getColor(color));
    }

    /**
     * After this call the toolbar field refers to the search input bar, so getSupportedToolbar,
     * clearMenuActions and setToolbarTextColor act on it and the old main toolbar stays GONE.
     */
    public void changeToSearchMode(CustomToolbarSearchListener searchListener, BaseActivity activity, boolean tournedForFragment, boolean followingBackButton)
    {
        // Final copy so the anonymous listeners below can reach the activity.
        final BaseActivity _activity = activity;

        searchMode = true;
        this.searchListener = searchListener;
        // Hide the regular main toolbar
        toolbar.setVisibility(View.GONE);

        // Present the search toolbar
        toolbar = (Toolbar) currentView.findViewById(R.id.toolbar_search_input_container);
        searchContainer.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        input = (EditText) findViewById(R.id.search_input_text);
        input.setImeOptions(EditorInfo.IME_ACTION_GO);
        clearButton = (ImageButton) findViewById(R.id.search_input_clear);

        input.addTextChangedListener(new OnSearchTextChangedListener(activity));
        // Asks for the soft keyboard to show when this window gets focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null key event is ignored; the keyboard is hidden only for Enter or End Call
                // key events, and returning false every time leaves the default editor handling in
                // place.
                if( event == null)
                    return false;
                if ( (event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) || (event.getKeyCode() == KeyEvent.KEYCODE_ENDCALL)){
                    UIHelper.hideKeyboard(_activity, v);
                }

                return false;
            }
        });


        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomToolbar.this.searchListener.customToolbarDidPressBackButton();
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs the text watcher, which schedules an empty-string
                // search; so the listener gets the clear callback now and
                // customToolbarOnSearchTextChange("") 500 ms later.
                input.setText("");
                clearButton.setVisibility(View.INVISIBLE);
                UIHelper.showKeyboard(_activity, input);
                CustomToolbar.this.searchListener.customToolbarDidPressClearButton();
            }
        });
    }

    /**
     * Views and margins are set up only while floatingSearchControl reports it is not initialized,
     * so setNewMargins has no effect on later calls.
     */
    public void toggleFloatingSearchBar(BaseActivity activity, boolean show, boolean setNewMargins)
    {
        // Search control
        if (!floatingSearchControl.initialized)
        {
            RelativeLayout searchContainerView = (RelativeLayout)findViewById(R.id.toolbar_floating_search_container);

            // Set the margins
            int leftMargin = UIHelper.dpToPx(8, getResources());
            // Only the right margin changes: 8 dp by default or 40 dp when setNewMargins is true,
            // while left, top and bottom keep the layout's values.
            int rightMargin = leftMargin;
            if (setNewMargins)
                rightMargin = UIHelper.dpToPx(40, getResources());

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)searchContainerView.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, rightMargin, layoutParams.bottomMargin);
            searchContainerView.setLayoutParams(layoutParams);

            floatingSearchControl.init(activity, searchContainerView);
        }
        floatingSearchControl.toggleView(show);
    }

    public interface CustomToolbarSearchListener
    {
        public void customToolbarOnSearchTextChange(String searchText);
        public void customToolbarDidPressClearButton();
        void customToolbarDidPressBackButton();
    }

    /**
     * Debounces typing: each change cancels the pending delivery and schedules a new one, so only
     * text left unchanged for 500 ms reaches searchListener.
     */
    private class OnSearchTextChangedListener implements TextWatcher
    {
        private BaseActivity activity;
        public OnSearchTextChangedListener(BaseActivity activity)
        {
            this.activity = activity;
        }
        /**
         * Holds the timer of the delivery still pending, if any.
         */
        private Timer timeoutTimer = null;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            // Shown on every change and hidden again below when the text is empty.
            clearButton.setVisibility(View.VISIBLE);

            // Typing "a", "ab", "abc" 100 ms apart cancels the first two deliveries, so one call
            // with "abc" arrives 500 ms after the last key.
            if (timeoutTimer != null)
            {
                timeoutTimer.cancel();
                timeoutTimer.purge();
            }

            // A new Timer each time, because java.util.Timer cannot schedule again after cancel.
            final Timer timer = new Timer();
            timeoutTimer = timer;
            final String txt = s.toString();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Ends the Timer thread once the delayed text is handed over.
                    timer.cancel();
                    // The TimerTask runs on the Timer's background thread, so the listener call is
                    // posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A search still pending when the screen closed is dropped.
                            if (activity.isFinishing()) return;
                            searchListener.customToolbarOnSearchTextChange(txt);
                        }
                    });
                }
            }, 500);

            // Empty text is still delivered after the delay; only the clear button is hidden.
            if (s.length() == 0)
            {
                clearButton.setVisibility(View.INVISIBLE);

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Clears whichever bar the toolbar field currently refers to, which is the search bar after
     * changeToSearchMode.
     */
    public void clearMenuActions()
    {
        getSupportedToolbar().getMenu().clear();
    }

    @Override
    public void floatingSearchBarDidPressBack() {
        // The three floating search callbacks forward to the same searchListener as the search
        // input bar.
        searchListener.customToolbarDidPressBackButton();
    }

    @Override
    public void floatingSearchBarSearchChanged(String text) {
        searchListener.customToolbarOnSearchTextChange(text);
    }

    @Override
    public void floatingSearchBarDidPressClearButton() {
        searchListener.customToolbarDidPressClearButton();
    }

    public Toolbar getSupportedToolbar()
    {
        return toolbar;
    }

    /**
     * Keeps the menu for later action and stopwatch updates; returning true lets the menu be
     * shown.
     */
    public boolean createToolBar(MenuInflater inflater, Menu menu)
    {
        inflater.inflate(R.menu.menu_generic, menu);
        this.menu = menu;

        return true;
    }

    /**
     * Always returns true, so items without a matching action are also reported as handled.
     */
    public boolean onOptionItemSelected(MenuItem item)
    {
        // Check which view is the one that request an action
        ActionDefinition actionDefinition = null;
        // Iterate the request
        for (ActionDefinition action : actions)
        {
            // The first action with an equal title wins when titles repeat.
            if (item.getTitle().equals(action.title))
            {
                actionDefinition = action;
                break;
            }
        }

        if ( actionDefinition != null )
        {
            // A fresh handler per selection, kept in actionHandler and given actionListener and
            // viewId before it runs.
            actionHandler = actionDefinition.createHandler();
            actionHandler.listener = actionListener;
            actionHandler.viewId = viewId;

            actionHandler.handleWithObjectPersonalData(null);
        }

        return true;
    }

    /**
     * Keeps the given list itself and appends items without clearing the menu, so calling it twice
     * duplicates items unless the menu is cleared first, as addAction does.
     */
    public void setActions(List<ActionDefinition> actions)
    {
        this.actions = actions;
        // Prepare the menu
        for (ActionDefinition action : this.actions )
        {
            // Ids come from hashCode; findMenuItemByName treats an id of 0 as not found.
            action.id = action.hashCode();
            MenuItem item = menu.add(Menu.NONE, action.id, action.order, action.title);
            item.setShowAsAction(action.showAsAction);
            if (action.icon != 0)
            {
                Drawable icon = UIHelper.resizeImage(action.icon, 24, 24, getResources() , true);
                item.setIcon(icon);
            }
        }
    }

    /**
     * Does nothing until createToolBar has stored a menu.
     */
    public void addAction(ActionDefinition action)
    {
        if ((actions != null) && (menu != null))
        {
            actions.add(action);

            // First shows 3 steps max
            if (actions.size() > 3)
            {
                // Need to hide the other commands
                for (int i = actions.size() - 1; i > 2 ;i--)
                {
                    actions.get(i).showAsAction = MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW;
                }
            }

            // Rebuild the menu with the new action
            menu.clear();
            setActions(actions);
        }
    }

    /**
     * The id is an action title, not a menu id; nothing happens when no action has that title.
     */
    public void changeMenuIcon(String id, int drawable)
    {
        MenuItem menuItem = findMenuItemByName(id);
        if (menuItem != null)
        {
            menuItem.setIcon(getResources().getDrawable(drawable));
        }
    }

    public String getFloatingSearchText()
    {
        return floatingSearchControl.getSearchText();
    }

    /**
     * The stopwatch item uses the fixed id Constants.STOP_WATCH_TOOLBAR_ICON_ID and order 0 and is
     * looked for only at menu index 0. Any state other than "Running" shows the pause icon.
     */
    public void updateStopWatchDisplay()
    {
        if (menu == null)
            return ;

        // The stopwatch item is shown while a stopwatch id is set, and otherwise hidden without
        // being removed.
        if (APP.stopWatch().currentId != null)
        {
            // Add a menu item
            int icon = R.drawable.ic_timer_on_white;
            if (!APP.stopWatch().state.equals("Running")) {
                icon = R.drawable.ic_timer_pause_white;
            }

            MenuItem item = null;
            if (menu.size() > 0)
                item = menu.getItem(0); // Try to get the stopwatch icon

            // Adds a new item when index 0 holds anything other than the stopwatch id.
            if ((item == null) || (item.getItemId() != Constants.STOP_WATCH_TOOLBAR_ICON_ID))
            {
                item = menu.add(Menu.NONE, Constants.STOP_WATCH_TOOLBAR_ICON_ID, 0, "Stopwatch");
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            item.setIcon(UIHelper.resizeImage(icon, 24, 24, getResources(), true));
            item.setVisible(true);
        } else {
            if (menu.size() == 0)
                return;

            // Remove the stopwatch item
            MenuItem item = menu.getItem(0);
            if ((item != null) && (item.getItemId() == Constants.STOP_WATCH_TOOLBAR_ICON_ID))
                item.setVisible(false);
        }
    }

    /**
     * Takes a color resource id and applies it to the current toolbar field, which may be the
     * search bar.
     */
    public void setToolbarTextColor(int color)
    {
        this.toolbar.setTitleTextColor(getResources().getColor(color));
    }

    /**
     * Maps a title to the id set by setActions, then looks that id up in the main menu.
     */
    private MenuItem findMenuItemByName(String name)
    {
        int id = 0;
        for (ActionDefinition action : actions)
        {
            if (action.title.equals(name))
            {
                id = action.id;
                break;
            }
        }

        MenuItem result = null;
        if (id != 0)
        {
            result = menu.findItem(id);
        }
        return result;
    }

    /**
     * Returns true only when the actions bar was visible and is being closed.
     */
    public boolean hideActionsBar(boolean animate)
    {
        return hideActionBarInternal(animate);
    }

    public boolean hideActionsBar()
    {
        return hideActionBarInternal(true);
    }

    private boolean hideActionBarInternal(boolean animate)
    {
        boolean result = false;

        // When the actions bar is not visible the call does nothing and returns false.
        if (actionToolbarContainer.getVisibility() == View.VISIBLE)
        {
            result = true;

            // Show the original action bar
            if (searchMode)
                searchContainer.setVisibility(View.VISIBLE);
            else
                toolbar.setVisibility(View.VISIBLE);

            // Hide the actions
            toggleItemActions(false, animate);

            // Clear the action tool bar actions
            actionsToolbar.getMenu().clear();
            // listener must be set before the actions bar is closed.
            listener.customToolbarActionsBarRemoved();
        }

        return result;
    }

    public boolean hideSearchBar()
    {
        return floatingSearchControl.hideSearchBar();
    }

    /**
     * Each id serves as menu item id, drawable resource for the icon, and the value passed to
     * customToolbarOnPredefinedActionClicked; items have empty titles.
     */
    public void onLongItemPressedWithExternalActions(GenericEntity entity, int position, List<Integer> externalActions) {
        // Hide the regular main toolbar
        if (searchMode)
            searchContainer.setVisibility(View.GONE);
        else
            toolbar.setVisibility(View.GONE);

        toggleItemActions(true, true);

        final Menu menu = actionsToolbar.getMenu();
        menu.clear();

        int order = 100;
        for (Integer actionId : externalActions){
            MenuItem item = menu.add(Menu.NONE, actionId, order, "");
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            Drawable icon = UIHelper.resizeImage(actionId, 24, 24, getResources() , true);
            item.setIcon(icon);

            item.setOnMenuItemClickListener(new OnItemActionClickListener(actionId));

            // Order doubles each time: 100, 200, 400 and so on.
            order += order;
        }


    }

    /**
     * Picks the bar to hide by whether searchListener is set, while hideActionBarInternal restores
     * by searchMode.
     */
    public void onLongItemPressed(GenericEntity entity, int position)
    {
        // Hide the regular main toolbar
        if (searchListener != null)
            searchContainer.setVisibility(View.GONE);
        else
            toolbar.setVisibility(View.GONE);

        toggleItemActions(true, true);
        // Need to update the item actions
        createActionToolbarActionsForItem(entity, position);
    }

    /**
     * Records that opening the actions bar hid the floating search bar, so closing it shows that
     * bar again.
     */
    private boolean floatingSearchHiddenOnLongPress;
    private void toggleItemActions(boolean show, boolean showAnimation)
    {
        if (show)
        {
            if (showAnimation) {
                // Grows horizontally from 0 to full width, pivoting on the right edge at
                // mid-height, over 150 ms.
                ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(150);
                actionToolbarContainer.setAnimation(animation);
            }

            actionToolbarContainer.setVisibility(View.VISIBLE);

            if (floatingSearchControl.searchIsVisible())
            {
                floatingSearchControl.toggleSearchBarVisiblity(false);
                floatingSearchHiddenOnLongPress = true;
            }
        } else
        {
            if (showAnimation) {
                // Shrinks toward the right edge; the container stays VISIBLE until the animation
                // ends.
                ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(150);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        actionToolbarContainer.setVisibility(View.GONE);
                        if (floatingSearchHiddenOnLongPress) {
                            floatingSearchHiddenOnLongPress = false;
                            floatingSearchControl.toggleSearchBarVisiblity(true);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                actionToolbarContainer.setAnimation(animation);
            } else
            {

                actionToolbarContainer.setVisibility(View.GONE);
                if (floatingSearchHiddenOnLongPress)
                {
                    floatingSearchHiddenOnLongPress = false;
                    floatingSearchControl.toggleSearchBarVisiblity(true);
                }
            }
        }
    }

    /**
     * The type name comes from externalTypeForActions or from the entity id, and picks the row
     * actions from DefinitionFactory.
     */
    private List<ActionDefinition> getItemActions(GenericEntity entity)
    {
        // Get all the actions
        String entityType = externalTypeForActions;
        if (entityType == null)
            entityType = GenericEntityHelper.typeNameFromId(entity.id());

        return DefinitionFactory.getDefinitionForType(entityType).moduleRowActions(true);
    }

    /**
     * Rebuilds the actions bar for one entity, always shown as actions, with item ids taken from
     * each action's hashCode.
     */
    private void createActionToolbarActionsForItem(GenericEntity entity, int position)
    {
        this.itemActions = getItemActions(entity);

        Menu menu = actionsToolbar.getMenu();
        menu.clear();
        for (ActionDefinition action : itemActions)
        {
            // Create the handler for the action
            BaseActionHandler handler = action.createHandler();
            // The list position travels to the handler as externalData.
            handler.externalData = position;
            // Test if this is valid operation
            Map attributes = handler.getActionAttributes(action, null, null);
            List<GenericEntity> selectedItems = new ArrayList<>();
            selectedItems.add(entity);

            boolean enabled = false;
            // The attributes must contain "disabled"; only a value that parses as true skips the
            // handler check and leaves the item disabled.
            if (!(Boolean.parseBoolean(attributes.get("disabled").toString())))
            {
                enabled = handler.isEnabledForSelectedItems(selectedItems, null, null);
            }

            action.id = action.hashCode();
            MenuItem item = menu.add(Menu.NONE, action.id, action.order, action.title);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setEnabled(enabled);

            if (action.icon != 0)
            {
                Drawable icon = getResources().getDrawable(action.icon, null);
                if (icon != null)
                {
                    // Disabled icons get alpha 125 of 255, about half opacity.
                    if (!enabled)
                        icon.setAlpha(125);
                    else
                        icon.setAlpha(255);

                    item.setIcon(icon);
                }
            }

            item.setOnMenuItemClickListener(new OnItemActionClickListener(handler));
        }
    }

    /**
     * With a handler it closes the actions bar and runs the handler; with only an id it passes the
     * id to listener. It returns false either way, so the click is not marked as consumed.
     */
    public class OnItemActionClickListener implements MenuItem.OnMenuItemClickListener
    {
        private BaseActionHandler handler;
        private int icon;

        public OnItemActionClickListener(BaseActionHandler handler)
        {
            this.handler = handler;
        }

        public OnItemActionClickListener(int icon) {
            this.icon = icon;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if (handler != null) {
                // The bar is hidden before the handler runs; the handler's listener is fetched at
                // click time.
                hideActionsBar();
                // Execute the action
                handler.listener = listener.customToolbarGetItemActionListener();
                handler.viewId = viewId;
                handler.handleWithObjectPersonalData(null);
            }else {
                // In this mode the actions bar stays open.
                listener.customToolbarOnPredefinedActionClicked(icon);

            }

            return false;
        }
    }
}
