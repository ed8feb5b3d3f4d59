/*
 * Filters a module list through the Filters screen and checks which rows the server returns. Each
 * test opens the Filters screen from the list and sets filters in their editor screens. The
 * toolbar OK confirms each editor, and a second OK applies the filters back on the list, where the
 * test waits for the expected rows. Filter rows are located by the names filters() reads from the
 * screen. The editor test runs a table of text steps so that each editor kind is set as a user
 * would, clearing all filters between cases. fab() opens the floating action menu through its
 * private main button before tapping an item.
 */
package com.solvaza.clarizen.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.mobeta.android.dslv.DragSortListView;
import com.solvaza.clarizen.AppDriver;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.EntitiesActivity;
import com.solvaza.clarizen.activities.FiltersActivity;
import com.solvaza.clarizen.activities.FiltersManageActivity;
import com.solvaza.clarizen.filtering.editorsActivities.FilterShortcutsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Filter a module list and manage its filters, from the start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FilterJobsTest {

    private final AppDriver app = new AppDriver();

    @Test
    public void filteringProjectsByTrackStatusShowsOnlyThoseAndClearingBringsThemBack() {
        openProjectFilters();
        tapFilter("Track Status");
        // Ticking two track statuses keeps projects that have either one.
        app.tap("At Risk");
        app.tap("Not Active");
        // The first OK closes the editor, and the second applies the filters to the list.
        app.tap(R.id.toolbarOKButton);
        app.top(FiltersActivity.class);
        app.tap(R.id.toolbarOKButton);
        app.top(EntitiesActivity.class);
        app.await(() -> app.rows().size() == 2, "the filtered projects");
        // Only the two matching projects remain, in the list's order.
        assertEquals(Arrays.asList("Device Procurement", "Mobile Rollout"), app.rows());

        app.menu("Filter");
        app.top(FiltersActivity.class);
        // Clear All empties every filter, so the list shows all four projects again.
        fab("Clear All");
        app.tap(R.id.toolbarOKButton);
        app.top(EntitiesActivity.class);
        app.await(() -> app.rows().size() == 4, "all projects again");
    }

    @Test
    public void managedFiltersKeepTheirNewOrderAndRemovingTheLastShowsNoFilters() {
        openProjectFilters();
        // The default filters, in their starting order.
        assertEquals(Arrays.asList("State", "Track Status", "Manager", "Due Date"), filters());
        fab("Manage");
        DragSortListView list = app.view(DragSortListView.class);
        // Moving the last filter to the top gives Due Date, State, Track Status, Manager, and
        // removing index 3 then drops Manager.
        list.moveItem(3, 0);
        list.removeItem(3);
        app.settle();
        app.tap(R.id.toolbarOKButton);
        app.top(FiltersActivity.class);
        // The new order shows on the Filters screen and is still there after leaving and
        // reopening.
        assertEquals(Arrays.asList("Due Date", "State", "Track Status"), filters());
        app.tap(R.id.toolbarOKButton);
        app.top(EntitiesActivity.class);
        app.menu("Filter");
        app.top(FiltersActivity.class);
        assertEquals(Arrays.asList("Due Date", "State", "Track Status"), filters());

        fab("Manage");
        FiltersManageActivity manage = app.top(FiltersManageActivity.class);
        View noFilters = manage.findViewById(R.id.filters_manage_no_filters_layout);
        // Each removal takes the top filter, and the no-filters layout stays hidden while any
        // filter is left, showing only after the third removal.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, noFilters.getVisibility());
            app.view(DragSortListView.class).removeItem(0);
            app.settle();
        }
        assertEquals(View.VISIBLE, noFilters.getVisibility());
        app.tap(R.id.toolbarOKButton);
        FiltersActivity filtersScreen = app.top(FiltersActivity.class);
        // Once the last filter is gone, the Filters screen shows its own empty layout, found by
        // the same id.
        assertEquals(View.VISIBLE, filtersScreen.findViewById(R.id.filters_manage_no_filters_layout).getVisibility());
        assertEquals(new ArrayList<String>(), filters());
    }

    /** Each kind of filter editor, set as a user does, narrows the projects the server lists. */
    @Test
    public void eachFilterEditorNarrowsTheProjects() {
        openProjectFilters();
        // Adds eight more filters to the screen, while Manager is already there by default.
        fab("Add");
        for (String field : new String[]{"Name", "Priority", "Budget", "Duration", "Billable", "% Complete", "My Role", "Start Date"}) {
            app.tap(app.scrollTo(field));
        }
        app.menu("Done");
        // Each row holds a filter name, then its steps, then the expected rows joined with ", ";
        // for example, Priority from 2 to 3 must leave three projects.
        String[][] cases = {
                {"Name", "type textFilterValueField Move", "Office Move"},
                {"Priority", "type numberFilterFromValueField 2", "type numberFilterToValueField 3", "Device Procurement, Mobile Rollout, Office Move"},
                {"Budget", "type durationFilterFromValueField 40000", "type durationFilterToValueField 100000", "Device Procurement, Mobile Rollout"},
                {"Duration", "type durationFilterFromValueField 50", "type durationFilterToValueField 150", "Office Move, Website Relaunch"},
                {"Billable", "pick booleanFilterValueField", "tap Yes", "Device Procurement, Website Relaunch"},
                {"% Complete", "tap Completed", "Office Move"},
                {"My Role", "tap Custom…", "tap Resource", "Website Relaunch"},
                {"Manager", "tap Custom…", "tap Alice Archer", "Office Move, Website Relaunch"},
                {"Start Date", "tap Custom…", "pick dateFilterFromValueField", "date 2025 2 1", "pick dateFilterToValueField", "date 2025 4 30",
                        "Device Procurement, Mobile Rollout"},
        };
        for (String[] c : cases) {
            tapFilter(c[0]);
            // Runs only the steps, skipping the name at index 0 and the expected rows at the end.
            for (int i = 1; i < c.length - 1; i++) {
                // Splits on the first space into a verb and its argument, so "type
                // numberFilterFromValueField 2" gives "type" and "numberFilterFromValueField 2".
                String[] step = c[i].split(" ", 2);
                if (step[0].equals("tap")) app.tap(app.scrollTo(step[1]));
                // "pick" taps the tap field inside the view with that id name, which opens its
                // picker.
                if (step[0].equals("pick")) app.tap(app.view(id(step[1])).findViewById(R.id.tapFieldMainLayout));
                // "type" splits the argument again into the id name and the text, here
                // numberFilterFromValueField and 2.
                if (step[0].equals("type")) enter(app.view(id(step[1].split(" ")[0])), step[1].split(" ")[1]);
                if (step[0].equals("date")) {
                    String[] d = step[1].split(" ");
                    // "date" gives year, month and day, so 2025 2 1 picks February 1, 2025.
                    app.pickDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
                }
            }
            // Some steps open a further screen, so this confirms with the toolbar OK where there
            // is one, and with Done elsewhere, until the Filters screen is back on top.
            while (!(app.top() instanceof FiltersActivity)) {
                if (app.view(R.id.toolbarOKButton) != null) app.tap(R.id.toolbarOKButton);
                else app.menu("Done");
            }
            app.tap(R.id.toolbarOKButton);
            app.top(EntitiesActivity.class);
            // The wait's label names the filter and its expected rows, so a failure says which
            // case it was.
            app.await(() -> String.join(", ", app.rows()).equals(c[c.length - 1]), c[0] + " filtered projects " + c[c.length - 1]);
            app.menu("Filter");
            app.top(FiltersActivity.class);
            // Clears the filter so the next case starts from the full list.
            fab("Clear All");
        }
    }

    /** A predefined pick-list filter takes its values from the server (the kinds of case). */
    @Test
    public void caseTypeFilterOffersTheKindsOfCaseAndKeepsOnlyThose() {
        app.login("alice", "alice123");
        app.openNavigationPanel();
        app.tap(app.scrollTo("Cases"));
        app.top(EntitiesActivity.class);
        // The Cases list starts with four rows.
        app.await(() -> app.rows().size() == 4, "the cases");
        app.menu("Filter");
        app.top(FiltersActivity.class);
        fab("Add");
        app.tap(app.scrollTo("Case Type"));
        app.menu("Done");
        tapFilter("Case Type");
        // The pick-list offers the four kinds of case the server sends.
        assertTrue(app.texts().containsAll(Arrays.asList("Issue", "Bug", "Enhancement Request", "Risk")));
        app.tap("Bug");
        app.tap("Risk");
        app.tap(R.id.toolbarOKButton);
        app.top(FiltersActivity.class);
        app.tap(R.id.toolbarOKButton);
        app.top(EntitiesActivity.class);
        app.await(() -> app.rows().size() == 2, "the bug and the risk");
        // Only the two cases of the ticked kinds remain.
        assertEquals(Arrays.asList("Crash on photo upload", "Device vendor delay"), app.rows());
    }

    private static int id(String name) {
        // Looks up the generated R.id constant with this name by reflection, so the table can name
        // views as text.
        return ReflectionHelpers.getStaticField(R.id.class, name);
    }

    /** Taps into the text field inside this view and types, as a user does. */
    private void enter(View field, String text) {
        EditText input = field.findViewById(R.id.editText);
        // Focus comes first, as a tap would give it, then the text, then settle so the editor
        // reacts.
        input.requestFocus();
        input.setText(text);
        app.settle();
    }

    @Test
    public void theTappedShortcutCarriesTheCheckMarkAndClearAllTakesIt() {
        openProjectFilters();
        tapFilter("Manager");
        app.top(FilterShortcutsActivity.class);
        // Tapping a shortcut checks it, and tapping another moves the check mark rather than
        // adding a second one.
        app.tap("Me");
        assertEquals(Arrays.asList("Me"), checkedShortcuts());
        app.tap("My Manager");
        assertEquals(Arrays.asList("My Manager"), checkedShortcuts());
        // The clear-all control leaves no row checked.
        app.tap(R.id.filterClearAllFields);
        assertEquals(new ArrayList<String>(), checkedShortcuts());
    }

    /** The shortcut rows that show the check mark. */
    private List<String> checkedShortcuts() {
        List<String> checked = new ArrayList<>();
        ListView list = app.view(ListView.class);
        // Only rows currently laid out as children are read, and a row counts as checked when its
        // selection image has a drawable.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((ImageView) row.findViewById(R.id.textViewSelectionItem)).getDrawable() != null)
                checked.add(((TextView) row.findViewById(R.id.textViewItem)).getText().toString());
        }
        return checked;
    }

    private void openProjectFilters() {
        // This login lands straight on the projects list, which the wait checks for four rows.
        app.login("bob", "bob123");
        app.top(EntitiesActivity.class);
        app.await(() -> app.rows().size() == 4, "the projects");
        app.menu("Filter");
        app.top(FiltersActivity.class);
    }

    /** Opens the screen's floating action menu and taps its item with this label (the open main button for its own action). */
    private void fab(String label) {
        // The main button is a private field of the library's FloatingActionMenu, so reflection
        // reads it, and the first tap opens the menu.
        View menuButton = ReflectionHelpers.getField(app.view(FloatingActionMenu.class), "mMenuButton");
        app.tap(menuButton);
        // When no view shows the label, the main button is tapped again instead.
        app.tap(app.find(label) != null ? app.find(label) : menuButton);
    }

    /** The names of the filters on the Filters screen (the label, or the hint of an empty one). */
    private List<String> filters() {
        ViewGroup rows = app.view(R.id.filterListLayout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.tapFieldLabel);
            CharSequence hint = ((TextView) rows.getChildAt(i).findViewById(R.id.tapFieldValue)).getHint();
            // An empty filter shows only its hint, so the hint names it, and a null hint becomes
            // the text "null".
            names.add(label.length() > 0 ? label.getText().toString() : String.valueOf(hint));
        }
        return names;
    }

    private void tapFilter(String name) {
        // The row index matches the order filters() returns, since both walk the children of the
        // same layout.
        app.tap(((ViewGroup) app.view(R.id.filterListLayout)).getChildAt(filters().indexOf(name)));
    }
}
