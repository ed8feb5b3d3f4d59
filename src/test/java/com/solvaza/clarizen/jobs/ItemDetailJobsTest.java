/*
 * Robolectric tests that drive the item detail screens through AppDriver: opening a project from
 * the list, switching its tabs, searching its properties, drilling into its work plan, following a
 * relation tab or the More tab to related items, previewing a user from a filter picker, and using
 * the contact icons in a user's header. Where needed a test first changes records through
 * AppDriver.server().store(), then logs in, navigates, and waits with app.await for text that
 * marks the end of each load. Assertions then check views, the stored recent items or the intents
 * the app started. The static helpers tabs and tab read and tap the TabLayout by title and can be
 * called from other test classes.
 */
package com.solvaza.clarizen.jobs;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.solvaza.clarizen.AppDriver;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.ActionsOverlayViewActivity;
import com.solvaza.clarizen.activities.EntitiesActivity;
import com.solvaza.clarizen.activities.FiltersActivity;
import com.solvaza.clarizen.activities.HomeActivity;
import com.solvaza.clarizen.activities.ItemDetailActivity;
import com.solvaza.clarizen.activities.RelatedItemsActivity;
import com.solvaza.clarizen.dataObjects.ObjectDetailGeneratorData;
import com.solvaza.clarizen.filtering.editorsActivities.FilterRefToObjectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Open an item, its properties, relation tabs, the More tab, the work plan and a user's contacts, from the start. */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailJobsTest {

    /**
     * JUnit creates a new instance per test method, so each test gets its own driver.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void openingAProjectShowsItsHeaderTabsAndPropertiesAndSearchFindsHiddenFields() {
        openWebsiteRelaunch();
        assertEquals(Arrays.asList("Work Plan", "Properties", "Resources", "Followers", "Documents", "More"), tabs(app));
        assertEquals("Website Relaunch", ((TextView) app.view(R.id.item_header_title)).getText().toString());
        app.await(() -> app.find("On Track") != null, "the properties");
        // Opening the item records it on the server as the first entry returned by
        // recentItems("2").
        assertEquals("/Project/1", AppDriver.server().store().recentItems("2").get(0).get("entityId").getAsString());
        tab(app, "Properties");
        app.menu("Search");
        app.type(R.id.toolbar_floating_search_input, "budget"); // Budget is not on the properties view
        // The search reaches fields that are not on the properties view, such as Budget.
        app.await(() -> app.find("120,000 USD") != null, "the hidden Budget field");
        // Fields that don't match the query, such as Track Status, are hidden while the search is
        // active.
        assertNull(app.find("Track Status"));
        app.top().onBackPressed(); // closes the search bar, whose emptied text starts a search half a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the bar's hide animation ends
        app.back(); // within that half second: leaves the item, and the pending search is dropped
        app.top(EntitiesActivity.class);
        // Lets pending work run after leaving the item, so a search that was not dropped would
        // fire within this test.
        app.settle();
    }

    @Test
    public void longPressingAUserInAPickerPreviewsTheirProperties() {
        app.login("bob", "bob123");
        app.top(EntitiesActivity.class);
        app.await(() -> app.find("Website Relaunch") != null, "the projects");
        app.menu("Filter");
        app.top(FiltersActivity.class);
        // The filter rows arrive after the screen opens; waiting for all four keeps index 2 on the
        // Manager filter.
        app.await(() -> ((ViewGroup) app.view(R.id.filterListLayout)).getChildCount() == 4, "the filters");
        app.tap(((ViewGroup) app.view(R.id.filterListLayout)).getChildAt(2)); // Manager
        // Custom… opens the picker of users for the reference filter.
        app.tap("Custom…");
        app.top(FilterRefToObjectActivity.class);
        app.await(() -> app.find("Alice Archer") != null, "the users");
        app.longPress(app.find("Alice Archer"));
        app.menu(null); // the eye icon on the long-press bar
        app.await(() -> app.find("alice@northwind.example") != null, "Alice's properties");
        // The preview lists both of the user's phone numbers.
        assertTrue(app.texts().containsAll(Arrays.asList("+1 555 0101", "+1 555 0111")));
    }

    @Test
    public void aRelationTabListsTheResourcesAndOpeningOneAddsItsLinkProperties() {
        openWebsiteRelaunch();
        tab(app, "Resources");
        app.await(() -> app.find("Carol Chen") != null, "the resources");
        app.fab("More"); // the relation's custom actions
        app.top(ActionsOverlayViewActivity.class);
        // Back closes the overlay and returns to the Resources tab.
        app.back();
        app.tap("Carol Chen");
        ItemDetailActivity user = app.top(ItemDetailActivity.class);
        // Opening a row from a relation tab puts the link's id into the intent's detail data, next
        // to the item itself.
        assertEquals("/ResourceLink/2", ((ObjectDetailGeneratorData) user.getIntent().getSerializableExtra("Detail Data Object")).linkId);
        // The link id adds a link properties tab in second place.
        assertEquals("Resource Link Properties", tabs(app).get(1));
        tab(app, "Resource Link Properties");
        app.await(() -> app.find("Units") != null, "the link's properties");
        // The link's properties show the project at its other end and the units value.
        assertTrue(app.texts().containsAll(Arrays.asList("Website Relaunch", "100%")));
    }

    @Test
    public void theMoreTabCountsTheOtherRelationsAndOpensTheirItems() {
        app.login("alice", "alice123");
        app.top(HomeActivity.class);
        app.openItem("Users", "Carol Chen");
        tab(app, "More");
        // The More tab's labels carry each relation's count, 5 assigned work items here.
        app.await(() -> app.find("Assigned Work Items (5)") != null, "the counters");
        app.tap("Assigned Work Items (5)");
        app.top(RelatedItemsActivity.class);
        app.await(() -> app.find("Draft wireframes") != null, "carol's work items");
        app.tap("Draft wireframes");
        ItemDetailActivity task = app.top(ItemDetailActivity.class);
        // The tapped row opens with its entity id in the intent's detail data.
        assertEquals("/Task/1", ((ObjectDetailGeneratorData) task.getIntent().getSerializableExtra("Detail Data Object")).entityId);
    }

    @Test
    public void theWorkPlanDrillsIntoChildrenAndBackUpAndItsMoreEntryOpensTheActions() {
        openWebsiteRelaunch();
        app.await(() -> app.find("Design Approved") != null, "the work plan");
        View row = app.find("Design Approved");
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        app.tap(row.findViewById(R.id.accessory_image_container)); // the chevron: it has children
        app.await(() -> app.find("Draft wireframes") != null, "the milestone's children");
        // Back inside the work plan returns to the parent level instead of leaving the item.
        app.back();
        app.await(() -> app.find("Draft wireframes") == null, "the project's children again");
        assertTrue(app.texts().containsAll(Arrays.asList("Design Approved", "Write site copy", "Review budget")));
        // Still on the item after going back, so More opens the project's actions.
        app.top(ItemDetailActivity.class);
        app.fab("More");
        app.top(ActionsOverlayViewActivity.class);
    }

    @Test
    public void callingTextingAndMailingAUserFromTheHeaderAndBadValuesStayDimmed() {
        // Gives one user a mobile number that is not a number and no email, so those header icons
        // should stay dimmed.
        JsonObject bad = new JsonObject();
        bad.addProperty("MobilePhone", "call me");
        bad.add("Email", JsonNull.INSTANCE);
        AppDriver.server().store().update("/User/2", bad);
        // Grants the call and SMS permissions before any icon is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        // Registers one app per action and scheme so each started intent resolves;
        // FileViewerJobTest.filter builds the intent filter.
        app.installApp("dialer", FileViewerJobTest.filter(Intent.ACTION_DIAL, "tel", null));
        app.installApp("messages", FileViewerJobTest.filter(Intent.ACTION_VIEW, "sms", null));
        app.installApp("mail", FileViewerJobTest.filter(Intent.ACTION_VIEW, "mailto", null));
        app.login("alice", "alice123");
        app.top(HomeActivity.class);
        app.openItem("Users", "Carol Chen");
        app.await(() -> app.find("carol@northwind.example") != null, "carol's details");
        int[] icons = {R.id.item_header_call_office, R.id.item_header_call_mobile, R.id.item_header_text_mobile, R.id.item_header_email};
        // Taps office call, mobile call, mobile text and email in this order, matching the
        // expected list below.
        for (int icon : icons) app.tap(icon);
        List<String> started = new ArrayList<>();
        // app.externalIntents holds the intents the app sent outside itself; action plus data URI
        // makes each one a single comparable string.
        for (Intent intent : app.externalIntents) started.add(intent.getAction() + " " + intent.getData());
        // Both call icons use ACTION_DIAL with a tel: URI, texting uses ACTION_VIEW with sms: and
        // the mobile number, and mail uses mailto:.
        assertEquals(Arrays.asList(Intent.ACTION_DIAL + " tel:+1 555 0103", Intent.ACTION_DIAL + " tel:+1 555 0113",
                Intent.ACTION_VIEW + " sms:+1 555 0113", Intent.ACTION_VIEW + " mailto:carol@northwind.example"), started);

        app.back();
        app.tap("Bob Brennan");
        app.top(ItemDetailActivity.class);
        app.await(() -> app.find("Developer") != null, "bob's header");
        for (int icon : icons) app.tap(icon);
        assertEquals(5, app.externalIntents.size()); // only the office number
        // Only the usable icon keeps full alpha; the icons whose value is missing or not a number
        // are dimmed to 0.5 and start nothing: 4 earlier intents plus 1 gives 5.
        assertEquals(1f, app.view(R.id.item_header_call_office).getAlpha(), 0);
        for (int i = 1; i < icons.length; i++) assertEquals(0.5f, app.view(icons[i]).getAlpha(), 0);
    }

    /**
     * Logs in as the user who lands on the project list and opens the project from it.
     */
    private void openWebsiteRelaunch() {
        app.login("bob", "bob123");
        app.top(EntitiesActivity.class);
        app.await(() -> app.find("Website Relaunch") != null, "the projects");
        app.tap("Website Relaunch");
        app.top(ItemDetailActivity.class);
    }

    /** The titles of the item's tabs. */
    static List<String> tabs(AppDriver app) {
        TabLayout tabs = app.view(TabLayout.class);
        List<String> titles = new ArrayList<>();
        // Reads every tab's text in index order; String.valueOf turns a null title into the text
        // null.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    /** Taps the item's tab with this title. */
    static void tab(AppDriver app, String title) {
        TabLayout tabs = app.view(TabLayout.class);
        // The TabLayout's first child holds one view per tab, so the title's index in tabs picks
        // the view to tap; an unknown title gives index -1, for which getChildAt returns null.
        app.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(tabs(app).indexOf(title)));
    }
}
