/*
 * Edits, deletes and unlinks items through the app's screens, then checks the records the driver's
 * server keeps. The date tests move a project's start and answer the rescheduling question that
 * comes back before the save finishes, then read the stored dates through date(). The delete tests
 * use the list's long-press menu and a confirmation. A refusal shows up either as an error web
 * view or, for a customer, as a question whose answer sends a different change.
 */
package com.solvaza.clarizen.jobs;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvaza.clarizen.AppDriver;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.AddEditActivity;
import com.solvaza.clarizen.activities.ItemDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit an item and its link properties, delete an item or unlink it, from the start. */
@RunWith(RobolectricTestRunner.class)
public class EditDeleteJobsTest {

    private final AppDriver app = new AppDriver();

    @Test
    public void movingAProjectsStartAsksHowToRescheduleItsSubItemsAndMovesThemAlong() {
        editWebsiteRelaunch();
        // The start field shows its current date, and picking January 13 moves the start by seven
        // days.
        app.tap("January 6, 2025");
        app.pickDate(2025, 1, 13);
        app.menu("Done");
        // The save does not finish at once, because the server first asks how to reschedule the
        // sub-items.
        app.await(() -> app.view(R.id.question_values_text) != null, "the rescheduling question");
        assertEquals("Moving the start of Website Relaunch affects its 4 sub-items. Choose your preferred action:",
                ((TextView) app.view(R.id.question_values_text)).getText().toString());
        app.tap(R.id.question_ok_button); // the first answer: move all sub-items respectively
        app.top(ItemDetailActivity.class);
        app.await(() -> app.find("Jan 13, 2025") != null, "the new start on the properties");
        assertEquals("2025-07-04", date("/Project/1", "DueDate"));
        // Direct sub-items move along with the project.
        assertEquals("2025-02-17", date("/Task/2", "StartDate"));
        assertEquals("2025-01-13", date("/Task/1", "StartDate")); // a sub-item of a sub-item
    }

    @Test
    public void cancellingTheQuestionSavesNothingAndRestoringDefaultsLinesTheSubItemsUpWithTheProject() {
        editWebsiteRelaunch();
        app.tap("January 6, 2025");
        app.pickDate(2025, 1, 13);
        app.menu("Done");
        app.await(() -> app.view(R.id.question_cancel_button) != null, "the rescheduling question");
        // Cancel leaves the form open and sends no change, so the stored start is still January 6.
        app.tap(R.id.question_cancel_button);
        assertTrue(app.top() instanceof AddEditActivity);
        assertEquals("2025-01-06", date("/Project/1", "StartDate"));

        // Saving again brings the same question back.
        app.menu("Done");
        app.await(() -> app.find("Restore all defaults and reschedule all sub-items") != null, "the question again");
        app.tap(((ViewGroup) app.view(R.id.question_values_options_container)).getChildAt(0)); // unpicks the preselected answer
        app.tap(R.id.question_ok_button); // with no answer picked, OK sends nothing
        // The stored start is unchanged, so OK without an answer sent nothing.
        assertEquals("2025-01-06", date("/Project/1", "StartDate"));
        // Picking the restore answer lines the sub-items up with the new project start.
        app.tap("Restore all defaults and reschedule all sub-items");
        app.tap(R.id.question_ok_button);
        app.top(ItemDetailActivity.class);
        // 2025-01-13 to 2025-03-21 is 18 + 28 + 21 = 67 days: the rest of January after the 13th,
        // all of February, and March up to the 21st.
        assertEquals("2025-01-13", date("/Task/2", "StartDate"));
        assertEquals("2025-03-21", date("/Task/2", "DueDate")); // keeps its 67 days
    }

    @Test
    public void editingAResourcesUnitsOnTheLinkPropertiesShowsTheNewUnits() {
        openResourceLink();
        app.fab("Edit");
        app.top(AddEditActivity.class);
        // The units field is found by its shown value, 50, the link's current percentage.
        TextView units = (TextView) app.find("50");
        app.tap(units);
        units.setText("75");
        app.settle();
        app.menu("Done");
        app.top(ItemDetailActivity.class);
        // The detail screen shows units as a percentage, so 75 reads as 75%.
        app.await(() -> app.find("75%") != null, "the new units");
        assertEquals(75, AppDriver.server().store().get("/ResourceLink/1").get("Units").getAsInt());
    }

    @Test
    public void deletingATaskTakesItOffTheListAndOneWithSubmittedTimeIsRefused() {
        module("Tasks", "Review budget");
        // The first delete targets a task with nothing blocking it, scrolled into view before the
        // long press.
        app.longPress(app.scrollTo("Renew software licences"));
        app.menu("Delete");
        app.tap("Ok");
        app.await(() -> app.find("Task deleted") != null, "the deletion");
        assertNull(app.find("Renew software licences"));
        // The task is gone from the server as well as from the list.
        assertNull(AppDriver.server().store().get("/Task/5"));

        // This task has submitted time, so the server refuses its delete.
        app.longPress(app.scrollTo("Set up test devices"));
        app.menu("Delete");
        app.tap("Ok");
        app.await(() -> app.find("Delete failed") != null, "the refusal");
        assertTrue(shadowOf(app.<android.webkit.WebView>view(R.id.error_web_text)).getLastLoadDataWithBaseURL().data
                .contains("Set up test devices has submitted time reported on it and cannot be deleted"));
        // The refused task stays in the store.
        assertTrue(AppDriver.server().store().exists("/Task/3"));
    }

    @Test
    public void unlinkingAResourceFromItsLinkPropertiesTakesItOffTheProject() {
        openResourceLink();
        app.fab("Unlink");
        app.tap("Ok");
        app.top(ItemDetailActivity.class);
        // Unlinking returns to the project's own detail screen, recognised by its header title.
        app.await(() -> "Website Relaunch".equals(((TextView) app.view(R.id.item_header_title)).getText().toString()), "the project again");
        assertNull(app.find("50%"));
        assertNull(AppDriver.server().store().get("/ResourceLink/1"));
        // Unlinking removes only the link record, and the user remains.
        assertTrue(AppDriver.server().store().exists("/User/2"));
    }

    @Test
    public void aCustomerWithContactsIsMarkedCancelledInsteadWhenTheUserAgrees() {
        module("Customers", "Globex");
        app.longPress(app.find("Globex"));
        app.menu("Delete");
        app.tap("Ok");
        // The server answers the delete with a question instead of an error, and Yes appears once
        // it is shown.
        app.await(() -> app.find("Yes") != null, "the server's question");
        assertTrue(app.texts().contains("Globex still has 1 contact and cannot be deleted. Mark it as Cancelled instead?"));
        app.tap("Yes");
        app.await(() -> app.find("Customer updated") != null, "the answer's result");
        // Agreeing sends a state change, so the customer is kept and marked Cancelled.
        assertEquals("/State/Cancelled", AppDriver.server().store().get("/Customer/2").get("State").getAsString());
    }

    // ------------------------------------------------------------------------------------------

    private void module(String module, String row) {
        app.login("alice", "alice123");
        app.openModule(module, row);
    }

    private void editWebsiteRelaunch() {
        // Every date test starts from the project's properties opened in the edit form.
        module("Projects", "Website Relaunch");
        app.tap("Website Relaunch");
        app.top(ItemDetailActivity.class);
        app.tap("Properties");
        app.fab("Edit");
        app.top(AddEditActivity.class);
    }

    /** Opens Bob from Website Relaunch's Resources tab and shows his resource link's properties. */
    private void openResourceLink() {
        module("Projects", "Website Relaunch");
        app.tap("Website Relaunch");
        app.top(ItemDetailActivity.class);
        app.tap("Resources");
        // The resource's row shows its units, 50%, and tapping it opens the resource's own detail
        // screen.
        app.tap("50%");
        app.top(ItemDetailActivity.class);
        // The link's properties tab shows the units stored on the ResourceLink, not on the user.
        app.tap("Resource Link Properties");
    }

    private static String date(String id, String field) {
        JsonObject e = AppDriver.server().store().get(id);
        // Keeps the first ten characters, the yyyy-MM-dd part, so anything stored after the date
        // is ignored by the checks.
        return e.get(field).getAsString().substring(0, 10);
    }
}
