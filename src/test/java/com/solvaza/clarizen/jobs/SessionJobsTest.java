/*
 * Checks sign-in settings, hidden settings, session renewal after expiry, sign-out, the navigation
 * shell, the crash screen and the offline notice by driving the app and reading the server's
 * record of received requests. received counts exact request lines such as the login POST. Since
 * that record spans the run, tests take a count before acting and compare the difference.
 * alicesHome is the common start: sign in and wait for the home screen's My Tasks tile. Tests that
 * change shared state, such as a password or the security manager, restore it in finally.
 */
package com.solvaza.clarizen.jobs;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.AppDriver;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.ChangeServerActivity;
import com.solvaza.clarizen.activities.ClarizenErrorActivity;
import com.solvaza.clarizen.activities.EntitiesActivity;
import com.solvaza.clarizen.activities.HiddenSettingsActivity;
import com.solvaza.clarizen.activities.HomeActivity;
import com.solvaza.clarizen.activities.ItemDetailActivity;
import com.solvaza.clarizen.activities.ListViewActivity;
import com.solvaza.clarizen.activities.LoginActivity;
import com.solvaza.clarizen.controls.controls.login.LoginLogoControl;
import com.solvaza.clarizen.dataObjects.ListViewData;
import com.solvaza.clarizen.dataObjects.ObjectDetailGeneratorData;
import com.solvaza.clarizen.helpers.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The session and the app's shell, from the start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    /**
     * Path prefix of the API requests, joined with a method and a service name to match received
     * request lines.
     */
    private static final String API = "/_apiv2/services/";
    private static final String OFFLINE = "Uh oh Looks like, your internet connection is down";

    private final AppDriver app = new AppDriver();

    /**
     * Frequency of one exact request line, for example "POST
     * /_apiv2/services/authentication/login".
     */
    private static int received(String request) {
        return Collections.frequency(AppDriver.server().received(), request);
    }

    /**
     * The detail screen's item comes from its intent extra. Tests compare its entityId.
     */
    private static ObjectDetailGeneratorData item(ItemDetailActivity screen) {
        return (ObjectDetailGeneratorData) screen.getIntent().getSerializableExtra("Detail Data Object");
    }

    private void alicesHome() {
        app.login("alice", "alice123");
        app.top(HomeActivity.class);
        app.await(() -> app.find("My Tasks") != null, "the home screen");
    }

    @Test
    public void loginSettingsSwitchToSandboxIsKeptOnlyOnSave() {
        app.launch();
        app.tap("Settings");
        app.tap(R.id.switch_server);
        // The dialog is cancelled rather than saved, so the preference below must still be false.
        ShadowDialog.getLatestDialog().cancel();
        app.settle();
        assertFalse(APP.preferences().getBoolean("preferencesKeyConnectedToTb", false));

        app.tap("Settings");
        Switch sandbox = app.view(R.id.switch_server);
        assertFalse(sandbox.isChecked());
        app.tap(sandbox);
        app.tap("Save");
        // Save stores the sandbox choice, and the login screen then shows the sandbox notice with
        // a red status bar.
        assertTrue(APP.preferences().getBoolean("preferencesKeyConnectedToTb", false));
        assertTrue(app.find("Connected to Sandbox") != null);
        assertEquals(Color.RED, app.top().getWindow().getStatusBarColor());
    }

    @Test
    public void tenTapsOnTheLogoOpenHiddenSettingsWhoseServerPageTakesOnlyServerLinks() {
        app.launch();
        LoginLogoControl logo = app.view(LoginLogoControl.class);
        // Ten clicks on the logo control open the hidden settings.
        for (int i = 0; i < 10; i++) {
            logo.performClick();
        }
        app.top(HiddenSettingsActivity.class);
        assertTrue(((TextView) app.view(R.id.hidden_version)).getText().toString().endsWith("app version: 1"));
        app.tap("Change Server");
        WebView page = app.view(R.id.change_server_web);

        // A link that is not a server link is refused with a toast, and the change-server screen
        // stays on top.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:9/elsewhere");
        app.settle();
        assertEquals("This url is not supported", app.toast());
        assertTrue(app.top() instanceof ChangeServerActivity);

        // The server's own change link is taken and leads to the login screen for the new server.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, AppDriver.server().changeServerLink());
        app.top(LoginActivity.class);
        app.type(R.id.login_username, "bob");
        app.type(R.id.login_password, "bob123");
        app.tap(R.id.login_button);
        app.top(EntitiesActivity.class);
    }

    @Test
    public void aTimedOutSessionLogsInAgainWithTheStoredCredentialsAndResends() {
        alicesHome();
        // Ends every session on the server so the next request meets an expired session.
        AppDriver.server().store().endAllSessions();
        int logins = received("POST " + API + "authentication/login");
        app.tap("My Tasks");
        app.top(ListViewActivity.class);
        app.await(() -> app.find("Review budget") != null, "alice's tasks");
        // Exactly one extra login: the app signs in again once and then resends the list request.
        assertEquals(logins + 1, received("POST " + API + "authentication/login"));
    }

    @Test
    public void aReloginThatNoLongerWorksFailsThePendingRequestOnce() {
        alicesHome();
        JsonObject alice = AppDriver.server().store().user("1");
        // Changing the password makes the automatic sign-in fail.
        alice.addProperty("password", "changed");
        try {
            AppDriver.server().store().endAllSessions();
            int logins = received("POST " + API + "authentication/login");
            app.tap("My Tasks");
            app.await(() -> app.view(R.id.error_web_text) != null, "the request's error");
            WebView error = app.view(R.id.error_web_text);
            assertTrue(shadowOf(error).getLastLoadDataWithBaseURL().data.contains("Please, sign in"));
            // A single Error title shows that the pending request failed once, not once per retry.
            assertEquals(1, Collections.frequency(app.texts(), "Error"));
            assertEquals(logins + 1, received("POST " + API + "authentication/login"));
            assertTrue(app.top() instanceof HomeActivity);
        } finally {
            // Restored in finally so later tests can still sign in with the usual password.
            alice.addProperty("password", "alice123");
        }
    }

    @Test
    public void logOutFromThePanelEndsTheSessionAndClearsTheDevice() {
        alicesHome();
        app.openNavigationPanel();
        app.tap(R.id.more_options_container);
        app.tap("Log Out");
        app.tap("LOG OUT");
        app.top(LoginActivity.class);
        // One logout GET, with no retries.
        assertEquals(1, received("GET " + API + "authentication/logout"));
        // Signing out empties the app's preferences, removes its account and leaves the username
        // field empty.
        assertTrue(APP.preferences().getAll().isEmpty());
        assertEquals(0, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.solvaza.clarizen").length);
        assertEquals("", ((EditText) app.view(R.id.login_username)).getText().toString());
    }

    @Test
    public void aLogOutTheServerDoesNotTakeSaysSoAndKeepsTheUserSignedIn() {
        alicesHome();
        // Points the app at a path the server does not serve, so the logout request gets a 404.
        APP.network().setServerLocation(AppDriver.server().host() + "/nowhere"); // the logout gets a 404
        app.openNavigationPanel();
        app.tap(R.id.more_options_container);
        app.tap("Log Out");
        app.tap("LOG OUT");
        app.await(() -> app.find("Operation failed") != null, "the error");
        // The static progressView is null, so the progress indicator was taken down after the
        // failure.
        assertNull(ReflectionHelpers.getStaticField(UIHelper.class, "progressView"));
        assertTrue(app.top() instanceof HomeActivity);
        // The account remains, which keeps the user signed in.
        assertEquals(1, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.solvaza.clarizen").length);
    }

    @Test
    public void backOnTheFirstMainScreenAsksBeforeLeaving() {
        alicesHome();
        app.back();
        // STAY keeps the home screen. EXIT finishes it, leaving no activity on top.
        app.tap("STAY");
        assertTrue(app.top() instanceof HomeActivity);
        app.back();
        app.tap("EXIT");
        assertNull(app.top());
    }

    @Test
    public void aModuleTappedInTheNavigationPanelReplacesTheScreen() {
        alicesHome();
        app.openNavigationPanel();
        app.tap("Milestones");
        EntitiesActivity list = app.top(EntitiesActivity.class);
        // The module list is opened for the Milestone type through its typeName extra.
        assertEquals("Milestone", list.getIntent().getStringExtra("typeName"));
        app.await(() -> app.find("Beta Release") != null, "the milestones");
        app.back();
        // Since the list replaced home, it is now the first screen, so back asks before leaving.
        assertTrue(app.find("Are you sure you like to exit?") != null);
    }

    @Test
    public void myProfileInThePanelOpensMyUserItem() {
        alicesHome();
        app.openNavigationPanel();
        app.tap(R.id.more_options_container);
        app.tap("My Profile");
        // The profile opens the signed-in user's own item.
        assertEquals("/User/1", item(app.top(ItemDetailActivity.class)).entityId);
    }

    @Test
    public void aRecentItemOpensAndComesFirstOnHomeAfterwards() {
        alicesHome();
        app.tap("Design Approved");
        assertEquals("/Milestone/1", item(app.top(ItemDetailActivity.class)).entityId);
        // The toolbar's home button returns to the home screen.
        shadowOf(app.top()).clickMenuItem(android.R.id.home);
        app.top(HomeActivity.class);
        app.await(() -> app.find("Design Approved") != null, "the recent items again");
        List<String> texts = app.texts();
        // The item just opened is listed before Website Relaunch among the recent items.
        assertTrue(texts.indexOf("Design Approved") < texts.indexOf("Website Relaunch"));
    }

    @Test
    public void anActivityTileOpensItsList() {
        alicesHome();
        app.tap("My Projects");
        ListViewActivity list = app.top(ListViewActivity.class);
        assertEquals("/SubsystemView/MyProjects", ((ListViewData) list.getIntent().getSerializableExtra("List items")).viewId);
        app.await(() -> app.find("Website Relaunch") != null, "alice's projects");
        // Counted after the list has loaded, so only the reload on returning home adds one.
        int homes = received("POST " + API + "private/mobile/home");
        app.back();
        app.top(HomeActivity.class);
        app.await(() -> received("POST " + API + "private/mobile/home") == homes + 1, "home to reload");
    }

    @Test
    public void anUncaughtErrorOpensTheCrashScreenWithItsReport() {
        app.launch();
        // Allows every permission but stops System.exit with an exception, so the handler's exit
        // cannot end the test JVM.
        SecurityManager exitStopper = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the process ends here on a device");
            }
        };
        System.setSecurityManager(exitStopper);
        try {
            // Calls the app's default uncaught-exception handler directly with a known message.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("Something broke"));
        } catch (SecurityException processEnds) {
            // uncaughtException ends with System.exit
        } finally {
            // Removed in finally so later tests run without the exit check.
            System.setSecurityManager(null);
        }
        app.settle();
        app.top(ClarizenErrorActivity.class);
        app.tap("REPORT");
        Intent mail = app.externalIntents.get(app.externalIntents.size() - 1);
        assertEquals("mailto:crash-reports@mail.example", mail.getDataString());
        // The report intent's text carries the exception message.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Something broke"));
    }

    @Test
    public void theOfflineNoticeShowsWhileTheConnectionIsDown() {
        alicesHome();
        connect(false);
        app.await(() -> app.find(OFFLINE) != null, "the offline notice");
        connect(true);
        app.await(() -> app.find(OFFLINE) == null, "the notice to go");
    }

    private void connect(boolean on) {
        Context context = RuntimeEnvironment.getApplication();
        // An active Wi-Fi network when on. A null active network when off.
        NetworkInfo network = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        // Broadcasts the change with EXTRA_NO_CONNECTIVITY set to match, so receivers see the new
        // state, and then lets their work run.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
        app.settle();
    }
}
