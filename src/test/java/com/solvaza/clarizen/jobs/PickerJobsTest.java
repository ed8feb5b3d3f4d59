/*
 * Fills a new task's form through each kind of picker field and checks the values the server's
 * store saved. newTask signs in, opens the Tasks module and starts a form with a name. type fills
 * a field found by its placeholder and lets queued work run. task looks up a saved record by name
 * and fails the test when none matches. Each test waits for EntitiesActivity after Done before
 * reading the store.
 */
package com.solvaza.clarizen.jobs;

import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvaza.clarizen.AppDriver;
import com.solvaza.clarizen.activities.AddEditActivity;
import com.solvaza.clarizen.activities.CustomizedMultiPickupActivity;
import com.solvaza.clarizen.activities.EntitiesActivity;
import com.solvaza.clarizen.activities.SingleSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The pickers of form fields, from the start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PickerJobsTest {

    private final AppDriver app = new AppDriver();

    @Test
    public void theTaskFormsPickersFillAReferencePickListMultiPickListDateDurationAndMoney() {
        newTask("Test phones");
        app.tap(app.hinted("Parent"));
        app.top(SingleSelectionActivity.class);
        AbsListView parents = app.view(AbsListView.class);
        // 20 + 1 is a first page of 20 items plus a loading row at the end. Scrolling to the end
        // brings the count to 25.
        app.await(() -> parents.getCount() == 20 + 1, "the first page and the loading row");
        app.scrollToEnd(parents);
        app.await(() -> parents.getCount() == 25, "the next page of open work items");
        // scrollTo brings the row into view first, since it lies beyond the first page.
        app.tap(app.scrollTo("Roll out phones: Oslo office"));
        app.top(AddEditActivity.class);

        app.tap(app.hinted("Track Status"));
        app.tap("At Risk");
        app.tap(app.hinted("Platforms"));
        app.top(CustomizedMultiPickupActivity.class);
        app.tap("Android");
        app.tap("Web");
        app.menu("Done");
        app.top(AddEditActivity.class);
        // The money field takes the amount here. The currency picker then switches it from US
        // Dollar to Euro.
        type("Budget", "1200");
        app.tap("US Dollar");
        app.tap("Euro (Euro)");
        app.tap("SCHEDULE");
        app.tap(app.hinted("Due Date"));
        app.pickDate(2025, 9, 12);
        type("Duration", "1.1");
        // A typed duration shows its unit, Days, on the form.
        assertTrue(app.texts().contains("Days"));
        app.menu("Done");

        app.top(EntitiesActivity.class);
        JsonObject task = task("Test phones");
        // References are stored as a type path plus id, for example "/Task/15".
        assertEquals("/Task/15", task.get("Parent").getAsString());
        assertEquals("/TrackStatus/At Risk", task.get("TrackStatus").getAsString());
        // A multi pick list keeps its ticked values after one type path, joined by a semicolon.
        assertEquals("/Platform/Android;Web", task.get("Platforms").getAsString());
        // Money is saved as an object with the currency code and a double value, so 1200 becomes
        // 1200.0.
        assertEquals("{\"currency\":\"EUR\",\"value\":1200.0}", task.get("Budget").toString());
        assertEquals("2025-09-12", task.get("DueDate").getAsString());
        assertEquals("1.1", task.getAsJsonObject("Duration").get("value").toString());
        assertEquals("Days", task.getAsJsonObject("Duration").get("unit").getAsString());
    }

    @Test
    public void anItemAddedFromAPickersButtonIsPicked() {
        newTask("Test phones");
        app.tap(app.hinted("Parent"));
        app.top(SingleSelectionActivity.class);
        // The picker's Task button opens a form for a new item while the Parent field waits for
        // the result.
        app.fab("Task");
        app.top(AddEditActivity.class);
        type("Name *", "Phones delivered");
        app.menu("Done");
        // After the new task is saved, it fills the Parent field of the form still being edited.
        app.await(() -> app.find("Phones delivered") != null, "the new item in the Parent field");
        app.menu("Done");
        app.top(EntitiesActivity.class);
        assertEquals(task("Phones delivered").get("id").getAsString(), task("Test phones").get("Parent").getAsString());
    }

    // ------------------------------------------------------------------------------------------

    /** Logs in, opens the Tasks module, starts a new task and types its name. */
    private void newTask(String name) {
        app.login("alice", "alice123");
        app.openNavigationPanel();
        app.tap(app.scrollTo("Tasks"));
        app.top(EntitiesActivity.class);
        app.fab("Task");
        app.top(AddEditActivity.class);
        type("Name *", name);
    }

    /** Taps the empty form field with this placeholder and types the text, as a user does. */
    private void type(String placeholder, String text) {
        TextView field = app.hinted(placeholder);
        app.tap(field);
        field.setText(text);
        // settle after setText lets the app's queued work run before the next step.
        app.settle();
    }

    private static JsonObject task(String name) {
        // Returns the first Task whose Name matches exactly.
        for (JsonObject t : AppDriver.server().store().all("Task")) {
            if (name.equals(t.get("Name").getAsString())) return t;
        }
        throw new AssertionError("No task " + name + " on the server");
    }
}
