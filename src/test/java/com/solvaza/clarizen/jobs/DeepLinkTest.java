/*
 * Opens links to the server's web application as if they were tapped in another app, then checks
 * which screen the app ends on. With nobody logged in, a link first leads to the login.
 * logInFromALinkTo then signs in, and the test reads the item id the opened detail screen received
 * in its intent. The static list of opened activities is read by reflection to check that an
 * abandoned link leaves no detail screen behind.
 */
package com.solvaza.clarizen.jobs;

import android.app.Activity;
import android.webkit.WebView;

import com.solvaza.clarizen.AppDriver;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.EntitiesActivity;
import com.solvaza.clarizen.activities.HomeActivity;
import com.solvaza.clarizen.activities.ItemDetailActivity;
import com.solvaza.clarizen.activities.MainWebViewActivity;
import com.solvaza.clarizen.dataObjects.ObjectDetailGeneratorData;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A link to the server's web application tapped outside the app, from the start. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private final AppDriver app = new AppDriver();

    @Test
    public void aLinkToAnItemLogsInAndOpensTheItem() {
        // The id in the link's path, /Task/3, must reach the opened detail screen.
        logInFromALinkTo("/Task/3");
        assertEquals("/Task/3", openedItem());
    }

    @Test
    public void aLinkLeftAtTheLoginOpensNothingWhenALaterLinkLogsIn() {
        app.openLink(AppDriver.server().appLocation() + "/Task/3");
        app.back(); // leaves the login
        app.back(); // and the link's screen
        // The second link's item must be the one that opens.
        logInFromALinkTo("/Task/4");
        assertEquals("/Task/4", openedItem());
        // Every open detail screen, not only the top one, must show the second link's item.
        List<Activity> open = ReflectionHelpers.getStaticField(ActivitiesDataManager.class, "openedActivities");
        for (Activity screen : open) if (screen instanceof ItemDetailActivity) assertEquals("/Task/4", entityId(screen)); // not /Task/3 too
    }

    private void logInFromALinkTo(String item) {
        app.openLink(AppDriver.server().appLocation() + item);
        // pointAtServer runs after the link has opened the login and before the credentials are
        // typed.
        app.pointAtServer();
        app.type(R.id.login_username, "bob");
        app.type(R.id.login_password, "bob123");
        app.tap(R.id.login_button);
    }

    private String openedItem() {
        return entityId(app.top(ItemDetailActivity.class));
    }

    private static String entityId(Activity item) {
        // The detail screen receives its item id inside the serializable "Detail Data Object"
        // extra.
        return ((ObjectDetailGeneratorData) item.getIntent().getSerializableExtra("Detail Data Object")).entityId;
    }

    @Test
    public void aLinkToAModuleOpensItsListAndAnyOtherLinkTheWebView() {
        app.login("alice", "alice123");
        app.top(HomeActivity.class);
        app.openLink(AppDriver.server().appLocation() + "/Milestone");
        // A path naming only a type opens that type's list, with the type passed as the typeName
        // extra.
        assertEquals("Milestone", app.top(EntitiesActivity.class).getIntent().getStringExtra("typeName"));
        app.await(() -> app.find("Beta Release") != null, "the milestones");

        // A page on the server's host but outside the web application's location goes to the web
        // view, which must load the exact URL.
        String other = AppDriver.server().host() + "/elsewhere/page";
        app.openLink(other);
        app.top(MainWebViewActivity.class);
        app.await(() -> app.view(WebView.class) != null, "the web view");
        assertEquals(other, shadowOf(app.<WebView>view(WebView.class)).getLastLoadedUrl());
    }
}
