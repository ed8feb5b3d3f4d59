/*
 * Checks the search screens of a module list, of everything, of one item and of a related-items
 * list by typing into them and reading the rows shown. Each typing step waits for a row count or
 * text to change, because results arrive after a pause in typing. Two tests go back within that
 * pause to check that a pending search is dropped. classesCounts counts the server's per-type
 * count requests across the whole run, so tests compare it before and after an action.
 */
package com.solvaza.clarizen.jobs;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.solvaza.clarizen.AppDriver;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.EntitiesActivity;
import com.solvaza.clarizen.activities.HomeActivity;
import com.solvaza.clarizen.activities.ItemDetailActivity;
import com.solvaza.clarizen.activities.RelatedItemsActivity;
import com.solvaza.clarizen.activities.SearchRelatedActivity;
import com.solvaza.clarizen.controls.controls.globalSearch.GlobalSearchControl;
import com.solvaza.clarizen.activities.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search a module list, everything, an item and a related-items list, from the start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    private final AppDriver app = new AppDriver();

    @Test
    public void searchingProjectsShowsOnlyTheMatchesAsTheTextGrows() {
        app.login("bob", "bob123");
        app.top(EntitiesActivity.class);
        // Four projects before searching. "ro" narrows them to two and "rol" to one.
        app.await(() -> app.rows().size() == 4, "the projects");
        app.menu("Search");
        app.top(SearchActivity.class);
        app.type(R.id.search_input_text, "ro");
        app.await(() -> app.rows().size() == 2, "the matching projects");
        assertEquals(Arrays.asList("Device Procurement", "Mobile Rollout"), app.rows());
        app.type(R.id.search_input_text, "rol");
        app.await(() -> app.rows().size() == 1, "fewer matches");
        assertEquals(Arrays.asList("Mobile Rollout"), app.rows());
        // setText directly, without the wait that app.type carries out, so the back below falls
        // inside the typing pause.
        app.<EditText>view(R.id.search_input_text).setText("roll");
        app.back(); // within half a second of typing: the pending search is dropped
        app.top(EntitiesActivity.class);
        app.await(() -> app.rows().size() == 4, "all projects again");
        // Lets the remaining queued work run before the test ends, so a dropped search that still
        // fired would do so here.
        app.settle();
    }

    @Test
    public void globalSearchShowsMatchesWhileTypingAndCountsPerTypeOnGo() {
        EditText input = openGlobalSearch();
        input.setText("office");
        app.await(() -> app.find("Roll out phones: Berlin office") != null, "the quick results");
        assertTrue(app.texts().contains("Office Move"));
        // Taken after the quick results, so only requests caused by Go are counted.
        long before = classesCounts();
        input.onEditorAction(EditorInfo.IME_ACTION_GO); // the soft keyboard's Go
        input.onEditorAction(EditorInfo.IME_ACTION_GO); // the same text again is not searched again
        app.await(() -> app.find("All") != null, "the type selector");
        // One more request for two Go actions with the same text.
        assertEquals(before + 1, classesCounts());
        app.tap("All");
        List<String> types = app.texts();
        // In the type selector each type's name is followed by its count, which is 16 for Tasks
        // with "office".
        assertEquals("16", types.get(types.indexOf("Tasks") + 1));
        app.tap("Projects");
        // With Projects chosen, task results such as the Berlin office row go and the project
        // Office Move stays.
        app.await(() -> app.find("Roll out phones: Berlin office") == null, "the projects among the results");
        assertTrue(app.texts().contains("Office Move"));
    }

    @Test
    public void goRightAfterTypingKeepsTheTypeSelector() throws InterruptedException {
        EditText input = openGlobalSearch();
        input.setText("office");
        input.onEditorAction(EditorInfo.IME_ACTION_GO); // within half a second of typing
        app.await(() -> app.find("All") != null, "the type selector");
        Thread.sleep(600); // past the typing pause: the quick search is not run
        app.settle();
        assertTrue(app.texts().contains("All"));
    }

    @Test
    public void searchingInsideAProjectNarrowsItsWorkPlanAndItsProperties() {
        app.login("bob", "bob123");
        app.top(EntitiesActivity.class);
        app.await(() -> app.rows().size() == 4, "the projects");
        app.tap("Website Relaunch");
        app.top(ItemDetailActivity.class);
        app.await(() -> app.find("Review budget") != null, "the work plan");
        app.menu("Search");
        // The detail screen uses its own toolbar search field, not the one on the search screens.
        app.type(R.id.toolbar_floating_search_input, "site");
        app.await(() -> app.find("Review budget") == null, "the matching work items");
        assertTrue(app.texts().contains("Write site copy"));
        app.tap("Properties");
        // After switching to Properties, the same field now filters property names.
        app.type(R.id.toolbar_floating_search_input, "due");
        app.await(() -> app.find("Start Date") == null, "the matching properties");
        assertTrue(app.texts().contains("Due Date"));
    }

    @Test
    public void searchingARelatedItemsListShowsOnlyTheMatches() {
        app.login("alice", "alice123");
        app.top(HomeActivity.class);
        app.openItem("Users", "Carol Chen");
        app.tap("More");
        app.tap("Assigned Work Items (5)");
        app.top(RelatedItemsActivity.class);
        app.await(() -> app.rows().size() == 5, "carol's work items");
        assertEquals(1, Collections.frequency(app.texts(), "Write site copy")); // one list on the screen
        app.menu("Search");
        app.top(SearchRelatedActivity.class);
        app.type(R.id.search_input_text, "site");
        app.await(() -> app.rows().size() == 2, "the matching work items");
        // Rows are both the project and the task whose names hold "site".
        assertEquals(Arrays.asList("Website Relaunch", "Write site copy"), app.rows());
        // Clearing the text also starts a search after the typing pause, which the back below
        // leaves pending.
        app.view(R.id.search_input_clear).performClick();
        app.back(); // within half a second of clearing: the pending search is dropped
        app.top(RelatedItemsActivity.class);
        app.settle();
    }

    /** Alice opens the search of everything from the navigation panel; returns its text field. */
    private EditText openGlobalSearch() {
        app.login("alice", "alice123");
        app.top(HomeActivity.class);
        app.openNavigationPanel();
        app.tap(R.id.navSearch);
        // Looked up inside the GlobalSearchControl, since the same id serves the other search
        // screens' input fields.
        return app.view(GlobalSearchControl.class).findViewById(R.id.search_input_text);
    }

    /** How many per-type counts the server was asked for since it started (earlier tests included). */
    private static long classesCounts() {
        // Counts received request lines ending with the per-type count path. The total carries
        // over between tests, so only differences are compared.
        return AppDriver.server().received().stream().filter(r -> r.endsWith("/getclassescount")).count();
    }
}
