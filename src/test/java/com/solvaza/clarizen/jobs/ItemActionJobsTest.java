/*
 * Robolectric tests that drive the app through AppDriver against AppDriver.server(), whose
 * DataStore the tests both seed before acting and read afterwards to check what an action wrote.
 * Every test logs in through module. Most tests then trigger a state change or a social toggle
 * from the long-press bar, the More overlay or a floating action button, wait for the snackbar or
 * confirmation text, and assert on the stored record. The helpers find bar items in
 * app.menuItems(), climb from a text view to its list row, collect the first text of each
 * action-sheet row, and turn a State reference into its id path.
 */
package com.solvaza.clarizen.jobs;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.JsonObject;
import com.solvaza.clarizen.AppDriver;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.ActionsOverlayViewActivity;
import com.solvaza.clarizen.activities.ItemDetailActivity;
import com.solvaza.clarizen.standin.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** State changes and social toggles on items, from the start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ItemActionJobsTest {

    /**
     * JUnit creates a new test instance for every test method, so each test gets its own driver.
     */
    private final AppDriver app = new AppDriver();
    /**
     * The same store the app's requests reach, so seeding it here changes what the app sees and
     * reading it checks what the app wrote.
     */
    private final DataStore store = AppDriver.server().store();

    @Test
    public void markCompletedFromTheLongPressBarCompletesTheTaskAndIsThenDisabled() {
        module("bob", "Tasks", "Renew software licences");
        app.longPress(app.find("Renew software licences"));
        // The action starts enabled because the task is not yet completed.
        assertTrue(barItem("Mark Completed").isEnabled());
        app.menu("Mark Completed");
        // The store is read only after the snackbar appears, because the update finishes after the
        // menu tap returns.
        app.await(() -> app.find("Task completed") != null, "the snackbar");
        assertEquals("/State/Completed", state("/Task/5"));
        // A new long press rebuilds the bar, which now disables Mark Completed for the completed
        // task.
        app.longPress(app.find("Renew software licences"));
        assertFalse(barItem("Mark Completed").isEnabled());
    }

    @Test
    public void markCompletedOnATaskCompletedMeanwhileShowsTheServersRefusal() {
        module("bob", "Tasks", "Renew software licences");
        // Completes the task in the store without the app knowing, so the list still holds the old
        // state and the action can still be chosen.
        store.update("/Task/5", obj("State", "/State/Completed"));
        app.longPress(app.find("Renew software licences"));
        app.menu("Mark Completed");
        // The server refuses the request and the state stays Completed.
        app.await(() -> app.find("Operation failed") != null, "the error");
        assertEquals("/State/Completed", state("/Task/5"));
    }

    @Test
    public void markAsOffersOnlyTheLifecycleNextStatesAndKeepsTheChosenOne() {
        module("bob", "Tasks", "Renew software licences");
        app.overlay("Renew software licences");
        app.tap("Mark As");
        // Only the states the task can move to appear, in this order, read from the laid-out rows
        // of the sheet.
        assertEquals(Arrays.asList("On Hold", "Completed", "Cancelled"), sheet());
        app.tap("On Hold");
        app.await(() -> app.find("Task updated") != null, "the snackbar");
        // The stored reference path keeps the display name with its space, as in /State/On Hold.
        assertEquals("/State/On Hold", state("/Task/5"));
    }

    @Test
    public void markAsOnASubmittedExpenseSheetLeavesApprovalToTheApprover() {
        module("bob", "Expense Sheets", "Berlin rollout trip");
        app.overlay("Berlin rollout trip");
        app.tap("Mark As");
        assertEquals(Arrays.asList("Unsubmit"), sheet()); // Approve and Reject are for bob's manager
    }

    @Test
    public void changeCaseStateFromTheLongPressBar() {
        module("bob", "Cases", "Login page times out");
        app.longPress(app.find("Login page times out"));
        app.menu("Mark As");
        // Cases use CaseState values, and the case record is stored under /Issue.
        assertEquals(Arrays.asList("New", "Opened", "Resolved", "Closed", "Deferred"), sheet());
        app.tap("Resolved");
        app.await(() -> app.find("Issue updated") != null, "the snackbar");
        assertEquals("/CaseState/Resolved", state("/Issue/1"));
        // The list row now shows the new state text.
        assertNotNull(app.find("Resolved"));
    }

    @Test
    public void approvalReminderIsOfferedForSubmittedSheetsAndNamesTheApprover() {
        module("bob", "Expense Sheets", "Berlin rollout trip");
        app.overlay("April office costs");
        // Per the test name, the reminder is offered only for submitted sheets, so this sheet's
        // row is present but disabled.
        assertFalse(overlayRow("Reminder").isEnabled());
        // Back closes the overlay so the next one is opened from the list.
        app.back();
        app.overlay("Berlin rollout trip");
        assertTrue(overlayRow("Reminder").isEnabled());
        app.tap("Reminder");
        // The confirmation names both the sheet and its approver.
        app.await(() -> app.find("Approval reminder for Berlin rollout trip sent to Alice Archer") != null, "the confirmation");
    }

    @Test
    public void followAndUnfollowToggleFromTheMoreOverlay() {
        module("bob", "Tasks", "Renew software licences");
        app.overlay("Renew software licences");
        app.tap("Follow");
        app.await(() -> app.find("You follow Renew software licences") != null, "the confirmation");
        // The overlay closes after each action, so it is reopened, and its row now reads Unfollow.
        app.overlay("Renew software licences");
        app.tap("Unfollow");
        app.await(() -> app.find("You no longer follow Renew software licences") != null, "the confirmation");
        // Unfollowing removes the FollowerLink entirely; refId turns the Entity reference into an
        // id path for the comparison.
        assertTrue(store.all("FollowerLink").stream().noneMatch(l -> "/Task/5".equals(DataStore.refId(l.get("Entity")))));
        app.overlay("Renew software licences");
        assertNotNull(app.find("Follow"));
    }

    @Test
    public void likeAndUnlikeToggleFromTheMoreOverlay() {
        module("bob", "Cases", "Dark mode");
        app.overlay("Dark mode");
        app.tap("Like");
        app.await(() -> app.find("You like Dark mode") != null, "the confirmation");
        // The case shown as Dark mode is stored as an EnhancementRequest, and the Like record
        // points at it.
        assertTrue(store.all("Like").stream().anyMatch(l -> "/EnhancementRequest/1".equals(DataStore.refId(l.get("Entity")))));
        app.overlay("Dark mode");
        app.tap("Unlike");
        app.await(() -> app.find("You no longer like Dark mode") != null, "the confirmation");
        app.overlay("Dark mode");
        assertNotNull(app.find("Like"));
    }

    @Test
    public void likesOnPostsOnlyAndApprovalsOffTakeLikeAndReminderOutOfTheOverlay() {
        // settings is a private field of DataStore, read by reflection; changing this JsonObject
        // in place changes what the server reports.
        JsonObject settings = ReflectionHelpers.getField(store, "settings");
        // Per the test name, value 2 limits likes to posts, so items offer none.
        settings.addProperty("Enable Likes", 2);
        settings.addProperty("Enable approvals of expense sheets", false);
        try {
            module("bob", "Expense Sheets", "Berlin rollout trip");
            app.overlay("Berlin rollout trip");
            List<String> texts = app.texts();
            assertTrue(texts.contains("Follow"));
            assertFalse(texts.contains("Like") || texts.contains("Reminder"));
        } finally {
            settings.addProperty("Enable Likes", 1);
            settings.addProperty("Enable approvals of expense sheets", true);
        }
    }

    @Test
    public void joinAndLeaveAGroupFromItsMoreOverlay() {
        module("bob", "Users", "Alice Archer");
        // The path runs from the user's detail to its Groups tab and then to the group's own
        // detail.
        app.tap("Alice Archer");
        app.top(ItemDetailActivity.class);
        app.tap("Groups");
        app.tap("Design Team");
        app.tap("Properties");
        app.fab("More");
        app.top(ActionsOverlayViewActivity.class);
        app.tap("Join");
        app.await(() -> app.find("You joined Design Team") != null, "the confirmation");
        // Joining adds a GroupMemberLink, bringing this group's links to 3; refId reads each
        // link's Group reference so only this group is counted.
        assertEquals(3, store.all("GroupMemberLink").stream().filter(l -> "/UserGroup/1".equals(DataStore.refId(l.get("Group")))).count());
        // The overlay closes after each action, so More is tapped again, and it now offers Leave.
        app.fab("More");
        app.top(ActionsOverlayViewActivity.class);
        app.tap("Leave");
        app.await(() -> app.find("You left Design Team") != null, "the confirmation");
        app.fab("More");
        app.top(ActionsOverlayViewActivity.class);
        assertNotNull(app.find("Join"));
    }

    @Test
    public void setAsMainContactMakesItTheCustomersOnlyMainContact() {
        module("bob", "Customers", "Acme Corporation");
        app.tap("Acme Corporation");
        app.top(ItemDetailActivity.class);
        app.tap("Contacts");
        app.tap("Road Runner");
        // Waits for the contact's detail to load before its floating action button is used.
        app.await(() -> app.find("beep@acme.example") != null, "the contact");
        app.fab("Set As Main Contact");
        app.await(() -> app.find("Contact set as main") != null, "the snackbar");
        // The chosen contact gets the flag and the other contact loses it.
        assertEquals(true, store.get("/ContactPerson/2").get("MainContact").getAsBoolean());
        assertEquals(false, store.get("/ContactPerson/1").get("MainContact").getAsBoolean());
        // The button is found by its tag inside the floating menu and is disabled once the contact
        // is already main.
        assertFalse(app.view(FloatingActionMenu.class).findViewWithTag("SetAsMainContact").isEnabled());
    }

    // ------------------------------------------------------------------------------------------

    /** Logs in, opens the module from the navigation panel and waits for the row. */
    private void module(String user, String module, String row) {
        // The password is the user name followed by 123, the form every login in this class uses.
        app.login(user, user + "123");
        app.openModule(module, row);
    }

    private MenuItem barItem(String title) {
        for (MenuItem item : app.menuItems().keySet()) {
            // contentEquals compares with the CharSequence title directly; if no title matches,
            // the test fails with the missing title.
            if (title.contentEquals(item.getTitle())) return item;
        }
        throw new AssertionError("No " + title + " on the bar");
    }

    private View overlayRow(String text) {
        View row = app.find(text);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        return row;
    }

    /** The choices of the action sheet on screen. */
    private List<String> sheet() {
        // Reads the rows laid out as children of the list, not the adapter's items.
        ListView list = app.view(R.id.actions_sheet_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row adds its first non-empty text, or null when it holds no text.
            out.add(firstText(list.getChildAt(i)));
        }
        return out;
    }

    private static String firstText(View v) {
        // A view that is itself a TextView returns its text even if that text is empty.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String t = firstText(((android.view.ViewGroup) v).getChildAt(i));
                // Searches children depth first and skips empty texts, so the first visible label
                // of a row wins.
                if (t != null && !t.isEmpty()) return t;
            }
        }
        return null;
    }

    private String state(String id) {
        // State holds a reference object; refId gives its id path, for example /State/Completed.
        return DataStore.refId(store.get(id).get("State"));
    }

    /**
     * Builds the one-field JSON object passed to store.update.
     */
    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }
}
