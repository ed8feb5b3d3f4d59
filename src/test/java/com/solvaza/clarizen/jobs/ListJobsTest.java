/*
 * Robolectric tests that browse a module list through AppDriver: paging on scroll, pull-to-refresh
 * after a record is changed in the server's store, the enabled state of the long-press bar's
 * actions, and sorting through SortingActivity. Each test waits with app.await for a text or a row
 * count that marks the end of a load before asserting on the rows.
 */
package com.solvaza.clarizen.jobs;

import android.view.MenuItem;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.solvaza.clarizen.AppDriver;
import com.solvaza.clarizen.FetchingList.FetchingListView;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.ActionsOverlayViewActivity;
import com.solvaza.clarizen.activities.EntitiesActivity;
import com.solvaza.clarizen.activities.SortingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Browse and sort a module list, from the start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

    /**
     * JUnit creates a new instance per test method, so each test gets its own driver.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void browseTasksPagesOnScrollRefreshesOnPullAndLongPressOffersTheRowActions() {
        app.login("carol", "carol123");
        app.top(EntitiesActivity.class);
        app.await(() -> app.find("Pack archive boxes") != null, "the first page of tasks");
        ListView list = app.view(R.id.list_view);
        assertEquals(20 + 1, list.getCount()); // a page of 20 and the loading row
        app.scrollToEnd(list);
        // The next page brings the count to 23, and the FetchingListView holds an item at index
        // 22.
        app.await(() -> list.getCount() == 23, "the next page");
        // Item 22 is read from FetchingListView's own items, not from the ListView's rows.
        assertEquals("Roll out phones: Warsaw office", app.view(FetchingListView.class).getItems().get(22).getValue("Name"));

        JsonObject renamed = new JsonObject();
        renamed.addProperty("Name", "Seal archive boxes");
        // Renames a task in the store so the refresh is seen to fetch anew.
        AppDriver.server().store().update("/Task/6", renamed);
        // Scrolls back to the top, where the pull starts.
        list.setSelection(0);
        app.pullToRefresh();
        app.await(() -> app.find("Seal archive boxes") != null, "the refreshed list");
        // After the refresh only the first page is loaded again: 20 items plus the loading row.
        assertEquals(21, list.getCount());

        app.longPress(app.find("Write site copy"));
        Map<String, Boolean> actions = new HashMap<>();
        for (MenuItem item : app.menuItems().keySet()) actions.put(String.valueOf(item.getTitle()), item.isEnabled());
        assertEquals(Boolean.FALSE, actions.get("Delete")); // a limited licence deletes nothing
        assertEquals(Boolean.TRUE, actions.get("Mark Completed"));
        // The untitled item on the bar opens the actions overlay.
        app.menu(null);
        app.top(ActionsOverlayViewActivity.class);
        assertTrue(app.texts().containsAll(Arrays.asList("Mark As", "Follow")));
    }

    @Test
    public void sortingProjectsByDueDateDescendingShowsThemInThatOrder() {
        JsonObject due = new JsonObject();
        due.addProperty("DueDate", LocalDate.now().minusDays(1).toString()); // still the latest due date
        AppDriver.server().store().update("/Project/2", due);
        app.login("bob", "bob123");
        app.top(EntitiesActivity.class);
        app.await(() -> app.find("Website Relaunch") != null, "the projects");
        assertEquals(Arrays.asList("Device Procurement", "Mobile Rollout", "Office Move", "Website Relaunch"), app.rows());
        app.menu("Sort");
        app.top(SortingActivity.class);
        app.tap("Due Date");
        app.tap("Descending");
        app.tap(R.id.toolbarOKButton);
        app.top(EntitiesActivity.class);
        // Waits for the first row to change, because the sorted list loads after the screen
        // returns.
        app.await(() -> app.rows().get(0).equals("Mobile Rollout"), "the projects in the new order");
        assertEquals(Arrays.asList("Mobile Rollout", "Website Relaunch", "Device Procurement", "Office Move"), app.rows());
        // The due date of yesterday is shown as Yesterday.
        assertTrue(app.texts().contains("Yesterday")); // Mobile Rollout's due date
    }
}
