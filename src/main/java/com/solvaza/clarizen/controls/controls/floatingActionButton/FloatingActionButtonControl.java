/*
 * Builds a floating action control from a list of action definitions: initWithFABData clears
 * earlier content and initializeFabHandler creates either one plain button or a menu whose first
 * action drives the main button. Button clicks, and a user closing the menu, go through
 * onFabItemClicked, which resolves the matching definition and reports it to the public listener
 * once until actionInProgress is cleared by closeMenu or closeFloatingActionMenu. The
 * menuToggledInternal flag lets onMenuToggle tell programmatic closes from user closes. Visibility
 * follows the add-action data passed to setHasAddAction.
 */
package com.solvaza.clarizen.controls.controls.floatingActionButton;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.actions.TypeHasAddActionData;
import com.solvaza.clarizen.dataObjects.FABControlData;
import com.solvaza.clarizen.dataObjects.FabButtonData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.helpers.FloatingActionButtonHelper;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.clans.fab.Label;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FloatingActionButtonControl extends RelativeLayout implements
        FloatingActionMenu.OnMenuToggleListener {

    /**
     * Receives the handler tag, title and matching definition of a click (the definition may be
     * null), overlay taps and menu toggles; it must be assigned to listener before any click or
     * toggle, since the control calls it without a null check.
     */
    public static interface FloatingActionButtonListener {
        public void onFabButtonClick(View fabView, String handler,
                                     String title, ActionDefinition actionDefinition);
        public void onOverlayClicked();
        public void onMenuToggle(boolean opened);
    }

    public FloatingActionButtonListener listener;
    /**
     * Definitions and menu options; initializeFabHandler can append a "More" action to this
     * object's own definition list.
     */
    private FABControlData data;
    /**
     * Drives visibility through hasAddOption; while it is null, show() never makes the container
     * visible.
     */
    private TypeHasAddActionData addActionData;

    private View view;
    private RelativeLayout fabContainer = null;
    private Context context;
    /**
     * In menu mode this mirrors the definitions in order, so index 0 is the first action; it stays
     * empty for a single button.
     */
    private List<FabButtonData> fabActions = new ArrayList<>();

    /**
     * After initializeFabHandler, at most one of these two is set; both stay null when there are
     * no definitions.
     */
    private FloatingActionButton floatingActionButton = null;
    private FloatingActionMenu floatingActionMenu = null;

    // set when the menu is toggled programmatically rather than by the user
    private boolean menuToggledInternal;

    // guards against a repeated click while an action is in progress
    private boolean actionInProgress;

    /**
     * Mirrors setEnabled; when false, button clicks are dropped, but a user close of the menu
     * still reaches onFabItemClicked through onMenuToggle.
     */
    private boolean fabClickEnabled = true;

    public FloatingActionButtonControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.custom_floating_action_button, this);
        fabContainer = (RelativeLayout) view.findViewById(R.id.fab_container);

        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * If the container already holds a button or menu, it is hidden and removed and the references
     * and button data are reset, so a second call does not stack views. Returns this for chaining.
     */
    public FloatingActionButtonControl initWithFABData(FABControlData data) {
        this.data = data;

        if (fabContainer.getChildCount() > 0) {
            fabContainer.getChildAt(0).setVisibility(View.GONE);
            fabContainer.removeAllViews();
            fabActions = new ArrayList<>();
            floatingActionMenu = null;
            floatingActionButton = null;
        }

        initializeFabHandler();

        return this;
    }

    /**
     * Returns without adding anything when there are no definitions. Example: one definition
     * without createMenuAnyway gives a plain button tagged with its handler; two definitions give
     * a menu.
     */
    public void initializeFabHandler() {
        if (data.actionsDefinition == null || data.actionsDefinition.isEmpty()) {
            return;
        }

        // actions for the button
        if (data.actionsDefinition.size() <= 1 && !data.createMenuAnyway) {
            // This path uses only the first definition, which is the only one when the size is 1.
            floatingActionButton = FloatingActionButtonHelper.getFloatingActionButton(context, new OnFabButtonClickListener());

            ActionDefinition action = data.actionsDefinition.get(0);
            if(action.handler != null) {
                floatingActionButton.setTag(action.handler);
            }

            if (action.icon > 0) {
                floatingActionButton.setImageResource(action.icon);
            }

            // The enabled state is read once from the handler's "disabled" attribute here;
            // updateActionButton and enableFabAction can change it later.
            floatingActionButton.setEnabled(!isActionDisabled(action));

            fabContainer.addView(floatingActionButton);
        } else {
            // Each definition becomes button data with its icon, its title as label, its handler
            // as tag, and its disabled flag.
            for (ActionDefinition action : data.actionsDefinition) {
                FabButtonData fabActionData = new FabButtonData();
	            fabActionData.icon = action.icon;
                fabActionData.label = action.title;
                fabActionData.tag = action.handler;
                fabActionData.disabled = isActionDisabled(action);
                fabActions.add(fabActionData);
            }

            // update view
            List<FabButtonData> subMenuItems = fabActions;
            // With a moreActionIndex below the definition count, a "More" definition is appended
            // and its button data is inserted at moreActionIndex through the sublist. Example:
            // five actions and index 3 give fabActions of six with More at position 3, and the
            // menu items are positions 1, 2 and More, reversed.
            if (data.moreActionIndex != null &&
                    data.actionsDefinition.size() > data.moreActionIndex) {

                ActionDefinition moreAction = new ActionDefinition();
                moreAction.icon = R.drawable.ic_more_white;
                moreAction.handler = "More";
                moreAction.title = "More";
                moreAction.moreActionType = ActionDefinition.ActionType.ActionsTypeItemOverlay;
                data.actionsDefinition.add(moreAction);

                List<FabButtonData> subList = fabActions.subList(0, data.moreActionIndex);
                FabButtonData additional = new FabButtonData();
                additional.icon = moreAction.icon;
                additional.label = moreAction.title;
                additional.tag = moreAction.handler;
                subList.add(additional);
                // reverse list
                subMenuItems = Lists.reverse(fabActions.subList(1, subList.size()));
            }

            // When the main button changes icon on open, the items are every action after the
            // first, replacing the list chosen above; the first action appears on the main button
            // only while the menu is open (see onMenuToggle).
            if(data.menuChangeIconOnOpen) {
                subMenuItems = fabActions.subList(1, fabActions.size());
            }

            floatingActionMenu = FloatingActionButtonHelper.getFloatingActionMenu(context, this, new OnFabButtonClickListener(), subMenuItems, data.mainButtonIcon);
            floatingActionMenu.setIconAnimated(false);

            // other attributes
            if(! data.menuChangeIconOnOpen) {
                floatingActionMenu.setMenuButtonLabelText(fabActions.get(0).label);
                floatingActionMenu.setTag(fabActions.get(0).tag);
            }

            fabContainer.addView(floatingActionMenu);
        }
    }

    /**
     * Any non-null "disabled" value goes through Boolean.parseBoolean, so only the text "true",
     * ignoring case, disables the action; a null map or a missing or null value leaves it enabled.
     */
    private boolean isActionDisabled(ActionDefinition action) {
        BaseActionHandler actionHandler = action.createHandler();
        Map<String, Object> attributes = actionHandler.getActionAttributes(action, null, null);
        if (attributes != null && attributes.containsKey("disabled") && attributes.get("disabled") != null) {
            return Boolean.parseBoolean(attributes.get("disabled").toString());
        }
        return false;
    }

    /**
     * Clears the in-progress guard even when no menu is open, and marks the close as internal so
     * onMenuToggle does not report it as a click.
     */
    public void closeMenu(boolean animate) {
        actionInProgress = false;

        if(floatingActionMenu != null && floatingActionMenu.isOpened()) {
            menuToggledInternal = true;
            floatingActionMenu.close(animate);
        }
    }

    public void setHasAddAction(TypeHasAddActionData addActionData) {
        this.addActionData = addActionData;
        if (! hasAddOption()) {
            hide();
        } else {
            show();
        }
    }

    public void hide() {
        fabContainer.setVisibility(GONE);
    }

    public void show() {
        // show only applies when the add data allows it, while hide always applies.
        if (hasAddOption()) {
            fabContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Reports the container's visibility, not the buttons' enabled state.
     */
    public boolean isFABEnable() {
        return fabContainer.getVisibility() != GONE;
    }

    /**
     * Refreshes the button whose tag is the definition's handler: it is enabled according to the
     * handler, given the item as a one-element list (empty when item is null), then the optional
     * "icon" attribute (used as an Integer resource id) and "text" attribute are applied. The
     * handler must return a non-null attribute map here. Does nothing if no button matches.
     */
    public void updateActionButton(BaseActionHandler actionHandler,
                                   ActionDefinition actionDefinition,
                                   GenericEntity item, Object extraData,
                                   List<ObjectPersonalResponseData> personalObjectData) {

        FloatingActionButton actionFabBtn = getFloatingActionButtonByHandler(actionDefinition.handler);

        if(actionFabBtn != null) {
            List<GenericEntity> itemAsList = new ArrayList<>();
            if(item != null) {
                itemAsList.add(item);
            }

            actionFabBtn.setEnabled(actionHandler.isEnabledForSelectedItems(itemAsList, extraData, personalObjectData));

            Map<String, Object> attributes = actionHandler.getActionAttributes(actionDefinition, null, personalObjectData);
            if (attributes.containsKey("icon")) {
                actionFabBtn.setImageResource((Integer) attributes.get("icon"));
            }

            if (attributes.containsKey("text")) {
                actionFabBtn.setLabelText(attributes.get("text").toString());
            }
        }
    }

    /**
     * Hides only the menu or the single button, without animation; the container itself stays
     * visible.
     */
    public void hideButton() {
        if(floatingActionMenu != null) {
            floatingActionMenu.hideMenu(false);
        } else if(floatingActionButton != null) {
            floatingActionButton.hide(false);
        }
    }

    /**
     * When menuChangeIconOnOpen leaves the first action without its own button, only its stored
     * disabled flag changes, and onMenuToggle applies it the next time the menu opens.
     */
    public void enableFabAction(String actionHandler, boolean enabled) {
        FloatingActionButton button = getFloatingActionButtonByHandler(actionHandler);
        if(button != null) {
            button.setEnabled(enabled);
            return;
        } else if(data.menuChangeIconOnOpen) {
            FabButtonData buttonData = fabActions.get(0);
            if(buttonData.tag != null && buttonData.tag.equals(actionHandler)) {
                buttonData.disabled = !enabled;
            }
        }
    }

    public View getFabView() {
        return fabContainer;
    }

    /**
     * A single button is returned whatever the handler is. A tag matched on a view other than a
     * FloatingActionButton, such as a label, yields null.
     */
    private FloatingActionButton getFloatingActionButtonByHandler(String actionHandler) {
        View view = null;
        if(floatingActionMenu != null) {
             view = floatingActionMenu.findViewWithTag(actionHandler);
            // The menu carries the first action's tag itself; that action's own button is one of its children.
            if(view == floatingActionMenu) {
                view = null;
                for(int index = 0; index < floatingActionMenu.getChildCount() && view == null; index++) {
                    view = floatingActionMenu.getChildAt(index).findViewWithTag(actionHandler);
                }
            }
        } else if(floatingActionButton != null) {
            view = floatingActionButton;
        }

        if(view != null && view instanceof FloatingActionButton) {
           return (FloatingActionButton) view;
        }

        return null;
    }

    /********************** Listeners ***********************/
    @Override
    public void onMenuToggle(boolean opened) {
        // The overlay from the inflated layout is shown while the menu is open, and tapping it
        // goes through closeFloatingActionMenu, which also notifies the listener.
        FrameLayout overlay = (FrameLayout)findViewById(R.id.fab_frame);
        if(opened) {
            // On open, the main button takes the first action's label, icon, tag and stored
            // enabled state; on close, the branch below restores the main icon, clears the label
            // and tag and re-enables it.
            if(data.menuChangeIconOnOpen) {
                FabButtonData buttonData = fabActions.get(0);
                floatingActionMenu.setMenuButtonLabelText(buttonData.label);
                floatingActionMenu.getMenuIconView().setImageResource(buttonData.icon);
                floatingActionMenu.setTag(buttonData.tag);
                FloatingActionButton menuMainButton = getMenuMainButton();
                if(menuMainButton != null) {
                    menuMainButton.setEnabled(!buttonData.disabled);
                }
            }
            overlay.setVisibility(VISIBLE);
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeFloatingActionMenu(true);
                }
            });
        } else {
            // A close not flagged as internal is reported as a click on the menu, that is, the
            // first action. It must run before the tag is cleared below, because onFabItemClicked
            // reads the menu's tag.
            if (!menuToggledInternal) {
                onFabItemClicked(floatingActionMenu);
            }
            if(data.menuChangeIconOnOpen) {
                floatingActionMenu.setMenuButtonLabelText("");
                floatingActionMenu.getMenuIconView().setImageResource(data.mainButtonIcon);
                floatingActionMenu.setTag(null);
                FloatingActionButton menuMainButton = getMenuMainButton();
                if(menuMainButton != null) {
                    menuMainButton.setEnabled(true);
                }
            }
            overlay.setVisibility(GONE);
        }

        // reset flag
        menuToggledInternal = false;

        // The internal flag is reset just above, so it covers only the one close that set it; the
        // listener hears every toggle, user or programmatic.
        listener.onMenuToggle(opened);
    }

    /**
     * Notifies the listener of an overlay click first, even when no menu exists or is open.
     * Returns true only when an open menu was closed, and that close is marked internal.
     */
    public boolean closeFloatingActionMenu(boolean animate) {
        listener.onOverlayClicked();

        // reset it just in case
        actionInProgress = false;

        if (floatingActionMenu != null) {
            boolean isMenuOpen = floatingActionMenu.isOpened();
            if (isMenuOpen) {
                menuToggledInternal = true;
                floatingActionMenu.close(animate);
                return true;
            }
        }
        return false;
    }

    /************* Getters/ Setters *****************/
    private boolean hasAddOption() {
        return addActionData != null && addActionData.hasAddAction;
    }

    /**
     * Returns null when the menu has no FloatingActionButton child.
     */
    private FloatingActionButton getMenuMainButton() {
        FloatingActionButton menuMainbutton = null;
        int size = floatingActionMenu.getChildCount();
        View child;

        // the last FloatingActionButton child is taken as the main button
        for (int index = 0; index < size; index ++ ) {
            child = floatingActionMenu.getChildAt(index);
            if (child instanceof FloatingActionButton) {
                menuMainbutton = (FloatingActionButton)child;
            }
        }
        return menuMainbutton;
    }

    /********* Event handlers ***************/
    private class OnFabButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(fabClickEnabled)
                onFabItemClicked(view);
        }
    }

    /**
     * The label depends on the view type: the first action's label for the menu, the label text
     * for a button, the text for a Label, and null for any other view. A null label makes the
     * title fall back to mainTypeName. While actionInProgress is true, further clicks are dropped.
     */
    private void onFabItemClicked(View view) {
        String label = null;

        if(view instanceof FloatingActionMenu) {
            label = fabActions.get(0).label;
        } else if(view instanceof FloatingActionButton) {
            label = ((FloatingActionButton)view).getLabelText();
        } else if(view instanceof Label) {
            label = ((Label)view).getText().toString();
        }

        String tag = null;
        if(view.getTag() != null) {
            tag = view.getTag().toString();
        }

        if(!actionInProgress) {
            actionInProgress = true;
            // fall back to the main type name as title
            String title = label == null ? data.mainTypeName : label;

            listener.onFabButtonClick(view, tag, title, findActionDefinition(tag, label));
        }
    }

    /**
     * A non-empty label takes priority: only titles are compared and the tag is ignored, even if
     * no title matches. Handlers are compared only when the label is null or empty. Returns null
     * when nothing matches.
     */
    private ActionDefinition findActionDefinition(String tag, String label) {
        if ((label != null) && (! label.isEmpty()) ) {
           for (ActionDefinition definition: data.actionsDefinition) {
               if(definition.title.equals(label)) {
                   return definition;
               }
           }
        } else if ((tag != null) && (!tag.isEmpty())) {
            for (ActionDefinition definition: data.actionsDefinition) {
                if(definition.handler.equals(tag)) {
                    return definition;
                }
            }
        }
        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        fabClickEnabled = enabled;
    }
}
