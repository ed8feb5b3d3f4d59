/*
 * Logs in as a seeded user, opens the Timesheet screen from the navigation panel, and checks its
 * rows, day cells, totals and menu actions against what AppDriver.server() receives and stores.
 * Several helpers find views by walking the whole view tree of the top activity with collect. row
 * climbs from a row's primary_field text up to the row, cellOf reads that row's time_entry_text,
 * and hinted finds a form field by its hint. Most tests first move to the week of April 7, 2025
 * with showWeekOfApril7, and the "3h" counts depend on the entries there. One test changes the
 * store's settings and writes the old value back in finally.
 */
package com.solvaza.clarizen.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.JsonObject;
import com.solvaza.clarizen.AppDriver;
import com.solvaza.clarizen.FetchingList.FetchingListView;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.AddEditActivity;
import com.solvaza.clarizen.activities.EntitiesActivity;
import com.solvaza.clarizen.activities.MultiSelectionActivity;
import com.solvaza.clarizen.activities.SingleSelectionActivity;
import com.solvaza.clarizen.activities.TimesheetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Report time, the weekly timesheet and its actions, from the start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TimesheetJobsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own driver.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void timeReportedOnATaskShowsInThisWeeksTimesheet() {
        app.login("carol", "carol123");
        app.top(EntitiesActivity.class);
        app.await(() -> app.find("Write site copy") != null, "the tasks");
        app.overlay("Write site copy");
        app.tap("Report Time");
        app.top(AddEditActivity.class);
        // The date field is found by its hint, because the form shows its label that way.
        app.tap(hinted("Reported Date *"));
        app.tap("OK"); // the picker opens on today
        // The amount goes into the form's first unit, days, so 2 is logged as 2d.
        enter("2");
        app.menu("Done");
        app.top(EntitiesActivity.class);
        assertTrue(app.texts().contains("Time reported"));
        openTimesheet();
        assertEquals(2, Collections.frequency(app.texts(), "16h")); // today's total and the week's: 2 days of 8 hours
        assertEquals("2d", cellOf("Write site copy"));
    }

    @Test
    public void weeklyTimesheetShowsEachDaysHoursAndTotalsAndTurnsTheWeeks() {
        app.login("carol", "carol123");
        openTimesheet();
        showWeekOfApril7();
        // Items 4 to 7 of the screen's texts, in screen order, are Monday's header and its 3h
        // total, then Tue and Wed with no total, so nothing is logged on those two days.
        assertEquals(List.of("Mon", "3h", "Tue", "Wed"), app.texts().subList(4, 8));
        assertEquals("3h", cellOf("Write site copy"));
        app.tap(R.id.timesheet_header_next_week);
        app.await(() -> app.find("Week of Apr 14, 2025") != null, "the next week");
        // The next week has no 3h anywhere.
        assertFalse(app.texts().contains("3h"));
        app.tap(R.id.timesheet_header_prev_week);
        app.await(() -> app.find("Week of Apr 7, 2025") != null, "the week before");
        // Back on April 7 there are three: Monday's total, the week's total and the row's Monday
        // cell.
        assertEquals(3, Collections.frequency(app.texts(), "3h"));
        // Tapping a day header switches which day the row cells show.
        app.tap("Tue");
        assertEquals("", cellOf("Write site copy")); // Tuesday's cell; the totals stay
        assertEquals(2, Collections.frequency(app.texts(), "3h"));
    }

    @Test
    public void timeIsEditedAndEnteredFromADayCell() {
        app.login("carol", "carol123");
        openTimesheet();
        showWeekOfApril7();
        app.tap(app.find("3h")); // Monday's entry of "Write site copy"
        app.top(AddEditActivity.class);
        assertTrue(app.texts().containsAll(List.of("Write site copy", "Homepage copy")));
        enter("4");
        app.menu("Done");
        app.top(TimesheetActivity.class);
        // Waits until the row's Monday cell has reloaded with the new amount.
        app.await(() -> "4h".equals(cellOf("Write site copy")), "the changed entry");
        app.tap("Tue");
        // The row's time image for Tuesday opens a new entry dated April 8.
        app.tap(row("Review budget").findViewById(R.id.time_entry_image));
        app.top(AddEditActivity.class);
        assertTrue(app.texts().containsAll(List.of("Review budget", "April 8, 2025")));
        enter("2"); // in the form's first unit, days
        app.menu("Done");
        app.top(TimesheetActivity.class);
        app.await(() -> "2d".equals(cellOf("Review budget")), "the new entry");
        // Tuesday's 2d is 16h, and the week is Monday's 4h plus 16h, which is 20h.
        assertTrue(app.texts().containsAll(List.of("16h", "20h"))); // Tuesday's total, the week's
    }

    @Test
    public void reportableItemsNewAndExistingJoinTheTimesheet() {
        app.login("bob", "bob123");
        openTimesheet();
        // The floating menu's button is its private field mMenuButton, read by reflection.
        View menuButton = ReflectionHelpers.getField(app.view(FloatingActionMenu.class), "mMenuButton");
        app.tap(menuButton); // opens on the two choices; the main button is now "New Reportable Item"
        // The second tap on the same button starts a new reportable item.
        app.tap(menuButton);
        app.top(AddEditActivity.class);
        EditText name = (EditText) hinted("Name *");
        app.tap(name);
        // The text is set after tapping the field, as enter() does for numbers.
        name.setText("Proofread copy");
        app.menu("Done");
        app.top(TimesheetActivity.class);
        app.await(() -> app.find("Proofread copy") != null, "the new task's row");
        for (JsonObject task : AppDriver.server().store().all("Task")) {
            // Each stored task with this name must be Active.
            if ("Proofread copy".equals(task.get("Name").getAsString())) assertEquals("/State/Active", task.get("State").getAsString());
        }
        app.tap(menuButton);
        app.tap("Existing Reportable Item");
        app.top(MultiSelectionActivity.class);
        app.tap("Design Approved");
        app.menu("Done");
        app.top(TimesheetActivity.class);
        app.await(() -> app.find("Design Approved") != null, "the chosen item's row");
        app.pullToRefresh();
        // After the refresh both rows are still there, so both came back from the server and not
        // only from the local list.
        app.await(() -> app.find("Design Approved") != null && app.find("Proofread copy") != null, "both rows from the server");
        for (android.view.MenuItem item : app.menuItems().keySet()) assertFalse("Change User".contentEquals(item.getTitle())); // super users only
    }

    @Test
    public void limitedUserIsNotOfferedNewReportableItemsWhenTheSettingSaysSo() {
        // Reads the store's private settings by reflection and sets the value to 2; finally writes
        // 1 back so tests run after this one see the seeded value.
        JsonObject settings = ReflectionHelpers.getField(AppDriver.server().store(), "settings");
        settings.addProperty("Allow time and expense users to add reportable tasks", 2);
        try {
            app.login("carol", "carol123");
            openTimesheet();
            assertNull(app.view(FloatingActionMenu.class)); // one choice left: a plain button
            app.tap(app.view(com.github.clans.fab.FloatingActionButton.class));
            // The single button goes straight to the assigned work items picker.
            assertEquals("Add Assigned Work Items", app.top(MultiSelectionActivity.class).getTitle().toString());
        } finally {
            settings.addProperty("Allow time and expense users to add reportable tasks", 1);
        }
    }

    @Test
    public void duplicatingARowCopiesItWithoutItsHoursAndAsksNothing() {
        app.login("carol", "carol123");
        openTimesheet();
        showWeekOfApril7();
        // Counts the requests made so far; an unchanged count below shows the duplicate was made
        // without asking the server.
        int requests = AppDriver.server().received().size();
        app.longPress(app.find("Write site copy"));
        app.menu("Duplicate");
        List<GenericEntity> rows = app.view(FetchingListView.class).getItems();
        // The copy is added as item 4, right after the original at item 3, and its DAY1 is empty.
        assertEquals(5, rows.size());
        GenericEntity copy = rows.get(4);
        assertEquals(List.of("Write site copy", "Write site copy"), List.of(rows.get(3).getValue("Name"), copy.getValue("Name")));
        assertNull(copy.getValue("DAY1"));
        assertEquals(requests, AppDriver.server().received().size());
        android.widget.ListView list = app.view(FetchingListView.class).findViewById(R.id.list_view);
        // setSelection scrolls item 4 into view, and settle lets the list lay out its children.
        list.setSelection(4);
        app.settle();
        // getChildAt counts from the first visible row: if row 2 is the first shown, the copy is
        // child 2.
        app.tap(list.getChildAt(4 - list.getFirstVisiblePosition()).findViewById(R.id.time_entry_image));
        app.top(AddEditActivity.class); // the copy's empty Monday takes new time
    }

    @Test
    public void superUserOpensAnotherUsersTimesheetAndComesBack() {
        app.login("alice", "alice123");
        openTimesheet();
        // Alice has nothing of her own in the timesheet.
        assertTrue(app.texts().contains("No items"));
        app.menu("Change User");
        app.top(SingleSelectionActivity.class);
        app.tap("Carol Chen");
        app.top(TimesheetActivity.class);
        app.await(() -> app.find("Write site copy") != null, "Carol's rows");
        // The title names the user whose timesheet is shown; after "Me" below it is plain
        // "Timesheet" again.
        assertEquals("Carol Chen's Timesheet", app.top().getTitle().toString());
        app.menu("Change User");
        app.tap("Me");
        app.await(() -> app.find("No items") != null, "Alice's own timesheet");
        assertEquals("Timesheet", app.top().getTitle().toString());
    }

    @Test
    public void submittingTheDayThenTheWeekSubmitsEachEntryOnce() {
        app.login("carol", "carol123");
        openTimesheet();
        showWeekOfApril7();
        // The color the row's cell has before submitting; it changes once the entry shows as
        // submitted.
        int unsubmitted = ((TextView) row("Write site copy").findViewById(R.id.time_entry_text)).getCurrentTextColor();
        app.menu("Submit");
        app.tap("April 7, 2025");
        app.await(() -> app.find("1 time entry submitted for April 7, 2025") != null, "the confirmation");
        // The day's submission set the store's record /Timesheet/1 to Submitted.
        JsonObject entry = AppDriver.server().store().get("/Timesheet/1");
        assertEquals("/State/Submitted", entry.get("State").getAsString());
        app.await(() -> ((TextView) row("Write site copy").findViewById(R.id.time_entry_text)).getCurrentTextColor() != unsubmitted, "the entry shown as submitted");
        app.menu("Submit");
        app.tap("Week of April 7, 2025");
        // Submitting the week then fails, since the entry already submitted leaves no hours, so it
        // is not submitted a second time.
        assertTrue(app.texts().contains("Operation failed"));
        assertTrue(shadowOf(app.<WebView>view(R.id.error_web_text)).getLastLoadDataWithBaseURL().data
                .contains("There are no hours to submit for the week of April 7, 2025"));
    }

    @Test
    public void reminderIsSentForTheWeekShown() {
        app.login("carol", "carol123");
        openTimesheet();
        showWeekOfApril7();
        app.menu("Reminder");
        // The confirmation names the week shown and the timesheet's user.
        app.await(() -> app.find("A reminder to submit the timesheet for the week of April 7, 2025 was sent to Carol Chen") != null, "the confirmation");
    }

    // ------------------------------------------------------------------ helpers

    private void openTimesheet() {
        app.openNavigationPanel();
        app.tap("Timesheet");
        app.top(TimesheetActivity.class);
        // Waits for either "No items" or any row at all (row(null)), so it works for empty and
        // filled timesheets alike.
        app.await(() -> app.find("No items") != null || row(null) != null, "the timesheet's rows");
    }

    /** Picks a day in that week with the week title's date picker. */
    private void showWeekOfApril7() {
        app.tap(R.id.timesheet_header_title_text);
        // The month is 4, April, as the awaited title shows.
        app.pickDate(2025, 4, 7);
        app.await(() -> app.find("Week of Apr 7, 2025") != null, "the week of April 7, 2025");
    }

    /** The timesheet row showing this work item (the first row with null). */
    private View row(String workItem) {
        List<View> rows = new ArrayList<>();
        collect(app.top().getWindow().getDecorView(), rows);
        for (View v : rows) {
            // The first primary_field in tree order whose text equals the work item, or the first
            // of all with null.
            if (v.getId() == R.id.primary_field && (workItem == null || workItem.contentEquals(((TextView) v).getText()))) {
                // Climbs up through the parents until the parent is the ListView, so the list's
                // direct child, the row, is returned.
                View r = v;
                while (!(r.getParent() instanceof android.widget.ListView)) r = (View) r.getParent();
                return r;
            }
        }
        // No matching row gives null; cellOf would then fail on it.
        return null;
    }

    /** What the row's day cell shows ("" for none). */
    private String cellOf(String workItem) {
        TextView text = row(workItem).findViewById(R.id.time_entry_text);
        // A hidden cell counts as empty.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** Types an amount into the form's number field, as a user does after tapping it. */
    private void enter(String amount) {
        EditText field = app.view(R.id.editText);
        // Tapping first, then setting the text, then settling lets the form react as it does for a
        // user.
        app.tap(field);
        field.setText(amount);
        app.settle();
    }

    private View hinted(String hint) {
        List<View> all = new ArrayList<>();
        collect(app.top().getWindow().getDecorView(), all);
        // String.valueOf turns a missing hint into "null", so fields without a hint do not match a
        // real hint; the first matching TextView wins.
        for (View v : all) if (v instanceof TextView && hint.contentEquals(String.valueOf(((TextView) v).getHint()))) return v;
        throw new AssertionError("No field " + hint + " on screen");
    }

    private static void collect(View v, List<View> out) {
        // Depth-first, each parent before its children, so out follows the on-screen tree order.
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
