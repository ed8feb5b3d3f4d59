/*
 * Robolectric tests of the login screen through AppDriver: the check that refuses an empty field,
 * switching between the single sign-on and regular forms, which screen each test user lands on,
 * and the server's error for a wrong password. The empty-field test counts
 * AppDriver.server().received() before and after the tap, which shows no request left the app.
 */
package com.solvaza.clarizen.jobs;

import com.solvaza.clarizen.AppDriver;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.EntitiesActivity;
import com.solvaza.clarizen.activities.HomeActivity;
import com.solvaza.clarizen.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log in with user name and password, from the start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final AppDriver app = new AppDriver();

    @Test
    public void emptyUserNameIsRefusedWithoutAsking() {
        app.launch();
        // Counts the requests so far, so that an equal count after the tap proves none was sent.
        int before = AppDriver.server().received().size();
        app.type(R.id.login_password, "alice123");
        app.tap(R.id.login_button);
        assertEquals("Please fill User or Password", app.toast());
        assertEquals(before, AppDriver.server().received().size());
        assertTrue(app.top() instanceof LoginActivity);
    }

    @Test
    public void switchingToSingleSignOnAndBackLeavesOneForm() {
        app.launch();
        app.tap("Login with SSO");
        app.tap(R.id.login_change_to_regular);
        // Switching back removes the single sign-on form rather than adding a second one: the link
        // text appears once and the org id field is gone.
        assertEquals(1, Collections.frequency(app.texts(), "Login with SSO"));
        assertNull(app.view(R.id.login_sso_org_id));
    }

    @Test
    public void userWithHomeLandingPageLandsOnHomeWithTheNavigationPanelFilled() {
        app.login("alice", "alice123");
        app.top(HomeActivity.class);
        app.openNavigationPanel();
        // The panel's modules load after it opens, so the test waits until two of them are shown.
        app.await(() -> app.find("Projects") != null && app.find("Timesheet") != null, "the navigation panel's modules");
        app.back();
        assertTrue(app.texts().contains("My Tasks"));
    }

    @Test
    public void userWithModuleLandingPageLandsOnThatList() {
        app.login("bob", "bob123");
        EntitiesActivity list = app.top(EntitiesActivity.class);
        // The list is opened for the Project type, passed in the typeName extra.
        assertEquals("Project", list.getIntent().getStringExtra("typeName"));
        app.await(() -> app.find("Website Relaunch") != null, "the projects in the list");
        app.openNavigationPanel();
        assertTrue(app.find("Milestones") != null);
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() {
        app.login("alice", "wrong");
        // The toast text comes from the server's answer, not from the app's own empty-field check.
        app.await(() -> "Invalid user name or password".equals(app.toast()), "the server's error");
        // After the refusal the login screen is still on top.
        assertTrue(app.top() instanceof LoginActivity);
    }
}
