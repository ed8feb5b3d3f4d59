/*
 * Builds the app's navigation side panel: a header with the user's image and name, a more-options
 * menu with user info and logout, a quick add button, the navigation item list and a global search
 * mode. onCreateView wires the views, and retrieveNavigationItems must run after it because it
 * fills navItemsList. Items come from the cache in system preferences or from a GetNavItemsRequest
 * whose result is filtered, cached and shown through NavPanelAdapter. Clicks and the events of the
 * quick add and logout handlers, which get this fragment as their listener, are relayed to the
 * host's NavPanelListener. Search mode swaps the panel sections for the search container and back.
 */
package com.solvaza.clarizen.fragments.navPanel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.actionHandlers.LogoutActionHandler;
import com.solvaza.clarizen.actionHandlers.QuickAddActionHandler;
import com.solvaza.clarizen.actionHandlers.StartWorkActionHandler;
import com.solvaza.clarizen.adapters.navPanel.NavPanelAdapter;
import com.solvaza.clarizen.controls.controls.globalSearch.GlobalSearchControl;
import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;
import com.solvaza.clarizen.data.view.GetNavItemsResponseData;
import com.solvaza.clarizen.data.view.definitions.NavigationPanelItem;
import com.solvaza.clarizen.helpers.AnimationHelper;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.GoogleAnalyticsHelper;
import com.solvaza.clarizen.helpers.ObjectImageHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.view.GetNavItemsRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for the navigation items request, clicks on the item list and events from the global
 * search control.
 */
public class NavPanelFragment extends Fragment implements
        GetNavItemsRequest.Listener,
        AdapterView.OnItemClickListener,
        GlobalSearchControl.GlobalSearchListener {

    /**
     * Must be set by the host before any click or callback arrives, since every use calls it
     * without a null check.
     */
    public NavPanelListener listener;
    /**
     * Null until retrieved from the cache or the request; onItemClick indexes into this list by
     * list position.
     */
    private List<NavigationPanelItem> navigationItems;
    private View view;
    /**
     * Kept so that leaving search mode shows the options container again only if the user had
     * opened it.
     */
    private boolean moreOptionsMenuOpened = false;
    /**
     * Landing page id copied into every NavPanelAdapter this fragment creates or updates.
     */
    private String navigationId;
    /**
     * Created lazily on the first search click; null means search was never opened, so back
     * presses are not consumed.
     */
    private GlobalSearchControl globalSearchControl;
    private ListView navItemsList;
    /**
     * Held in a field because didTapLogout later calls doLogout on the same handler that
     * onLogoutClick created.
     */
    private LogoutActionHandler logoutActionHandler;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container; the fragment manager adds it,
        // so every findViewById below searches the panel layout.
        view = inflater.inflate(R.layout.fragment_navigation_view, container, false);
        view.setFitsSystemWindows(true);

        //consume clicks on the panel itself
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        //setup user more options menu
        View moreOptionsMenu = view.findViewById(R.id.more_options_container);
        // The listener gets the root view so it can find the options container and the arrow icon
        // on each click.
        moreOptionsMenu.setOnClickListener(new MoreOptionsClickListener(view));

        //setup quick add menu
        final NavPanelFragment that = this;
        View quickAddButton = view.findViewById(R.id.quick_add);
        quickAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new handler is made per click; with this fragment as listener, its events
                // reach the action handler callbacks below.
                QuickAddActionHandler actionHandler = new QuickAddActionHandler();
                actionHandler.listener = that;
                actionHandler.handleWithObjectPersonalData(null);
            }
        });

        //set nav list items
        navItemsList = (ListView) view.findViewById(R.id.navItemsList);
        // Item clicks are routed to onItemClick on this fragment.
        navItemsList.setOnItemClickListener(this);

        //set user image
        ObjectImageControl objectImage = (ObjectImageControl)view.findViewById(R.id.userIcon);

        objectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUserInfoClick();
            }
        });

        // A URL containing "icon-user" gets the built-in user icon at 42dp on a round blue
        // background; any other value, null included, is passed to the URL loader.
        if(APP.userSettings().imageUrl != null && APP.userSettings().imageUrl.contains("icon-user")) {
            Drawable drawable = getResources().getDrawable(R.drawable.round_blue_background, null);
            objectImage.setObjectImageBackground(drawable);
            objectImage.setObjectImageIcon(R.drawable.ic_user_white, UIHelper.dpToPx(42, getResources()));
        } else {
            objectImage.setObjectImageCustomIconFromUrl(APP.userSettings().imageUrl,
                    ObjectImageHelper.ImageSizeOptions.LARGE);
        }

        //set user name
        TextView userName = (TextView)view.findViewById(R.id.userName);
        userName.setText(APP.userSettings().fullName);

        //setup user info click listener
        LinearLayout userInfoLayout = (LinearLayout)view.findViewById(R.id.nav_user_details);
        // Both the user icon and the user details row lead to onUserInfoClick.
        userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUserInfoClick();
            }
        });

        //setup logout click listener
        LinearLayout logOutLayout = (LinearLayout)view.findViewById(R.id.nav_log_out);
        logOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLogoutClick();
            }
        });

        view.findViewById(R.id.navSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchClick(view);
            }
        });

        return view;

    }

    /**
     * A non-null cached list, even an empty one, is shown at once; otherwise the request runs and
     * the callbacks below build the panel. The cached list is already filtered, because the
     * success callback stores the filtered list.
     */
    public void retrieveNavigationItems(){
        navigationItems = APP.systemPreferences().getNavigationItems();
        if(navigationItems != null) {
            createNavPanel();
        } else {
            GetNavItemsRequest request = new GetNavItemsRequest(this);
            APP.dataAccess().retrieve(request);
        }
    }

    /**
     * If items are already shown, the existing adapter is updated and redrawn; otherwise the id
     * waits in the field until createNavPanel copies it into the new adapter.
     */
    public void setLandingPage(String navigationId) {
        this.navigationId = navigationId;
        if(navigationItems != null && !navigationItems.isEmpty()) {
            NavPanelAdapter adapter = (NavPanelAdapter) navItemsList.getAdapter();
            adapter.navigationId = this.navigationId;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The host is told first; the control is looked up, initialized and given this fragment as
     * listener only once, then the panel switches to search mode.
     */
    public void onSearchClick(View v) {
        listener.onSearchInputClicked();
        if (globalSearchControl == null) {
            globalSearchControl = (GlobalSearchControl)view.findViewById(R.id.global_search_control);
            globalSearchControl.init(getActivity());
            globalSearchControl.listener = this;
        }

        toggleSearchMode(true);
        globalSearchControl.readyToSearch();
    }

    /**
     * Showing search hides the search button, items, header and options container; hiding it
     * restores them, but the options container only when moreOptionsMenuOpened is true, because it
     * was hidden either way.
     */
    private void toggleSearchMode(boolean showSearch){
        if(globalSearchControl != null) {
            globalSearchControl.isVisible = showSearch;
        }
        if(showSearch) {
            view.findViewById(R.id.navSearch).setVisibility(View.GONE);
            view.findViewById(R.id.navItems).setVisibility(View.GONE);
            view.findViewById(R.id.navHeader).setVisibility(View.GONE);
            view.findViewById(R.id.nav_user_options_container).setVisibility(View.GONE);
            view.findViewById(R.id.global_search_container).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.navSearch).setVisibility(View.VISIBLE);
            view.findViewById(R.id.navItems).setVisibility(View.VISIBLE);
            view.findViewById(R.id.navHeader).setVisibility(View.VISIBLE);
            if(moreOptionsMenuOpened) {
                view.findViewById(R.id.nav_user_options_container).setVisibility(View.VISIBLE);
            }
            view.findViewById(R.id.global_search_container).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a minimal entity for the current user from Name, id and the display field of the type
     * derived from the user's id; if that display field is "Name", the same key is written twice
     * with the same value.
     */
    public void onUserInfoClick() {
        Map<String, Object> entityMap = new HashMap<>();
        entityMap.put("Name", APP.userSettings().fullName);
        entityMap.put("id", APP.userSettings().getUserFullId());

        String nameField = APP.metadata().getTypeDisplayField(GenericEntityHelper.typeNameFromId(APP.userSettings().getUserFullId()));
        entityMap.put(nameField, APP.userSettings().fullName);
        listener.navPanelOnItemClicked(new GenericEntity(entityMap));
    }

    public void onLogoutClick() {
        logoutActionHandler = new LogoutActionHandler();
        logoutActionHandler.listener = this;
        logoutActionHandler.handleWithObjectPersonalData(null);
    }

    /**
     * Returns true only when the search control consumed the back press, after leaving search
     * mode; false lets the caller handle it.
     */
    public boolean onSystemBackClicked() {
        if(globalSearchControl != null && globalSearchControl.onSystemBackClicked()) {
            toggleSearchMode(false);
            return true;
        }
        return false;
    }

    /**
     * A fresh adapter is built each time from the current list and landing page id.
     */
    private void createNavPanel(){
        //set adapter
        NavPanelAdapter adapter = new NavPanelAdapter(navigationItems, getActivity());
        adapter.navigationId = this.navigationId;
        navItemsList.setAdapter(adapter);
    }

    /**
     * Returns a new list without "CustomActions" and "Social" items, leaving the input unchanged;
     * for example [Projects, Social, Tasks] becomes [Projects, Tasks].
     */
    private List<NavigationPanelItem> removeNavItems(List<NavigationPanelItem> navItems){
        List<NavigationPanelItem> itemsToReturn = new ArrayList<>();
        for(NavigationPanelItem item : navItems){
            if(!item.navigationId.equals("CustomActions") && !item.navigationId.equals("Social")) {
                itemsToReturn.add(item);
            }
        }
        return itemsToReturn;
    }

    //region GetNavItemsRequest callbacks
    @Override
    public void getNavItemsRequestSuccess(GetNavItemsRequest request, GetNavItemsResponseData output){
        //remove custom actions and social nav items
        navigationItems = removeNavItems(output.navigationItems);
        // Stored after filtering, so the cached path in retrieveNavigationItems needs no filtering
        // of its own.
        APP.systemPreferences().setNavigationItems(navigationItems);
        createNavPanel();
    }

    /**
     * Errors are ignored: navigationItems stays null, the list stays empty, and the next
     * retrieveNavigationItems call sends the request again.
     */
    @Override
    public void getNavItemsRequestError(GetNavItemsRequest request, ResponseError error){

    }
    //endregion

    //region onItemClick listener
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Treats the list position as an index into navigationItems, the same list the adapter was
        // built from.
        NavigationPanelItem itemClicked = navigationItems.get(position);
        //check for custom actions navigation
        if(itemClicked.navigationId.equals("CustomActions")) {
            // A "CustomActions" item only shows its display name as a toast and is not passed to
            // the host.
            Toast.makeText(getActivity().getApplicationContext(), itemClicked.displayName, Toast.LENGTH_LONG).show();
        } else {
            listener.onNavItemClick(navigationItems.get(position));
            // Records a "Navigation" analytics event tagged with the item's navigationId.
            GoogleAnalyticsHelper.trackEvent(getContext(), "Navigation", itemClicked.navigationId);
        }
    }
    //endregion

    //region GlobalSearchListener callbacks
    @Override
    public void globalSearchDidClickedBackButton() {
        // Search mode is left before the host is told about the back click.
        toggleSearchMode(false);
        listener.onSearchBackClicked();
    }

    @Override
    public void globalSearchDidStartSearching() {
        view.findViewById(R.id.navHeader).setVisibility(View.GONE);
    }

    @Override
    public void globalSearchDidClickItem(GenericEntity entity, int position) {
        // A chosen result restores the normal panel and is forwarded the same way as the user info
        // entity.
        toggleSearchMode(false);
        listener.navPanelOnItemClicked(entity);
    }


    //endregion

    //region BaseActionHandler callbacks
    public void actionHandlerDidCreateActionSheetView(BaseActionHandler handler, View actionSheetView) {
        listener.navPanelDidFinishWithActionSheet(actionSheetView);
    }

    public void actionHandlerReadyForExecute(BaseActionHandler handler) {
        listener.navPanelActionHandlerReadyForExecute(handler);
    }

    /**
     * A null entity shows nothing; a Timesheet shows "Time reported"; any other type shows its
     * label plus " added", so a type labelled Task gives "Task added".
     */
    public void actionHandlerEntityCreated(BaseActionHandler handler, GenericEntity entity) {
        if(entity != null) {
            String typeName = GenericEntityHelper.typeNameFromId(entity.id());
            if(typeName.equals("Timesheet")) {
                Toast.makeText(getActivity(), "Time reported", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), APP.metadata().getTypeLabel(typeName) + " added", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only the positive button calls doLogout, on the handler stored by onLogoutClick; cancel just
     * closes the dialog.
     */
    public void didTapLogout() {
        final NavPanelFragment that = this;
        new AlertDialog.Builder(getActivity())
                .setMessage("Log out?")
                .setPositiveButton("LOG OUT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        that.logoutActionHandler.doLogout();}

                })
                .setNegativeButton("CANCEL", null)
                .show();

    }

    public void actionHandlerDidStartWaiting(BaseActionHandler handler) {
        UIHelper.showWaitingProgressView(getContext());
    }

    public void actionHandlerDidFinishedWaiting(BaseActionHandler handler) {
        UIHelper.removeWaitingProgressView();
    }

    /**
     * Clears the waiting view before telling the host that logout finished.
     */
    public void onLogOutDone() {
        UIHelper.removeWaitingProgressView();
        listener.onLogoutFinished();
    }

    /**
     * The handler's context comes from the host, not from getActivity.
     */
    public Context actionHandlerGetListenerContext(BaseActionHandler handler) {
        return listener.navPanelGetContext();
    }


    /**
     * The filter argument is not passed on; the host only receives the handler.
     */
    public void actionHandlerOpenSelectionActivity(BaseActionHandler handler, IntentFilter filter) {
        listener.navPanelActionHandlerStartSingleSelectionActivity(handler);
    }

    /**
     * Only StartWorkActionHandler results are shown, and only when success is true and a message
     * is present; other handlers get no feedback here.
     */
    public void actionHandlerDidFinishedExecuteAction(BaseActionHandler handler, boolean success, final String errorMessage) {
        if(handler instanceof StartWorkActionHandler) {
            if(success && errorMessage != null) {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    //endregion

    class MoreOptionsClickListener implements View.OnClickListener {

        /**
         * Root of the panel layout, searched on each click for the options container and arrow
         * icon.
         */
        private View parentView;

        public MoreOptionsClickListener(View parent){
            this.parentView = parent;
        }

        @Override
        public void onClick(View view) {
            LinearLayout optionsContainer = (LinearLayout) parentView.findViewById(R.id.nav_user_options_container);
            ImageView icon = (ImageView) parentView.findViewById(R.id.more_options);
            // Toggles by current visibility: visible fades out with a down arrow and clears the
            // flag, anything else fades in with an up arrow and sets it; toggleSearchMode reads
            // that flag.
            if (optionsContainer.getVisibility() == View.VISIBLE) {
                icon.setImageResource(R.drawable.ic_dropdown_down_white);
                AnimationHelper.fadeOut(optionsContainer);
                moreOptionsMenuOpened = false;
            } else {
                icon.setImageResource(R.drawable.ic_dropdown_up_white);
                AnimationHelper.fadeIn(optionsContainer);
                moreOptionsMenuOpened = true;
            }
        }
    }

    /**
     * Callbacks the host activity implements; the fragment calls them directly, so the host must
     * assign listener first.
     */
    public interface NavPanelListener{
        void onNavItemClick(NavigationPanelItem item);
        void onSearchInputClicked();
        void onSearchBackClicked();
        void navPanelOnItemClicked(GenericEntity entity);
        void navPanelDidFinishWithActionSheet(View actionSheet);
        void navPanelActionHandlerReadyForExecute(BaseActionHandler actionHandler);
        void onLogoutFinished();

        Context navPanelGetContext();
        void navPanelActionHandlerStartSingleSelectionActivity(BaseActionHandler actionHandler);
    }
}
