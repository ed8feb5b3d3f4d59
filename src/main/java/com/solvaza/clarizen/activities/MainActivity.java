/*
 * An abstract base screen that shows one module, chosen by `typeName`, inside a shell with a
 * navigation drawer, a custom toolbar, a floating add button and the shared stopwatch. `onCreate`
 * resolves the module and wires the drawer fragment, stopwatch, toolbar, drawer and add button,
 * then calls `retrieveDefinition`. That call either builds the view at once (for Social and Home)
 * or resolves a view id, from preferences or a `CurrentViewIdRequest`. It then sends one bulk
 * request for the view definition, custom actions and add action. A fresh definition reaches the
 * subclass through `createActivityView` and `fillContainer`. Picking a module in the drawer only
 * records it, and the new module's activity starts once the drawer has fully closed.
 */
package com.solvaza.clarizen.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.controls.controls.floatingActionButton.FloatingActionButtonControl;
import com.solvaza.clarizen.controls.controls.toolbar.CustomToolbar;
import com.solvaza.clarizen.data.actions.TypeHasAddActionData;
import com.solvaza.clarizen.data.bulk.BulkResponseItem;
import com.solvaza.clarizen.data.customActions.TypeHasCustomActionsData;
import com.solvaza.clarizen.data.metadata.describeMetadata.TypeDescription;
import com.solvaza.clarizen.data.view.CurrentViewIdResponseData;
import com.solvaza.clarizen.data.view.MobileDefinitionResponseData;
import com.solvaza.clarizen.data.view.definitions.NavigationPanelItem;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.DefinitionFactory;
import com.solvaza.clarizen.fragments.form.BaseFormFragment;
import com.solvaza.clarizen.fragments.navPanel.NavPanelFragment;
import com.solvaza.clarizen.handlers.AddNewHandler;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.actions.TypeHasAddActionRequest;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.network.customActions.TypeHasCustomActionsRequest;
import com.solvaza.clarizen.network.view.CurrentViewIdRequest;
import com.solvaza.clarizen.network.view.MobileDefinitionRequest;
import com.solvaza.clarizen.stopWatch.StopWatch;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the content through `fillContainer`, plus the add button, menu hook and
 * add-click behaviour; this class owns the drawer, toolbar, floating button, stopwatch and
 * definition loading shared by all of them.
 */
public abstract class MainActivity extends BaseActivity implements CurrentViewIdRequest.Listener, MobileDefinitionRequest.Listener, NavPanelFragment.NavPanelListener, FloatingActionMenu.OnMenuToggleListener, FloatingActionButtonControl.FloatingActionButtonListener, BulkExecuteRequest.Listener, CustomToolbar.CustomToolbarListener, StopWatch.StopWatchListener {
	protected CustomToolbar toolbar;
	protected NavPanelFragment navPanelFragment;
	protected DrawerLayout mDrawerLayout;
	protected ActionBarDrawerToggle mDrawerToggle;
	/**
	 * `typeName` is the module key used for titles, actions, requests and the cached-view
	 * preference key; `viewId` stays null until it is read from preferences or returned by the
	 * view-id request.
	 */
	protected String typeName = "", viewId;
	protected AddNewHandler addNewHandler;
	protected FloatingActionButtonControl fabControl;
	protected boolean showBackIcon=false;
	/**
	 * Zero means the nav panel is in its normal width; a non-zero value is the width saved when
	 * search mode widened the panel, and `closeDrawer` uses it to tell the two modes apart.
	 */
	private int originalDrawerWidth=0;
	/**
	 * `updateToolbarStopwatch` defers a stopwatch refresh until the toolbar menu exists;
	 * `navItemClicked` defers starting a picked module until the drawer has closed.
	 */
	private boolean updateToolbarStopwatch,navItemClicked=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.activity_main_view);
		// With no `typeName` extra, or an empty one, the user's landing page is used, and with no
		// landing page the module is the empty string.
		typeName = getIntent().getStringExtra("typeName");
		if (typeName == null || typeName.isEmpty()){
			// use landing page as default module
			typeName = (APP.userSettings().landingPage == null) ? "" : APP.userSettings().landingPage;
		}

		// This runs before any view is wired, so a subclass can read its own extras here, and they
		// are in place before the toolbar and definition loading use them.
		getIntentData();
		navPanelFragment = (NavPanelFragment)getSupportFragmentManager().findFragmentById(R.id.navPanel);
		navPanelFragment.listener = this;
		navPanelFragment.setLandingPage(typeName);
		// The stopwatch has a single listener slot, so each instance claims it on create and again
		// on resume, and `onDestroy` clears it only if this instance still holds it.
		APP.stopWatch().listener = this;
		// The toolbar is still null here because `setUpActionBar` runs later. `updateStopWatch`
		// therefore only sets the deferred flag, and `handleStopWatch` acts on it after the menu
		// is created.
		updateStopWatch();


		fabControl = (FloatingActionButtonControl)findViewById(R.id.fab_control);
		fabControl.listener = this;
		setUpActionBar();
		setupDrawer();
		setupAddButton();
		updateToolbarTitle();
		retrieveDefinition();
		navPanelFragment.retrieveNavigationItems();
	}

	@Override
	protected void onResume() {
		super.onResume();
		APP.stopWatch().listener = this;
		updateStopWatch();
	}

	@Override
	protected void onDestroy() {
		if (APP.stopWatch().listener == this)
			APP.stopWatch().listener = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back is consumed by the first layer that handles it: overlay views, then the open
		// floating menu, then the drawer, then the toolbar's actions bar, and only then the
		// default back behaviour.
		if (ActivitiesDataManager.handleShownViews())
			return;
		if (fabControl.closeFloatingActionMenu(true))
			return;
		if (closeDrawer())
			return;
		if (toolbar.hideActionsBar())
			return;
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		toolbar.createToolBar(getMenuInflater(), menu);
		// The toolbar's actions come from the definition registered for the current module.
		toolbar.setActions(DefinitionFactory.getDefinitionForType(typeName).moduleActions());
		onMenuItemCreated();
		handleStopWatch();
		return true;
	}

	protected void handleStopWatch(){
		// The flag is cleared after one refresh, so only the first menu creation after a deferred
		// update repaints the stopwatch.
		if (updateToolbarStopwatch) {
			toolbar.updateStopWatchDisplay();
			updateToolbarStopwatch=false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// `closeDrawer` returns false when the drawer was already closed, so the home button
			// toggles the drawer.
			if(!closeDrawer())
				mDrawerLayout.openDrawer(Gravity.START);
			return true;
		}else if (item.getItemId() == Constants.STOP_WATCH_TOOLBAR_ICON_ID){
			// stopwatch menu item
			APP.stopWatch().showMenu();
			return true;
		}
		return toolbar.onOptionItemSelected(item);
	}

	@Override
	public void currentViewIdRequestSuccess(CurrentViewIdRequest currentViewIdRequest, CurrentViewIdResponseData responseData) {
		viewId = responseData.id;
		// The id is cached per module under "preferencesModuleView-" plus the type name, so the
		// next `retrieveDefinition` for that module skips the lookup.
		APP.preferences().edit().putString("preferencesModuleView-" +typeName,viewId).apply();
		retrieveViewDefinitionForId(viewId);
	}

	@Override
	public void currentViewIdRequestError(CurrentViewIdRequest currentViewIdRequest, ResponseError responseError) {
		showProgressBar(false);
		new ErrorMessage(this).initWithError(responseError).show();
	}

	@Override
	public void mobileDefinitionRequestSuccess(MobileDefinitionRequest mobileDefinitionRequest, Object definition, boolean fromCache) {
		// Only a non-cached response builds the view; a definition served from cache is ignored
		// here.
		if (!fromCache){
			createActivityView(definition);
		}
	}

	@Override
	public void mobileDefinitionRequestError(MobileDefinitionRequest request, ResponseError responseError) {
		// On a definition failure the view id is requested again as the module's SubsystemView,
		// and a success repeats the bulk load.
		APP.dataAccess().retrieve(new CurrentViewIdRequest(this, typeName, "SubsystemView"));
	}

	@Override
	public FloatingActionButtonControl getFloatingActionButtonControl() {
		return fabControl;
	}

	protected abstract void onMenuItemCreated();

	protected abstract void setupAddButton();

	@Override
	public void onFabButtonClick(View source, String handler, String title, ActionDefinition actionDefinition) {
		onAddButtonClicked(source, handler, title, actionDefinition);
	}

	/**
	 * The floating menu's toggle and overlay events need no handling here.
	 */
	@Override
	public void onMenuToggle(boolean opened) {
	}

	@Override
	public void onOverlayClicked() {
	}

	protected abstract void onAddButtonClicked(View source, String handler, String title, ActionDefinition actionDefinition);

	protected abstract void fillContainer(Object definition);

	/**
	 * This is the single point where a definition becomes UI: it refreshes the panel's landing
	 * page, rebuilds the add button, lets the subclass fill the container and hides the progress
	 * view. Social and Home pass a null definition.
	 */
	private void createActivityView(Object definition) {
		navPanelFragment.setLandingPage(typeName);
		setupAddButton();
		fillContainer(definition);
		showProgressBar(false);
	}

	/**
	 * This is an empty hook; subclasses may override it to use the custom-actions result from the
	 * bulk load.
	 */
	protected void handleTypeHasCustomActionResponse(TypeHasCustomActionsData item) {
	}

	protected void handleTypeHasAddActionResponse(TypeHasAddActionData item) {
		fabControl.setHasAddAction(item);
	}

	protected void startActivityFromActionHandler(BaseActionHandler actionHandler) {
		// The handler cannot travel in the Intent, so it is stored in `ActivitiesDataManager`
		// under its hash code, and only that key is sent as "Extra Object".
		Integer unique = actionHandler.hashCode();
		ActivitiesDataManager.storeObjectForKey(unique, actionHandler);
		Class TargetActivityClassType = actionHandler.getActivityClassType();
		Intent intent = new Intent(this, TargetActivityClassType);
		intent.putExtra("Extra Object", unique);
		// A result is awaited only when the handler asks for one and also provides a request code;
		// otherwise the activity is started plainly.
		if (actionHandler.doActivityForResult() && actionHandler.getActivityForResultRequestCode() != null) {
			startActivityForResult(intent, actionHandler.getActivityForResultRequestCode());
		} else
			startActivity(intent);
	}

	@Override
	public void stopWatchChanged(StopWatch stopWatch) {
		updateStopWatch();
	}

	@Override
	public void stopWatchDidChangeWaiting(StopWatch stopWatch) {

	}

	/**
	 * if toolbar is active it updates the stopwatch display otherwise it set the updateToolbarStopwatch to true in order to update when toolbar available
	 */
	public void updateStopWatch(){
		if (toolbar != null)
			toolbar.updateStopWatchDisplay();
		else
			updateToolbarStopwatch = true;
	}

	@Override
	public void stopWatchAddTimesheetActivity(boolean wasSuccess) {

		updateStopWatch();
		// Once a timesheet entry is added from the stopwatch, every activity above this one is
		// closed and the refreshed stopwatch stays visible.
		ActivitiesDataManager.closeActivitiesAbove(this);
	}

	@Override
	public void stopWatchDidCreateAddTimesheetFragment(AddNewHandler addNewHandler) {
		// The add handler is handed over the same way as action handlers: it is stored by hash
		// code, and the key is passed as "Extra Object".
		Integer unique = addNewHandler.hashCode();
		ActivitiesDataManager.storeObjectForKey(unique, addNewHandler);
		Intent intent = new Intent(this, AddEditActivity.class);
		intent.putExtra("Extra Object", unique);
		// indicate that the add work-item is started from stop watch
		intent.putExtra("handleStopwatch", true);
		startActivityForResult(intent, Constants.REQUEST_CODE_ADD_EDIT);
	}

	@Override
	public void stopWatchDidCreateConfirmation(String confirmation) {
		Toast.makeText(getActivity(), confirmation, Toast.LENGTH_LONG).show();
	}

	@Override
	public void stopWatchDidCreateActionSheet(View actionSheet) {
		addViewInTopActivity(actionSheet);
	}

	/**
	 * nav panel fragment delegate to allow intercepting events from NavPanel
	 */
	@Override
	public Context navPanelGetContext() {
		return this;
	}

	@Override
	public void onNavItemClick(NavigationPanelItem navigationPanelItem) {
		closeDrawer();
		// Only the module is recorded here; the new activity starts in `onDrawerClosed`, after the
		// close animation that `closeDrawer` began.
		typeName = navigationPanelItem.navigationId;
		navItemClicked = true;
	}

	@Override
	public void onLogoutFinished() {
		// Logout unwinds to the root activity, and only a `LoginActivity` at the root is told
		// about it.
		Activity activity = ActivitiesDataManager.popToRootActivity();
		if (activity != null && activity instanceof LoginActivity)
			((LoginActivity) activity).onLogout();
	}

	@Override
	public void onSearchInputClicked() {
		RelativeLayout rlNavPanel = (RelativeLayout)findViewById(R.id.nac_panel_container);
		// The current width is saved first, so `onSearchBackClicked` can restore it and
		// `closeDrawer` can see that search mode is active.
		originalDrawerWidth = rlNavPanel.getWidth();
		ViewGroup.LayoutParams params = rlNavPanel.getLayoutParams();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// The panel is widened to the full display width and locked open for the search.
		params.width = size.x;
		rlNavPanel.setLayoutParams(params);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
	}

	@Override
	public void onSearchBackClicked() {
		RelativeLayout rlNavPanel = (RelativeLayout)findViewById(R.id.nac_panel_container);
		ViewGroup.LayoutParams params = rlNavPanel.getLayoutParams();
		params.width = originalDrawerWidth;
		rlNavPanel.setLayoutParams(params);
		// Resetting to zero marks the panel as back in normal mode for `closeDrawer`.
		originalDrawerWidth=0;
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	@Override
	public void navPanelOnItemClicked(GenericEntity navigationPanelItem) {
		mDrawerLayout.closeDrawers();
		// Any search-mode widening is undone before the selected entity opens as the new root.
		onSearchBackClicked();
		onItemSelectedAsRoot(navigationPanelItem, null);
	}

	@Override
	public void navPanelDidFinishWithActionSheet(View actionSheet) {
		addViewInTopActivity(actionSheet);
	}

	@Override
	public void navPanelActionHandlerReadyForExecute(BaseActionHandler actionHandler) {
		startActivityFromActionHandler(actionHandler);
	}

	@Override
	public void navPanelActionHandlerStartSingleSelectionActivity(BaseActionHandler actionHandler) {
		Intent i = new Intent(this, SingleSelectionActivity.class);
		i.putExtra("selectionData", actionHandler.getSelectionActivityData());
		startActivity(i);
	}


	@Override
	public void bulkExecuteRequestSuccess(BulkExecuteRequest bulkExecuteRequest, List<BulkResponseItem> responses, boolean isCached) {
		// Responses are read by position and match the order in which
		// `retrieveViewDefinitionForId` adds its requests: 0 is the view definition, 1 the custom
		// actions, 2 the add action. Only the first response's success decides the branch.
		BulkResponseItem item = responses.get(0);
		if (item.success) {
			MobileDefinitionRequest request = (MobileDefinitionRequest) bulkExecuteRequest.requests.get(0).requestWrapper.getRequest();
			MobileDefinitionResponseData descriptor = (MobileDefinitionResponseData) responses.get(0).body;
			if (!isCached) {
				createActivityView(request.convertDefinition(descriptor));
			}
			if (responses.get(1).body instanceof TypeHasCustomActionsData)
				handleTypeHasCustomActionResponse((TypeHasCustomActionsData) responses.get(1).body);
			if (responses.get(2).body instanceof TypeHasAddActionData)
				handleTypeHasAddActionResponse((TypeHasAddActionData) responses.get(2).body);
			// The toolbar gets the view id that was just loaded.
			toolbar.viewId = viewId;
		} else if (item.body instanceof ResponseError){
			// If the stored view id no longer has a mobile view, it is removed (putting null in
			// SharedPreferences deletes the key), and `retrieveDefinition` then finds no id and
			// issues a fresh view-id request.
			if (((ResponseError) item.body).message.contains("No mobile view for type")){
				APP.preferences().edit().putString("preferencesModuleView-" +typeName,null).apply();
				retrieveDefinition();
			}
			else {
				new ErrorMessage(this).initWithError((ResponseError) item.body).show();
			}
		}
	}

	@Override
	public void bulkExecuteRequestError(BulkExecuteRequest bulkExecuteRequest, ResponseError responseError) {
		showProgressBar(false);
		new ErrorMessage(this).initWithError(responseError).show();
	}

	protected void removeLongPressSelection(){
	}

	@Override
	public void customToolbarActionsBarRemoved() {
		removeLongPressSelection();
	}

	@Override
	public Object customToolbarGetItemActionListener() {
		return getItemActionListener();
	}

	/**
	 * The default returns null; subclasses override it to give the toolbar's actions bar a
	 * listener for item actions.
	 */
	protected Object getItemActionListener(){
		return null;
	}

	@Override
	public void customToolbarOnHomeButtonClicked() {

	}

	@Override
	public void customToolbarOnPredefinedActionClicked(int mode) {

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// This syncs the hamburger indicator with the drawer state after any restore, which is why
		// it runs in `onPostCreate` rather than `onCreate`.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	public void actionHandlerDidCreateFragment(BaseFormFragment fragment){
		getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
	}

	public void actionHandlerDidCreateActivityWithFragment(Activity activity, BaseFormFragment activityFragment){
		// Only the activity's class is used to start a new instance; the fragment argument is not
		// passed on.
		startActivity(new Intent(this,activity.getClass()));
	}


	protected void updateToolbarTitle() {
		// Social and Home have fixed titles; other modules use the plural label from metadata, and
		// with no type description the title is left unchanged.
		if ("Social".equals(typeName)) {
			setTitle("Social");
		} else if ("Home".equals(typeName)) {
			setTitle("Home");
		} else {
			TypeDescription typeDescr = APP.metadata().getTypeDescription(typeName);
			if (typeDescr != null)
				setTitle(typeDescr.labelPlural);
		}
	}

	private void setupDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.nav_open,
				R.string.nav_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Opening the drawer collapses the floating menu and hides the keyboard, so
				// neither stays over the panel.
				if (fabControl!=null){
					fabControl.closeMenu(true);
				}
				UIHelper.hideKeyboard(getActivity(), null);
			}

			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				UIHelper.hideKeyboard(getActivity(), view);
				// start the selected module only once the drawer is fully closed
				if (navItemClicked){
					startActivityWithType(typeName);
					navItemClicked=false;
				}
			}
		};
		mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.c_primary));
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		// The toggle is registered as the drawer listener, so its open and close overrides above
		// actually run.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	private void setUpActionBar() {
		toolbar = (CustomToolbar) findViewById(R.id.main_toolbar_container);
		setSupportActionBar(toolbar.getSupportedToolbar());
		toolbar.listener = this;
		toolbar.actionListener = this;
		// At this point `viewId` is only what `getIntentData` may have set; a successful bulk load
		// sets it again.
		toolbar.viewId = viewId;
		updateToolbarBackground();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
	}

	/**
	 * sets the toolbar background color
	 */
	protected void updateToolbarBackground(){
		toolbar.setToolbarViewBackgroundColor(R.color.c_primary);
	}

	/**
	 * closes the nav drawer if it is open, or leaves the nav panel search mode
	 * @return true if the drawer was open and back has been handled
	 */
	private boolean closeDrawer(){
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
			// In normal mode the drawer just closes; in search mode the nav fragment gets the back
			// press first, and search mode ends only if it returns true. Either way back counts as
			// handled.
			if (originalDrawerWidth==0)
				mDrawerLayout.closeDrawers();
			else if (navPanelFragment.onSystemBackClicked())
				onSearchBackClicked();
			return true;
		}
		return false;
	}

	protected void getIntentData(){

	}

	protected Activity getActivity(){
		return this;
	}

	protected void showProgressBar(boolean show) {
		if (show) {
			// The waiting view is shown with the application context, and hiding it needs no
			// context.
			UIHelper.showWaitingProgressView(this.getApplicationContext());
		} else
			UIHelper.removeWaitingProgressView();
	}

	@Override
	protected ViewGroup getActivityContentView() {
		return (ViewGroup) findViewById(R.id.container);
	}

	protected void retrieveDefinition() {
		showWaitingViewInContentView();
		// Social and Home need no server definition and are built straight away with a null
		// definition.
		if ("Social".equals(typeName)) {
			createActivityView(null);
		} else if ("Home".equals(typeName)) {
			createActivityView(null);
		} else {
			viewId = APP.preferences().getString("preferencesModuleView-" +typeName, null);
			if (viewId == null) {
				CurrentViewIdRequest currentViewIdRequest;
				// For example, "Timesheet" with no cached id asks for the WorkItem type's
				// TimesheetView; every other module asks for its own SubsystemView. Success then
				// caches the id and loads it.
				if ("Timesheet".equals(typeName))
					currentViewIdRequest = new CurrentViewIdRequest(this, "WorkItem", "TimesheetView");
				else
					currentViewIdRequest = new CurrentViewIdRequest(this, typeName, "SubsystemView");
				APP.dataAccess().retrieve(currentViewIdRequest);
			}
			else {
				retrieveViewDefinitionForId(viewId);
			}
		}
	}
	private void retrieveViewDefinitionForId(String viewId){
		List<BaseRequest> requestList = new ArrayList<>();
		// The inner requests have no listener of their own; only the bulk request reports back.
		// The order in which they are added fixes the response indexes read in
		// `bulkExecuteRequestSuccess`.
		requestList.add(new MobileDefinitionRequest(null, viewId, null));
		requestList.add(new TypeHasCustomActionsRequest(null,typeName));
		requestList.add(new TypeHasAddActionRequest(null, typeName));
		BulkExecuteRequest bulkExecuteRequest =new BulkExecuteRequest(this,requestList,false);
		APP.dataAccess().retrieve(bulkExecuteRequest);
	}
}
