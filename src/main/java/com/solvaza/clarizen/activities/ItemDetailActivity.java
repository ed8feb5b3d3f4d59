/*
 * Shows one entity as a header above a row of tabs, one per panel (properties, linked properties,
 * file viewer, work plan, relations, discussions and a More panel), and routes panel callbacks to
 * the toolbar, the FAB, other screens and external apps. onCreate builds the ordered panels list
 * in fixed steps: it filters the view definition's relations, adds the special panels, moves
 * panels not named as main into More, and then reorders Discussions and Expenses; panelDisplays is
 * derived from that list, and the pager adapter reads both lists by the same index. Each built
 * fragment is cached in fragmentPanels under its display title, and primaryPanel holds the title
 * of the active one, so back, search, FAB and refresh calls all go to
 * fragmentPanels.get(primaryPanel). Actions that open another screen pass their handler object
 * through ActivitiesDataManager under an integer key. File, call and SMS requests wait in fields
 * while a runtime permission is asked for.
 */
package com.solvaza.clarizen.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.actionHandlers.EditActionHandler;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.controls.controls.entityHeader.BaseEntityHeaderControl;
import com.solvaza.clarizen.controls.controls.entityHeader.PathItemHeaderControl;
import com.solvaza.clarizen.controls.controls.entityHeader.SimpleItemHeaderControl;
import com.solvaza.clarizen.controls.controls.entityHeader.TimesheetItemHeaderControl;
import com.solvaza.clarizen.controls.controls.entityHeader.UserItemHeaderControl;
import com.solvaza.clarizen.controls.controls.floatingActionButton.FloatingActionButtonControl;
import com.solvaza.clarizen.controls.controls.toolbar.CustomToolbar;
import com.solvaza.clarizen.data.metadata.describeMetadata.RelationDescription;
import com.solvaza.clarizen.data.social.FeedEntity;
import com.solvaza.clarizen.data.view.definitions.roots.ObjectPropertiesViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileRelation;
import com.solvaza.clarizen.dataObjects.FABControlData;
import com.solvaza.clarizen.dataObjects.ObjectDetailGeneratorData;
import com.solvaza.clarizen.dataObjects.RelatedItemData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.definitions.base.DefinitionFactory;
import com.solvaza.clarizen.fragments.objectDetail.BaseDetailFragment;
import com.solvaza.clarizen.fragments.objectDetail.DetailsPropertiesFragment;
import com.solvaza.clarizen.fragments.objectDetail.DiscussionsPanelFragment;
import com.solvaza.clarizen.fragments.objectDetail.FileViewerPanelFragment;
import com.solvaza.clarizen.fragments.objectDetail.LinkPropertiesPanelFragment;
import com.solvaza.clarizen.fragments.objectDetail.MorePanelFragment;
import com.solvaza.clarizen.fragments.objectDetail.RelationPanelFragment;
import com.solvaza.clarizen.fragments.objectDetail.WorkPlanFragment;
import com.solvaza.clarizen.handlers.FileViewerHandler;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.PermissionHelper;
import com.solvaza.clarizen.helpers.RelatedObjectsHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.userInfo.SaveRecentItemRequest;
import com.solvaza.clarizen.social.SocialDrillDownActivity;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the listener interfaces of the detail fragments, the entity header, the custom
 * toolbar search and the error dialog, so each of those components calls back into this activity.
 */
public class ItemDetailActivity extends MainActivity implements BaseDetailFragment.BaseDetailsFragmentListener,
        BaseEntityHeaderControl.EntityHeaderListener, CustomToolbar.CustomToolbarSearchListener, ErrorMessage.ErrorMessageListener {

    /**
     * Intent payload, read once in getIntentData; supplies the entity id, view definition, link id
     * and flags that every panel-building step reads.
     */
    private ObjectDetailGeneratorData objectDetailData = null;

    /**
     * Ordered tab list. Its order and length must match panelDisplays, because the pager adapter
     * indexes both lists with the same position.
     */
    private List<MobileRelation> panels = new ArrayList<>();
    /**
     * The WBS relation from the view definition, held apart from panels until addSpecialPanels
     * inserts it with the title Work Plan. It stays null when the view has none, and if several
     * are present the last one read wins.
     */
    private MobileRelation workPlanPanelDefinition = null;
    /**
     * Panels that the type's definition does not name as main panels; handed to the More panel
     * fragment, and empty when no More tab was added.
     */
    private List<MobileRelation> morePanels = null;

    private BaseEntityHeaderControl itemHeader;
    private GenericEntity entity;
    /**
     * True when at least one relation kept from the view definition supports adding new items;
     * passed to the properties fragment.
     */
    private boolean hasRelationToAdd = false;
    private List<String> panelDisplays;
    /**
     * Built fragments keyed by their panel display title, the same string that primaryPanel holds.
     */
    private Map<String, BaseDetailFragment> fragmentPanels = new HashMap<>();
    /**
     * Display title of the active panel. It is set by onPagerFragmentChanged, first when page 0 is
     * built.
     */
    private String primaryPanel;

    /**
     * True from the search menu item until the toolbar's back button. While it is set, text
     * changes and panel switches are forwarded to the active panel.
     */
    private boolean searchMode;
    /**
     * Set by detailFragmentDidRetrieveEntity and passed on to the edit handler; null until the
     * entity has been retrieved.
     */
    Map<String, List<String>> availableFieldsAndRelations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on objectDetailData being set by this point; when it is null, updateToolbarTitle
        // returns without setting a title.
        updateToolbarTitle();

        // build panels
        // remove unused relation types
        removeUnsupportedRelations();

        // check if the user as any relation that support add new
        for (MobileRelation relation : panels) {
            // Checked before the special panels and the More split, so every relation kept from
            // the view definition counts, including those later moved to More; the first supported
            // one ends the loop.
            boolean relationIsSupported = RelatedObjectsHelper.relationIsSupportedForAdd(relation.apiName, relation.classApiName);
            if(relationIsSupported) {
                hasRelationToAdd = true;
                break;
            }
        }

        // add special panels
        addSpecialPanels();

        // move not main panels to more
        moveRelationsToMorePanels();

        // rearrange panels
        rearrangePanels();
        // build the panel titles
        fillPanelDisplays();

        // The panel lists are complete before the layout is inflated. From here on, panels and
        // panelDisplays are read by position by the adapter and the tab listener.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.activity_detail, frameLayout);

        ViewPager viewPager = (ViewPager) frameLayout.findViewById(R.id.detail_viewpager);
        // The adapter builds fragments in getItem. The Properties panel reads
        // itemHeader.fieldsForRetrieve(), so createItemHeader must run before the pager builds
        // that page.
        viewPager.setAdapter(new DetailViewPagerAdapter(this, getSupportFragmentManager()));
        createItemHeader();

        TabLayout tabLayout = (TabLayout) frameLayout.findViewById(R.id.detail_tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The page index is found by tab title in panelDisplays, so two panels with the
                // same title would both select the first of them.
                String title = tab.getText().toString();
                viewPager.setCurrentItem(panelDisplays.indexOf(title), true);
                // Makes the selected panel active; the FAB, the panel notification and any typed
                // search text follow the new title.
                onPagerFragmentChanged(title, false);
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {}

            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });

        // Sends a SaveRecentItemRequest for this entity id through the shared data access; no
        // response is read here.
        APP.dataAccess().retrieve(new SaveRecentItemRequest(null, objectDetailData.entityId));
    }

    @Override
    protected void getIntentData() {
        // Only the first call reads the extra; a value that is already present is kept.
        if (objectDetailData == null) {
            objectDetailData = (ObjectDetailGeneratorData) getIntent().getSerializableExtra("Detail Data Object");
        }
        showBackIcon = getIntent().getBooleanExtra("Detail show back button", false);

        // typeName comes from the entity id and drives the header choice, the panel order and the
        // More split.
        typeName = GenericEntityHelper.typeNameFromId(objectDetailData.entityId);
    }

    /**
     * Empty overrides: this screen builds its content in onCreate from the intent data.
     */
    @Override protected void retrieveDefinition() {}
    @Override protected void fillContainer(Object definition) {}
    @Override protected void setupAddButton() {}

    @Override
    public void onBackPressed() {
        // close fab menu
        boolean closedFabMenu = fabControl.closeFloatingActionMenu(true);
        // Back is consumed by the first handler that acts, in this order: an open FAB menu, a
        // visible search bar, then the active panel. The default back runs only after all three
        // decline.
        if (closedFabMenu) {
            return;
        }

        // search mode
        boolean hideSearchBar = toolbar.hideSearchBar();
        if (hideSearchBar) {
            return;
        }

        // let the active panel handle back
        boolean panelHandledBack = fragmentPanels.get(primaryPanel).onDeviceBackClicked();
        if (panelHandledBack) {
            return;
        }
        super.onBackPressed();
    }

    private void createItemHeader() {
        // Header choice: User first; then Expense, ExpenseSheet, or any type whose superclass is
        // Case or WorkItem, gets the path header; then Timesheet; every other type gets the simple
        // header.
        String superClassForType = APP.metadata().getSuperClassForType(typeName);
        if (typeName.equals("User")) {
            itemHeader = new UserItemHeaderControl(this);
        } else if (typeName.equals("Expense") || typeName.equals("ExpenseSheet") ||
                superClassForType.equals("Case") || superClassForType.equals("WorkItem")) {
            itemHeader = new PathItemHeaderControl(this);
        } else if (typeName.equals("Timesheet")) {
            itemHeader = new TimesheetItemHeaderControl(this);
        } else {
            itemHeader = new SimpleItemHeaderControl(this);
        }

        // The header reports back through this activity's EntityHeaderListener methods (call, SMS,
        // email, image and path clicks).
        itemHeader.listener = this;
        itemHeader.typeName = typeName;
        RelativeLayout headerParentLayout = (RelativeLayout) findViewById(R.id.detail_item_header);
        headerParentLayout.addView(itemHeader.getHeaderView());
    }

    private void fillPanelDisplays() {
        // Titles are collected in panels order. Every panel that reaches this point has either
        // passed the same title check in removeUnsupportedRelations or been given a displayName,
        // so the titles line up one-for-one with panels.
        List<String> panelDisplays = new ArrayList<>();
        for (MobileRelation relation : panels) {
            String objectDisplayName = getItemOutOfPanel(relation);
            if (objectDisplayName != null) {
                panelDisplays.add(objectDisplayName);
            }
        }

        this.panelDisplays = panelDisplays;
    }

    /**
     * Runs after Discussions has been removed from panels. The index just after the properties
     * block is the Properties index, plus one for a linked-properties tab, plus one to step past
     * Properties, plus the work plan offset. Example: a non-Project with no link and a work plan
     * starts as [Properties, Work Plan, ...], so 0 + 1 + 1 = 2 and Discussions lands after Work
     * Plan. A Project starts as [Work Plan, Properties, ...], which gives 1 + 1 + 0 = 2, right
     * after Properties.
     */
    private int getPositionForDiscussionPanel() {
        int position = 0;

        // Counts the panels before Properties; without a Properties panel the count is the list
        // size.
        for (MobileRelation currentPanel : this.panels) {
            if (currentPanel.type.equals(MobileRelation.PanelType.Properties)) {
                break;
            }
            position++;
        }

        if (haveLinkedProperties()) {
            position++;
        }

        position++;

        if (this.workPlanPanelDefinition != null) {
            position += getPositionForWorkPlan();
        }

        return position;
    }

    /**
     * Runs after the More split. Discussions always stays a tab through that split, but Expenses
     * is moved only if it stayed a tab.
     */
    private void rearrangePanels() {

        MobileRelation discussionsPanel = getPanelForRelation("Discussions");
        if (discussionsPanel != null) {
            // Move discussions panel under the properties panel or to the top (under fileViewer panel if exist)
            panels.remove(discussionsPanel);
            // Always insert topic, usergroup, discussiongroup into first tab
            if (typeName.equals("Topic") || typeName.equals("UserGroup") ||
                    typeName.equals("DiscussionGroup")) {
                // For these types the discussions panel becomes the first tab, and so the first
                // active panel.
                panels.add(0, discussionsPanel);
            } else {
                panels.add(getPositionForDiscussionPanel(), discussionsPanel);
            }
        }

        // Checked after the Discussions move, so for an expense sheet Expenses ends up first and
        // every other tab shifts one place.
        if (typeName.equals("ExpenseSheet")) {
            // Move expenses panel to the top
            MobileRelation expensesPanel = getPanelForRelation("Expenses");
            if (expensesPanel != null) {
                panels.remove(expensesPanel);
                panels.add(0, expensesPanel);
            }
        }
    }

    /**
     * Returns the first panel whose apiName equals the argument, or null. The argument sits on the
     * left of equals, so panels with a null apiName are skipped rather than failing.
     */
    private MobileRelation getPanelForRelation(String relationApiName) {
        for (MobileRelation relation : panels) {
            if (relationApiName.equals(relation.apiName)) {
                return relation;
            }
        }
        return null;
    }

    private void moveRelationsToMorePanels() {
        // mainPanels lists the relation api names that the type's definition keeps as tabs.
        List<String> mainPanels = DefinitionFactory.getDefinitionForType(typeName).itemVisiblePanels();

        List<MobileRelation> morePanels = new ArrayList<>();
        List<MobileRelation> newPanel = new ArrayList<>();

        for (MobileRelation panel : this.panels) {
            // The Discussions panel stays a tab; rearrangePanels places it
            if ("Discussions".equals(panel.apiName)) {
                newPanel.add(panel);
                continue;
            }
            // panels without an api name are special panels and stay visible
            if (panel.apiName == null || mainPanels.contains(panel.apiName)) {
                newPanel.add(panel);
            } else {
                morePanels.add(panel);
            }
        }

        // A single More tab is appended last, and only when at least one panel was moved;
        // morePanels is stored even when it is empty.
        if (morePanels.size() > 0) {
            // create more panel
            MobileRelation morePanelProperty = new MobileRelation();
            morePanelProperty.type = MobileRelation.PanelType.More;
            morePanelProperty.displayName = "More";
            newPanel.add(morePanelProperty);
        }

        // The new list keeps the original relative order of the tabs that stay.
        this.panels = newPanel;
        this.morePanels = morePanels;
    }

    private void removeUnsupportedRelations() {
        // Reads the view definition's relations in their given order. The WBS relation is set
        // aside in workPlanPanelDefinition. Relations with no title (a relation or discussion
        // unknown to the metadata) and Email panels are dropped.
        for (MobileRelation mobileRelation : objectDetailData.getViewDefinition().mobileRelationsView.relations) {
            MobileRelation.PanelType panelType = mobileRelation.type;
            if (panelType.equals(MobileRelation.PanelType.WBS)) {
                this.workPlanPanelDefinition = mobileRelation;
                continue;
            }

            // Get the panel name
            String displayName = getItemOutOfPanel(mobileRelation);
            if (displayName == null || panelType.equals(MobileRelation.PanelType.Email)) {
                continue;
            }

            this.panels.add(mobileRelation);
        }
    }

    private void addSpecialPanels() {
        // properties panel
        MobileRelation propertyPanelModel = new MobileRelation();
        // Insertion order matters: Properties goes to 0, linked properties to 1 right after it,
        // File Viewer to 0 ahead of both, and the work plan last at 0 or 1. Example: a Document
        // with no link and a work plan, not opened in the work plan panel, ends as [File Viewer,
        // Work Plan, Properties, ...relations].
        propertyPanelModel.type = MobileRelation.PanelType.Properties;
        propertyPanelModel.displayName = "Properties";
        panels.add(0, propertyPanelModel);

        // linked properties panel
        if (haveLinkedProperties()) {
            MobileRelation linkPropertiesPanelModel = new MobileRelation();
            linkPropertiesPanelModel.type = MobileRelation.PanelType.LinkProperties;

            // Get link original type
            String linkOriginalTypeName = GenericEntityHelper.typeNameFromId(objectDetailData.linkId);
            // The title is the metadata label of the link's own type, taken from linkId, followed
            // by " Properties".
            String panelName = APP.metadata().getTypeLabel(linkOriginalTypeName) + " Properties";
            linkPropertiesPanelModel.displayName = panelName;

            panels.add(1, linkPropertiesPanelModel);
        }

        if (typeName.equals("Document")) {
            MobileRelation filePanelModel = new MobileRelation();
            filePanelModel.type = MobileRelation.PanelType.FileViewer;
            filePanelModel.displayName = "File Viewer";

            panels.add(0, filePanelModel);
        }

        if (workPlanPanelDefinition != null) {
            // The WBS definition gets its title here, so getItemOutOfPanel reads "Work Plan" for
            // it.
            workPlanPanelDefinition.displayName = "Work Plan";
            panels.add(getPositionForWorkPlan(), workPlanPanelDefinition);
        }
    }

    private int getPositionForWorkPlan() {
        // Returns 0 to put the work plan first for projects or when the caller asked to open in
        // it; otherwise returns 1 to put it second.
        return (typeName.equals("Project") || objectDetailData.openInWorkPlanPanel) ? 0 : 1;
    }

    private boolean haveLinkedProperties() {
        // Linked properties exist only for a linkId that is non-null and non-empty.
        return objectDetailData.linkId != null && !objectDetailData.linkId.isEmpty();
    }

    private String getItemOutOfPanel(MobileRelation mobileRelation) {
        // Relation and Discussions panels take the metadata relation label, or null when the
        // metadata does not know the relation. Every other type uses its own displayName.
        MobileRelation.PanelType panelType = mobileRelation.type;
        if (panelType.equals(MobileRelation.PanelType.Relation) || panelType.equals(MobileRelation.PanelType.Discussions)) {
            RelationDescription relation = APP.metadata().getRelation(mobileRelation.apiName, mobileRelation.classApiName);
            if (relation != null) {
                return relation.label;
            }
        } else {
            return mobileRelation.displayName;
        }

        return null;
    }

    /**
     * Pager over panels; it builds one fragment per position and registers it in fragmentPanels.
     */
    public class DetailViewPagerAdapter extends FragmentStatePagerAdapter {
        private ItemDetailActivity activity;

        public DetailViewPagerAdapter(ItemDetailActivity activity, FragmentManager fragmentManager) {
            super(fragmentManager);
            this.activity = activity;
        }

        @Override public CharSequence getPageTitle(int position) {
            return panelDisplays.get(position);
        }

        @Override
        public int getCount() {
            return panelDisplays.size();
        }

        @Override
        public Fragment getItem(int position) {
            // return relative fragment
            MobileRelation mobileRelation = panels.get(position);
            if (fragmentPanels.containsKey(mobileRelation.type.toString())) {
                return fragmentPanels.get(mobileRelation.type.toString());
            }

            // Stays a plain BaseDetailFragment for a type that matches none of the branches below.
            BaseDetailFragment baseFragment = new BaseDetailFragment();
            if (mobileRelation.type.equals(MobileRelation.PanelType.Properties)) {
                baseFragment = new DetailsPropertiesFragment().init(this.activity, objectDetailData.entity, objectDetailData.viewId, hasRelationToAdd, itemHeader.fieldsForRetrieve());
            } else if (mobileRelation.type.equals(MobileRelation.PanelType.LinkProperties)) {
                baseFragment = new LinkPropertiesPanelFragment().init(this.activity, objectDetailData.linkId, objectDetailData.itemLinksHaveActions);
            } else if (mobileRelation.type.equals(MobileRelation.PanelType.WBS)) {
                baseFragment = new WorkPlanFragment().init(this.activity, objectDetailData.entity, mobileRelation, objectDetailData.viewId, relationHasCustomAction(mobileRelation));
            } else if (mobileRelation.type.equals(MobileRelation.PanelType.Relation)) {
                baseFragment = new RelationPanelFragment().init(this.activity, objectDetailData.entity, mobileRelation, objectDetailData.viewId, relationHasCustomAction(mobileRelation));
            } else if (mobileRelation.type.equals(MobileRelation.PanelType.More)) {
                baseFragment = new MorePanelFragment().init(this.activity, objectDetailData.entity, objectDetailData.viewId, morePanels);
            } else if (mobileRelation.type.equals(MobileRelation.PanelType.FileViewer)) {
                baseFragment = new FileViewerPanelFragment().init(this.activity, objectDetailData.entityId);
            } else if (mobileRelation.type.equals(MobileRelation.PanelType.Discussions)) {
                baseFragment = new DiscussionsPanelFragment().init(this.activity, objectDetailData.entity);
            }
            // The fragment is registered under its display title before the onPagerFragmentChanged
            // call below, which looks it up by that title.
            baseFragment.setPanelName(panelDisplays.get(position));
            fragmentPanels.put(panelDisplays.get(position), baseFragment);


            // first item
            if(position == 0) {
                // The first page becomes the active panel as soon as it is built, so primaryPanel
                // is set before any tab is selected.
                onPagerFragmentChanged(panelDisplays.get(position), false);
            }

            return baseFragment;
        }

        /**
         * Does not call super, so the adapter never removes pages that scroll away, and the
         * fragments held in fragmentPanels stay attached.
         */
        @Override public void destroyItem(ViewGroup container, int position, Object object) {}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check request code
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request REQUEST_CODE_ADD_EDIT is the edit screen started by showPropertiesEditView.
            // Only a result that carries ids refreshes the panel and broadcasts editDone.
            if (requestCode == Constants.REQUEST_CODE_ADD_EDIT) {
                String[] ids = data.getStringArrayExtra("ids");
                if (ids != null && ids.length > 0) {
                    // The search bar is closed first; then the active panel refreshes, and an
                    // itemEdit broadcast with actionType editDone goes out to any registered
                    // receiver.
                    toolbar.hideSearchBar();
                    fragmentPanels.get(primaryPanel).refreshPanel();
                    Intent intent = new Intent();
                    intent.setAction("itemEdit");
                    intent.putExtra("actionType", "editDone");
                    sendBroadcast(intent);
                }
            } else if (requestCode == Constants.ITEM_DETAIL) {
                // Any OK result with request code ITEM_DETAIL just refreshes the active panel.
                fragmentPanels.get(primaryPanel).refreshPanel();
            }
        } else {
            // Request REQUEST_CODE_RELATED_ITEMS is the related-items screen from the More panel.
            // The panel is refreshed when that screen returns without RESULT_OK.
            if (requestCode == Constants.REQUEST_CODE_RELATED_ITEMS) {
                fragmentPanels.get(primaryPanel).refreshPanel();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        toolbar.createToolBar(getMenuInflater(), menu);

        List<ActionDefinition> actions = new ArrayList<>();
        // The only action added is a Search item. onOptionsItemSelected matches on its title, so
        // the two strings must stay equal.
        ActionDefinition searchAction = new ActionDefinition();
        searchAction.icon = R.drawable.ic_search_white;
        searchAction.order = 100;
        searchAction.handler = "Search";
        searchAction.title = "Search";
        searchAction.showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        actions.add(searchAction);

        toolbar.setActions(actions);

        onMenuItemCreated();

        handleStopWatch();

        return true;
    }

    @Override
    protected void onMenuItemCreated() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        // With the back icon, home finishes this screen; with the hamburger icon, home is left to
        // the superclass (see onOptionsItemSelected).
        if (showBackIcon) {
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_white);
        } else {
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_hamburger);
        }
    }

    @Override
    protected void updateToolbarTitle() {
        if (objectDetailData == null) {
            return;
        }
        // The label is the metadata label of the entity's type. It is shown in a custom action bar
        // view, or as the activity title when there is no action bar.
        String typeName = GenericEntityHelper.typeNameFromId(objectDetailData.entityId);
        String label = APP.metadata().getTypeLabel(typeName);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            TextView customTitle = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_action_bar_detail_title, getActivityContentView(), false);
            customTitle.setText(label);
            actionBar.setCustomView(customTitle);
        } else {
            setTitle(label);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch reports the item as handled, including the home case passed to super.
        if (item.getItemId() == android.R.id.home) {
            if (showBackIcon) {
                finish();
            } else {
                super.onOptionsItemSelected(item);
            }
        } else if (item.getItemId() == Constants.STOP_WATCH_TOOLBAR_ICON_ID) {
            APP.stopWatch().showMenu();
            return true;
        } else if (item.getTitle().equals("Search")) {
            onSearchMenuItemClicked();
        }
        return true;
    }

    /**
     * The toolbar listener is set before the floating search bar is shown, so its text, back and
     * clear events reach the customToolbar methods below.
     */
    private void onSearchMenuItemClicked() {
        searchMode = true;
        fragmentPanels.get(primaryPanel).onSearchStartEditing();
        toolbar.searchListener = this;

        toolbar.toggleFloatingSearchBar(this, true, false);
    }

    // Callback for pager selection change.
    private void onPagerFragmentChanged(String panelDisplay, boolean fromSwitchPanel) {
        // Single entry point for changing the active panel. It records the title, rebuilds the FAB
        // from that panel, notifies the panel, then reapplies the current search text.
        this.primaryPanel = panelDisplay;
        rebuildFab(panelDisplay, fromSwitchPanel);
        fragmentPanels.get(primaryPanel).onPagerFragmentChanged();

        updatePanelWithSearch();
    }

    private void updatePanelWithSearch() {
        // Keeps the filter when switching tabs in search mode: the newly active panel receives the
        // text already typed.
        if (searchMode) {
            fragmentPanels.get(primaryPanel).onSearchTextChange(toolbar.getFloatingSearchText());
        }
    }

    // Floating action button engine.
    @Override
    protected void onAddButtonClicked(View sender, String actionName, String relationApiName, ActionDefinition actionDefinition) {
        // The FAB menu is closed before the active panel handles the chosen action.
        fabControl.closeMenu(false);
        fragmentPanels.get(primaryPanel).onFabClicked(sender, actionName, relationApiName, actionDefinition);
    }

    private void rebuildFab(String panelName, boolean forceRebuild) {
        // Acts only when the FAB is enabled; the named panel's FABControlData then replaces the
        // FAB content.
        if (fabControl.isFABEnable()) {
            FABControlData fabControlData = fragmentPanels.get(panelName).getFABControlData();
            fabControl.initWithFABData(fabControlData);
        }
    }

    @Override
    public void fragmentFinishedWithView(Fragment sender, View contentView) {
        addViewInTopActivity(contentView);
    }

    @Override
    public void detailFragmentActionHandlerReadyForExecute(BaseActionHandler actionHandler) {
        // push regular BaseActionHandler
        Integer extraObjectId = actionHandler.hashCode();
        ActivitiesDataManager.storeObjectForKey(extraObjectId, actionHandler);

        Class activityClass = actionHandler.getActivityClassType();
        Activity activityForResult = getActivity();
        Intent intent = new Intent(activityForResult, activityClass);
        intent.putExtra("Extra Object", extraObjectId);
        startActivity(intent);
    }

    @Override
    public void detailFragmentActionHandlerDidFinishedExecuteDelete() {
        // need to go back in hierarchy
        ActivitiesDataManager.closeActivitiesAbove(this);

        // The root check is taken before finish(). When this screen was the root, the user's
        // landing page is started after it finishes.
        boolean isRootActivity = ActivitiesDataManager.isRootActivity(this);

        // The caller receives RESULT_OK with isDelete set to true.
        Intent data = new Intent();
        data.putExtra("isDelete", true);
        setResult(Activity.RESULT_OK, data);
        finish();

        // root activity?
        if (isRootActivity) {
            startActivityWithType(APP.userSettings().landingPage);
        }
    }

    @Override
    public void showPropertiesEditView(ObjectPropertiesViewDefinition definition, GenericEntity entity) {
        // push regular BaseActionHandler
        EditActionHandler editActionHandler = new EditActionHandler();
        // availableFieldsAndRelations is whatever the last entity retrieval reported, or null
        // before the first one.
        editActionHandler.initEditHandler(definition, entity, "Edit", availableFieldsAndRelations);

        // Same handoff as for action handlers: the object is stored under its hashCode, and only
        // that key is put in the Intent.
        Integer extraObjectId = editActionHandler.hashCode();
        ActivitiesDataManager.storeObjectForKey(extraObjectId, editActionHandler);

        Class activityClass = editActionHandler.getActivityClassType();
        Activity activityForResult = getActivity();
        Intent intent = new Intent(activityForResult, activityClass);
        intent.putExtra("Extra Object", extraObjectId);
        // Request code REQUEST_CODE_ADD_EDIT is handled in onActivityResult.
        startActivityForResult(intent, Constants.REQUEST_CODE_ADD_EDIT);
    }

    @Override
    public void detailFragmentDidRetrieveEntity(GenericEntity entity, Map<String, List<String>> availableFieldsAndRelations) {
        // Called by a panel after it loads the entity; the header is refilled from it, and the
        // field map is kept for editing.
        this.availableFieldsAndRelations = availableFieldsAndRelations;
        this.entity = entity;
        this.itemHeader.fillWithEntity(entity);
    }

    @Override
    public void fragmentPanelOnItemClick(GenericEntity item, String linkId) {
        // Item clicks from panels go to onItemSelected together with the link id they carry.
        onItemSelected(item, linkId);
    }

    @Override
    public boolean scrolledPanelIsActivePanel(BaseDetailFragment sender) {
        // True only for the fragment registered under primaryPanel, compared with equals.
        return fragmentPanels.get(primaryPanel).equals(sender);
    }

    @Override
    public void scrolledLinkPropertiesDidUpdateLink(LinkPropertiesPanelFragment sender) {}

    @Override
    public String fileViewerPanelGetItemTitle(BaseDetailFragment sender) {
        // The file viewer takes its title from the header's label.
        return itemHeader.getLabelTitle();
    }

    @Override
    public void discussionPanelFragmentDidPressReply(BaseDetailFragment sender) {
        // REQUEST_CODE_REPLY has no branch in this class's onActivityResult, so its result reaches
        // only the superclass.
        Intent intent = new Intent(this, ReplyActivity.class);
        startActivityForResult(intent, Constants.REQUEST_CODE_REPLY);
    }

    @Override
    public void onSocialItemSelected(FeedEntity feedEntity) {
        Intent intent = new Intent(this, SocialDrillDownActivity.class);
        intent.putExtra("feedEntity", feedEntity);
        startActivity(intent);
    }

    @Override
    public void scrolledRelationPanelEnableFabAction(BaseDetailFragment sender, String actionName, boolean enable) {
        // Only the active panel may enable or disable FAB actions.
        if (scrolledPanelIsActivePanel(sender)) {
            fabControl.enableFabAction(actionName, enable);
        }
    }

    @Override
    public void scrolledPropertiesDidFailRetrieveEntity(BaseDetailFragment sender, ResponseError error) {
        // need to hide FAB
        getFloatingActionButtonControl().hide();
        toolbar.clearMenuActions();

        ErrorMessage errorMessage = new ErrorMessage(ItemDetailActivity.this).initWithError(error);
        errorMessage.listener = this;
        errorMessage.show();
    }

    @Override
    public void scrolledPropertiesDidReportTime(DetailsPropertiesFragment sender) {
    }

    @Override
    public void scrolledPropertiesDidRetrieveEntityWithError(ResponseError responseError) {}

    @Override
    public void scrolledPropertiesScrollChanged(BaseDetailFragment sender) {
        // Any panel scroll hides the soft keyboard.
        UIHelper.hideKeyboard(this, null);
    }

    @Override
    public void scrolledPropertiesDidRefreshed(DetailsPropertiesFragment sender) {
        // A properties refresh closes the search bar.
        toolbar.hideSearchBar();
    }

    @Override
    public void onMorePanelRelationItemClicked(RelatedItemData relatedItemData) {
        // Uses the extra key "Detail Data Object", the same key getIntentData reads for this
        // screen.
        Intent intent = new Intent(this, RelatedItemsActivity.class);
        intent.putExtra("Detail Data Object", relatedItemData);
        // Request code REQUEST_CODE_RELATED_ITEMS is handled in onActivityResult.
        startActivityForResult(intent, Constants.REQUEST_CODE_RELATED_ITEMS);
    }

    @Override
    public void detailFragmentRebuildFAB(BaseDetailFragment sender) {
        rebuildFab(sender.panelName, false);
    }

    @Override public BaseActivity entityHeaderGetBaseActivity() {
        return this;
    }

    private boolean relationHasCustomAction(MobileRelation relation) {
        // Looks up the relation's lower-cased apiName in linksHaveCustomActions, which may be a
        // Gson LinkedTreeMap or a LinkedHashMap. Any other map type, a missing key or a null map
        // gives false. The value's string form is parsed, so "TRUE" gives true and "yes" gives
        // false.
        Object isCustom = null;
        if (objectDetailData.linksHaveCustomActions != null) {
            if (objectDetailData.linksHaveCustomActions instanceof LinkedTreeMap) {
                isCustom = ((LinkedTreeMap)objectDetailData.linksHaveCustomActions).get(relation.apiName.toLowerCase());
            }

            if (objectDetailData.linksHaveCustomActions instanceof LinkedHashMap) {
                isCustom = ((LinkedHashMap)objectDetailData.linksHaveCustomActions).get(relation.apiName.toLowerCase());
            }
        }

        return isCustom != null && Boolean.parseBoolean(isCustom.toString());
    }

    // Custom toolbar search.
    @Override public void customToolbarOnSearchTextChange(String text) {
        // In search mode the typed text filters the active panel; otherwise every built panel has
        // its search reset.
        if (searchMode) {
            fragmentPanels.get(primaryPanel).onSearchTextChange(text);
        } else {
            for (BaseDetailFragment baseDetailFragment : fragmentPanels.values()) {
                baseDetailFragment.resetSearch();
            }
        }
    }

    @Override public void customToolbarDidPressBackButton() {
        // Leaves search mode, so later text changes reset all panels instead of filtering.
        searchMode = false;
        fragmentPanels.get(primaryPanel).resetSearchText();
    }

    @Override public void customToolbarDidPressClearButton() {
        // Clearing filters the active panel with an empty string and keeps search mode on.
        fragmentPanels.get(primaryPanel).onSearchTextChange("");
    }

    // File viewer.
    private FileViewerHandler fileViewerHandler;
    /**
     * The handler waits in fileViewerHandler across a possible permission request;
     * showInExternalApp uses it and then clears it.
     */
    @Override public void fileViewerPanelShowUrlInExternalApp(BaseDetailFragment sender, FileViewerHandler fileViewerHandler) {
        this.fileViewerHandler = fileViewerHandler;

        boolean isStorageAllowed = PermissionHelper.isStoragePermissionOn();
        if (isStorageAllowed) {
            showInExternalApp();
        } else {
            // Request code READ_WRITE_PERMISSION_REQUEST leads back to showInExternalApp in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    Constants.READ_WRITE_PERMISSION_REQUEST);
        }
    }

    private void showInExternalApp() {
        // Does nothing without a pending handler or a file. The handler is cleared in every case,
        // so a later permission result cannot reopen the file.
        if (fileViewerHandler != null) {
            File file = this.fileViewerHandler.onShowInExternalApp();
            if (file != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The MIME type is looked up from the handler's file type extension; an unknown
                // extension gives null, and the intent then carries no type.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(this.fileViewerHandler.getFileType());
                // Another app gets the file through the FileProvider (a file:// Uri is refused from Android 7).
                intent.setDataAndType(FileProvider.getUriForFile(this, "com.solvaza.clarizen.fileprovider", file), mimeType);
                // Lets the receiving app read the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // make sure we have Activity to handle the intent before invoke it
                if(intent.resolveActivityInfo(getPackageManager(), 0) != null) {
                    // A chooser is shown only when some activity can handle the view intent;
                    // otherwise a toast reports that no app was found.
                    startActivity(Intent.createChooser(intent, "Open file"));
                } else {
                    Toast.makeText(this, "There are no APP for file type.", Toast.LENGTH_LONG).show();
                }
            }
        }
        fileViewerHandler = null;
    }

    // Error message listener.
    @Override public void errorMessageOnDoneButtonClick(ErrorMessage sender) {
        // Only Unauthorized errors close the screen; other errors just dismiss the dialog.
        if (ResponseError.ErrorCode.Unauthorized.equals(sender.errorCode)) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request code resumes the action that asked for the permission. A denial, or an
        // empty result from a cancelled request, does nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constants.READ_WRITE_PERMISSION_REQUEST: {
                // Only the first result is checked. For the storage request
                // (READ_WRITE_PERMISSION_REQUEST) that is READ_EXTERNAL_STORAGE.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showInExternalApp();
                }
                break;
            }
            case Constants.CALL_PHONE_PERMISSION_REQUEST: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialNumber();
                }
                break;
            }
            case Constants.SEND_SMS_PERMISSION_REQUEST: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendSMS();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public FloatingActionButtonControl getFabControl() {
        return fabControl;
    }

    @Override
    public void entityHeaderDidCreateActionSheet(View contentView) {
        addViewInTopActivity(contentView);
    }

    @Override
    public void entityHeaderDidFinishedWithBitmap(Bitmap bitmap) {
        // The bitmap is handed over through ActivitiesDataManager, not the Intent. The CROP_IMAGE
        // result reaches only super.onActivityResult in this class.
        ActivitiesDataManager.setCropImageBitmap(bitmap);
        startActivityForResult(new Intent(this, ImageCropperActivity.class), Constants.CROP_IMAGE);
    }

    /**
     * Number waiting across a CALL_PHONE or SEND_SMS permission request; it is shared by call and
     * SMS and cleared after each attempt.
     */
    private String phoneNumber;
    @Override
    public void entityHeaderFinishedWithNumberForCall(String number) {
        // Dials at once when the phone permission is on; otherwise dialNumber runs from
        // onRequestPermissionsResult after a grant.
        this.phoneNumber = number;
        boolean isPhoneCallAllowed = PermissionHelper.isPhonePermissionOn();
        if (isPhoneCallAllowed) {
            dialNumber();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.CALL_PHONE },
                    Constants.CALL_PHONE_PERMISSION_REQUEST);
        }
    }

    private void dialNumber() {
        if (phoneNumber != null) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in from a tel: Uri; this code
            // does not place the call.
            intent.setData(Uri.parse("tel:" + phoneNumber));

            // make sure we have Activity to handle the intent before invoke it
            if(intent.resolveActivityInfo(getPackageManager(), 0) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(this, "There are no calling application available", Toast.LENGTH_LONG).show();
            }
        }
        // Cleared whether or not a dialer was found, so a repeated permission result does nothing.
        phoneNumber = null;
    }

    @Override
    public void entityHeaderFinishedWithNumberForSMS(String number) {
        // Request code SEND_SMS_PERMISSION_REQUEST leads back to sendSMS in
        // onRequestPermissionsResult.
        this.phoneNumber = number;
        boolean isSmsAllowed = PermissionHelper.isSmsPermissionOn();
        if (isSmsAllowed) {
            sendSMS();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.SEND_SMS },
                    Constants.SEND_SMS_PERMISSION_REQUEST);
        }
    }

    private void sendSMS() {
        if (phoneNumber != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // An sms: Uri with ACTION_VIEW hands the number to a messaging app.
            intent.setData(Uri.parse("sms:" + phoneNumber));

            // make sure we have Activity to handle the intent before invoke it
            if(intent.resolveActivityInfo(getPackageManager(), 0) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(this, "There are no messaging application available", Toast.LENGTH_LONG).show();
            }
        }
        phoneNumber = null;
    }

    @Override
    public void entityHeaderFinishedWithNumberForEmail(String email) {
        // A mailto: view intent needs no runtime permission, so email opens directly.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mailto:" + email));

        // make sure we have Activity to handle the intent before invoke it
        if(intent.resolveActivityInfo(getPackageManager(), 0) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, "There are no mail application available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void entityHeaderPathItemClicked(GenericEntity entity) {
        // A path item in the header opens that entity the same way as a panel item, but with no
        // link id.
        onItemSelected(entity, null);
    }
}
