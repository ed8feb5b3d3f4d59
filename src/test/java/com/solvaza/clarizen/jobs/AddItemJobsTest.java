/*
 * Drives the app's screens end to end under Robolectric through an AppDriver, then checks both
 * what the screens show and the records the driver's server holds. Each test logs in, goes to a
 * list or an item, adds something through a form or a picker, and reads the result back from the
 * server's store. Counts of the requests the server received show whether a save was sent at all.
 * The private helpers at the bottom chain the common navigation steps and look up tasks, resource
 * links and request counts by value.
 */
package com.solvaza.clarizen.jobs;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvaza.clarizen.AppDriver;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.ActionsOverlayViewActivity;
import com.solvaza.clarizen.activities.AddEditActivity;
import com.solvaza.clarizen.activities.EntitiesActivity;
import com.solvaza.clarizen.activities.HomeActivity;
import com.solvaza.clarizen.activities.ItemDetailActivity;
import com.solvaza.clarizen.activities.MultiSelectionActivity;
import com.solvaza.clarizen.activities.SingleSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add an item from a module, quick add, add a child, add related items, from the start. */
@RunWith(RobolectricTestRunner.class)
public class AddItemJobsTest {

    /**
     * JUnit creates a fresh instance of the class for every test method, so each test gets its own
     * driver object.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void aFilledTaskFormCreatesTheTaskOnTopOfTheListAndTheFormRefusesAnEmptyNameOrABadNumber() {
        module("Tasks", "Review budget");
        app.fab("Task");
        app.top(AddEditActivity.class);
        // The count of bulk/execute posts before any save lets the check below prove that neither
        // refused Done sent a request.
        int bulks = sent("bulk/execute");
        // With the name still empty, this Done must be refused and the form stays open for the
        // next steps.
        app.menu("Done"); // Name is required
        TextView priority = app.hinted("Priority");
        app.tap(priority);
        // A fractional value such as 1.5 must raise the whole-number message before any save is
        // tried.
        priority.setText("1.5");
        app.await(() -> app.find("Priority must be a whole number") != null, "the number check");
        type("Name *", "Label the boxes");
        app.menu("Done");
        // The count is unchanged, so the empty name and then the bad priority both blocked the
        // save, and the form is still on top.
        assertEquals(bulks, sent("bulk/execute"));
        assertTrue(app.top() instanceof AddEditActivity);

        // Replacing the priority with 2 clears the last error, so this Done saves and returns to
        // the list.
        app.tap(priority);
        priority.setText("2");
        app.menu("Done");
        app.top(EntitiesActivity.class);
        // The new task must be the first visible row, read through rowName(0).
        app.await(() -> "Label the boxes".equals(rowName(0)), "the new task on top");
        JsonObject task = task("Label the boxes");
        // The server stored the typed priority as the number 2.
        assertEquals(2, task.get("Priority").getAsInt());
    }

    @Test
    public void quickAddFromTheNavigationPanelCreatesATask() {
        app.login("alice", "alice123");
        app.top(HomeActivity.class);
        app.openNavigationPanel();
        app.tap(R.id.quick_add);
        // The quick add menu must show all four entries before one is picked.
        assertTrue(app.texts().containsAll(Arrays.asList("New Task", "Report Time", "Start Stopwatch", "Add Expense")));
        app.tap("New Task");
        app.top(AddEditActivity.class);
        type("Name *", "Call the movers");
        app.menu("Done");
        app.top(HomeActivity.class);
        // After a quick add, the app returns to the home screen with a toast instead of opening
        // the task, and the task starts in the Draft state.
        assertEquals("Task added", app.toast());
        assertEquals("/State/Draft", task("Call the movers").get("State").getAsString());
    }

    @Test
    public void aTaskAddedInTheWorkPlanGoesUnderTheProjectAndAShortcutLinksAnExistingOne() {
        openProject("Website Relaunch");
        app.tap("Work Plan");
        app.fab("Task");
        app.top(AddEditActivity.class);
        // Opened from the project's work plan, the form prefills the parent with that project.
        assertTrue(app.texts().containsAll(Arrays.asList("Parent", "Website Relaunch")));
        type("Name *", "Label the boxes");
        app.menu("Done");
        app.top(ItemDetailActivity.class);
        app.await(() -> app.find("Label the boxes") != null, "the new child in the work plan");
        assertTrue(app.texts().contains("Work Plan Updated"));
        JsonObject task = task("Label the boxes");
        // Both Parent and Project point at the project the work plan belongs to.
        assertEquals("/Project/1", task.get("Parent").getAsString());
        assertEquals("/Project/1", task.get("Project").getAsString());

        // A shortcut links an existing task to the project instead of creating one.
        app.fab("Shortcut");
        app.top(MultiSelectionActivity.class);
        app.tap(app.scrollTo("Pilot with sales team"));
        app.menu("Done");
        app.top(ItemDetailActivity.class);
        // Collects the work item of every ShortcutLink whose parent is the project, in the order
        // the store returns them, because the assertion compares that exact order.
        List<String> shortcuts = new ArrayList<>();
        for (JsonObject link : AppDriver.server().store().all("ShortcutLink")) {
            if ("/Project/1".equals(link.get("Parent").getAsString())) shortcuts.add(link.get("WorkItem").getAsString());
        }
        assertEquals(Arrays.asList("/Task/5", "/Task/4"), shortcuts);
    }

    @Test
    public void addRelatedLinksTheTickedResourcesAndUnlinksTheUntickedOnceAndOnlyOnItsOwnItem() {
        openProject("Website Relaunch");
        // Each tap toggles a row: the first name gets linked, and the second, already ticked, gets
        // unlinked.
        addResources("Alice Archer", "Carol Chen"); // Carol is assigned, so ticked at the start
        // resources() sorts the ids, so /User/1 is the newly linked user and /User/2 is the
        // resource that was already on the project and left alone.
        assertEquals(Arrays.asList("/User/1", "/User/2"), resources("/Project/1"));
        app.back();
        app.top(EntitiesActivity.class);
        // On the second project the second name is not assigned yet, so the same two taps link
        // both users.
        app.tap("Mobile Rollout");
        app.top(ItemDetailActivity.class);
        addResources("Alice Archer", "Carol Chen");
        assertEquals(Arrays.asList("/User/1", "/User/3"), resources("/Project/2"));
        // The first project still has the same two resources, so the unlink from the first run was
        // applied once and the second save did not touch it.
        assertEquals(Arrays.asList("/User/1", "/User/2"), resources("/Project/1"));
    }

    @Test
    public void addRelatedOnAMasterDetailRelationOpensTheFormForANewDetail() {
        app.login("alice", "alice123");
        app.openNavigationPanel();
        app.tap(app.scrollTo("Customers"));
        app.top(EntitiesActivity.class);
        app.await(() -> app.find("Globex") != null, "the customers");
        app.tap("Globex");
        app.top(ItemDetailActivity.class);
        // Contacts is a master-detail relation, so instead of a picker the form for a new contact
        // opens.
        addRelated("Contacts");
        app.top(AddEditActivity.class);
        assertEquals("Add Contact", app.top().getTitle().toString());
        type("Name *", "Homer Simpson");
        app.menu("Done");
        app.top(ItemDetailActivity.class);
        assertTrue(app.texts().contains("Customer Updated"));
        JsonObject contact = null;
        for (JsonObject c : AppDriver.server().store().all("ContactPerson")) {
            if ("Homer Simpson".equals(c.get("Name").getAsString())) contact = c;
        }
        // The new contact is tied to the customer it was added from.
        assertEquals("/Customer/2", contact.get("Customer").getAsString());
    }

    @Test
    public void aParentTheServerRefusesForTheNewItemsDefaultsShowsTheRefusalOnce() {
        module("Projects", "Office Move");
        app.fab("Project");
        app.top(AddEditActivity.class);
        // The parent field opens a single-selection picker.
        app.tap(app.hinted("Parent"));
        app.top(SingleSelectionActivity.class);
        // The chosen project is completed, so the server refuses the defaults it would compute for
        // a new item under it.
        app.tap("Office Move");
        app.top(AddEditActivity.class);
        app.await(() -> app.find("Operation failed") != null, "the refusal");
        // The refusal text appears exactly once on screen.
        assertEquals(1, Collections.frequency(app.texts(), "Operation failed"));
        // The server's detailed message is loaded as HTML into the error web view, and the shadow
        // keeps the last data passed to loadDataWithBaseURL.
        assertTrue(shadowOf(app.<android.webkit.WebView>view(R.id.error_web_text)).getLastLoadDataWithBaseURL().data
                .contains("Office Move is completed: nothing can be added under it"));
    }

    @Test
    public void aRefusedShortcutKeepsThePickerOpenAndTryingAgainSendsItOnce() {
        openProject("Office Move");
        app.tap("Work Plan");
        app.fab("Shortcut");
        app.top(MultiSelectionActivity.class);
        app.tap(app.scrollTo("Pilot with sales team"));
        // Two rounds show that a retry after dismissing the error again sends exactly one bulk
        // request and keeps the picker open.
        for (int attempt = 1; attempt <= 2; attempt++) {
            int bulks = sent("bulk/execute");
            app.menu("Done");
            app.await(() -> app.find("Save failed") != null, "the refusal");
            // bulks is re-read at the start of each round, so each round expects exactly one post
            // more than its own starting count.
            assertEquals(bulks + 1, sent("bulk/execute"));
            assertTrue(shadowOf(app.<android.webkit.WebView>view(R.id.error_web_text)).getLastLoadDataWithBaseURL().data
                    .contains("Office Move is completed: nothing can be added under it"));
            // Dismissing the error must return to the picker, not close it, so the user can try
            // again.
            app.tap("OK");
            assertTrue(app.top() instanceof MultiSelectionActivity);
        }
    }

    // ------------------------------------------------------------------------------------------

    /** More → Add Related → Resources on the open project: taps these users in the picker and saves. */
    private void addResources(String... users) {
        addRelated("Resources");
        app.top(MultiSelectionActivity.class);
        // A known user row is the sign that the picker's list has loaded before any name is
        // tapped.
        app.await(() -> app.find("Carol Chen") != null, "the users");
        for (String user : users) app.tap(user);
        app.menu("Done");
        app.top(ItemDetailActivity.class);
        // Saving returns to the item, whose screen shows the updated notice.
        assertTrue(app.texts().contains("Project Updated"));
    }

    /** More → Add Related on the open item, then the writable relation with this label. */
    private void addRelated(String relation) {
        app.fab("More");
        app.top(ActionsOverlayViewActivity.class);
        app.tap("Add Related");
        // The relation list loads after the tap, so the wait comes before tapping the label.
        app.await(() -> app.find(relation) != null, "the writable relations");
        app.tap(relation);
    }

    /**
     * Returns the Resource ids linked to this work item, sorted so the checks do not depend on the
     * store's order.
     */
    private static List<String> resources(String workItem) {
        List<String> resources = new ArrayList<>();
        for (JsonObject link : AppDriver.server().store().all("ResourceLink")) {
            if (workItem.equals(link.get("WorkItem").getAsString())) resources.add(link.get("Resource").getAsString());
        }
        Collections.sort(resources);
        return resources;
    }

    private void module(String module, String row) {
        // Every test that starts from a list logs in as the same user first.
        app.login("alice", "alice123");
        app.openModule(module, row);
    }

    private void openProject(String name) {
        // Opening the project needs its list first, and the tap on its row lands on the item's
        // detail screen.
        module("Projects", name);
        app.tap(name);
        app.top(ItemDetailActivity.class);
    }

    /** Taps the empty form field with this placeholder and types the text, as a user does. */
    private void type(String placeholder, String text) {
        TextView field = app.hinted(placeholder);
        // Fails with the placeholder as the message when no field carries that hint.
        assertNotNull(placeholder, field);
        // Tapping before setText focuses the field as a user would, and settle then lets the
        // form's listeners run.
        app.tap(field);
        field.setText(text);
        app.settle();
    }

    /**
     * Reads the primary field of the visible row at this child index, or null when that row has no
     * such field.
     */
    private String rowName(int row) {
        android.widget.ListView list = app.view(R.id.list_view);
        TextView name = list.getChildAt(row).findViewById(R.id.primary_field);
        return name == null ? null : name.getText().toString();
    }

    /**
     * Counts POST requests the server received whose text matches exactly, so sent("bulk/execute")
     * counts only "POST /_apiv2/services/bulk/execute".
     */
    private static int sent(String path) {
        return Collections.frequency(AppDriver.server().received(), "POST /_apiv2/services/" + path);
    }

    /**
     * Returns the first Task in the store with exactly this name, and fails the test when none
     * matches.
     */
    private static JsonObject task(String name) {
        for (JsonObject t : AppDriver.server().store().all("Task")) {
            if (name.equals(t.get("Name").getAsString())) return t;
        }
        throw new AssertionError("No task " + name + " on the server");
    }
}
