/*
 * Drives the app through AppDriver as a user would and checks the stopwatch's effect on the
 * screens, on the app's APP.stopWatch() state and on the records in AppDriver.server().store().
 * Each test first starts the stopwatch in one of three ways: the navigation panel's quick add, a
 * timesheet row's long-press menu, or the task overlay in startStopwatchFromTheTasks. It then
 * works the stopwatch through the menu action titled "Stopwatch" and the sheet that action opens.
 * Judging by the counts asserted, the store holds two Timesheet records before any stopwatch time
 * is saved.
 */
package com.solvaza.clarizen.jobs;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.AppDriver;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.AddEditActivity;
import com.solvaza.clarizen.activities.EntitiesActivity;
import com.solvaza.clarizen.activities.SingleSelectionActivity;
import com.solvaza.clarizen.activities.TimesheetActivity;
import com.solvaza.clarizen.data.actionSheet.ActionSheetData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stopwatch, started on a work item, paused, resumed, stopped into time entries or cancelled. */
@RunWith(RobolectricTestRunner.class)
public class StopwatchJobsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own driver.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void stopwatchStartedFromQuickAddShowsItsTimerOnEveryScreenAndAllowsNoSecond() {
        app.login("carol", "carol123");
        app.top(EntitiesActivity.class);
        app.openNavigationPanel();
        app.tap(R.id.quick_add);
        app.tap("Start Stopwatch");
        app.top(SingleSelectionActivity.class);
        app.tap("Write site copy");
        app.top(EntitiesActivity.class);
        assertEquals("Stopwatch started for Write site copy", app.toast());
        assertTrue(timerShown());
        app.openNavigationPanel();
        app.tap("Timesheet");
        app.top(TimesheetActivity.class);
        app.await(() -> app.find("Review budget") != null, "the timesheet's rows");
        assertTrue(timerShown());
        // While a stopwatch runs, the row's menu still lists "Start Stopwatch" but disabled; if
        // the item were missing, action() would return null and the test would fail on isEnabled.
        app.longPress(app.find("Review budget"));
        assertFalse(action("Start Stopwatch").isEnabled());
    }

    @Test
    public void stopwatchRunsPausesResumesAndStopsIntoATimesheetEntry() throws InterruptedException {
        app.login("carol", "carol123");
        app.openNavigationPanel();
        app.tap("Timesheet");
        app.top(TimesheetActivity.class);
        app.await(() -> app.find("Write site copy") != null, "the timesheet's rows");
        app.longPress(app.find("Write site copy"));
        app.menu("Start Stopwatch");
        assertEquals("Stopwatch started for Write site copy", app.toast());
        // At least 1.1 s must pass so the sheet's seconds read 01 or more; the pattern below
        // accepts 01 to 59 seconds, so a zero reading or a run of a minute or more fails.
        Thread.sleep(1100); // the server's clock runs
        app.menu("Stopwatch");
        // The actual title is the assertion's message, so a failure shows what the sheet said.
        assertTrue(sheetTitle(), sheetTitle().matches("0:00:(0[1-9]|[1-5][0-9]) for Write site copy"));
        app.tap("Pause");
        assertEquals("Stopwatch paused", app.toast());
        app.menu("Stopwatch");
        // Once paused, the sheet offers Done and Resume.
        assertTrue(app.texts().containsAll(List.of("Done", "Resume")));
        app.tap("Resume");
        assertEquals("Stopwatch resumed", app.toast());
        app.menu("Stopwatch");
        app.tap("Stop");
        app.top(AddEditActivity.class);
        assertTrue(app.texts().containsAll(List.of("Write site copy", "0.01", "Hours"))); // a few seconds, at least 0.01
        app.menu("Done");
        app.top(TimesheetActivity.class);
        app.await(() -> app.find("0.01h") != null, "the logged time");
        assertFalse(timerShown());
        // Two seeded records plus the one just saved; the third record is the stopwatch's, marked
        // by its CreatorType.
        assertEquals(3, AppDriver.server().store().all("Timesheet").size());
        assertEquals("/CreatorType/Stopwatch", AppDriver.server().store().all("Timesheet").get(2).get("CreatorType").getAsString());
    }

    @Test
    public void leavingTheTimeFormAsksBeforeTheStopwatchIsDropped() {
        startStopwatchFromTheTasks();
        app.menu("Stopwatch");
        app.tap("Stop");
        app.top(AddEditActivity.class);
        app.back();
        assertTrue(app.texts().contains("Are you sure you want to delete your Stopwatch and not save any time to your Timesheet?"));
        // Cancel leaves the form without dropping the stopwatch.
        app.tap("Cancel");
        app.top(EntitiesActivity.class);
        assertTrue(timerShown()); // kept, paused
        app.menu("Stopwatch");
        // Done on the paused stopwatch's sheet reopens the time form.
        app.tap("Done");
        app.top(AddEditActivity.class);
        app.back();
        // Ok confirms the drop: the Timesheet count stays at the two seeded records and no
        // Stopwatch record is left.
        app.tap("Ok");
        app.top(EntitiesActivity.class);
        assertFalse(timerShown());
        assertEquals(2, AppDriver.server().store().all("Timesheet").size());
        assertTrue(AppDriver.server().store().all("Stopwatch").isEmpty());
    }

    @Test
    public void aStopwatchRunOverMidnightStopsIntoOneTimesheetEntryPerDay() {
        startStopwatchFromTheTasks();
        // Reads the store's stopwatch record under id "3" so its first segment can be moved back.
        JsonObject stopwatch = AppDriver.server().store().stopwatch("3");
        // One hour before the start of today in the system zone, i.e. 23:00 yesterday local time,
        // as epoch milliseconds; the run now crosses midnight.
        long lateYesterday = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).minusHours(1).toInstant().toEpochMilli();
        stopwatch.getAsJsonArray("segments").get(0).getAsJsonObject().addProperty("from", lateYesterday);
        // Writes the changed record back so the server's stopwatch uses the earlier start.
        AppDriver.server().store().setStopwatch("3", stopwatch);
        app.menu("Stopwatch");
        app.tap("Stop");
        // The first form is yesterday's entry; it is kept so the next form can be told apart.
        AddEditActivity yesterday = app.top(AddEditActivity.class);
        app.menu("Done");
        // Both forms are AddEditActivity, so only a different instance on top shows that today's
        // form has opened.
        app.await(() -> app.top() instanceof AddEditActivity && app.top() != yesterday, "today's entry");
        app.menu("Done");
        app.top(EntitiesActivity.class);
        // Two seeded records plus one per day.
        assertEquals(4, AppDriver.server().store().all("Timesheet").size()); // both entries are sent
    }

    @Test
    public void leavingTheAppBeforeAPauseIsAnsweredKeepsTheStopwatchPaused() {
        startStopwatchFromTheTasks();
        app.menu("Stopwatch");
        ListView sheet = app.view(R.id.actions_sheet_list);
        View pause = app.find("Pause");
        // performItemClick needs the row's position in the list, which getPositionForView gives
        // for the Pause row.
        sheet.performItemClick(pause, sheet.getPositionForView(pause), 0); // sent, not yet answered
        app.leaveApp();
        app.settle(); // the answer finds no screen
        // The stopwatch ends paused even though no screen received the answer.
        assertEquals("Paused", APP.stopWatch().state);
    }

    @Test
    public void leavingTheAppBeforeTheStopwatchSheetIsAnsweredShowsNoSheet() {
        startStopwatchFromTheTasks();
        MenuItem timer = action("Stopwatch");
        // app.menuItems() maps each item to the menu holding it; performIdentifierAction runs the
        // item by its id.
        app.menuItems().get(timer).performIdentifierAction(timer.getItemId(), 0); // sent, not yet answered
        app.leaveApp();
        app.settle(); // the answer finds no screen
        // No sheet was shown and the stopwatch was left running.
        assertEquals("Running", APP.stopWatch().state);
    }

    /** Carol starts the stopwatch on "Write site copy" from her Tasks list. */
    private void startStopwatchFromTheTasks() {
        app.login("carol", "carol123");
        app.top(EntitiesActivity.class);
        app.await(() -> app.find("Write site copy") != null, "the tasks");
        // Opens the task's overlay, where "Start Stopwatch" is offered.
        app.overlay("Write site copy");
        app.tap("Start Stopwatch");
        app.top(EntitiesActivity.class);
    }

    private boolean timerShown() {
        // The timer counts as shown when any menu item is titled "Stopwatch".
        return action("Stopwatch") != null;
    }

    private MenuItem action(String title) {
        // contentEquals compares against the title's CharSequence, which need not be a String; the
        // first match wins and null means none.
        for (MenuItem item : app.menuItems().keySet()) if (title.contentEquals(item.getTitle())) return item;
        return null;
    }

    /** The title the app gives the stopwatch's sheet: its time and work item. */
    private String sheetTitle() {
        ListView sheet = app.view(R.id.actions_sheet_list);
        // Reads the adapter's private field actionSheetData by reflection; renaming that field
        // breaks this only at run time.
        return ReflectionHelpers.<ActionSheetData>getField(sheet.getAdapter(), "actionSheetData").getTitle();
    }
}
