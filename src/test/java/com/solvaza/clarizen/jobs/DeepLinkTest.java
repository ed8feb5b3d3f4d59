package com.solvaza.clarizen.jobs;

import android.webkit.WebView;

import com.solvaza.clarizen.AppDriver;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.EntitiesActivity;
import com.solvaza.clarizen.activities.HomeActivity;
import com.solvaza.clarizen.activities.ItemDetailActivity;
import com.solvaza.clarizen.activities.MainWebViewActivity;
import com.solvaza.clarizen.dataObjects.ObjectDetailGeneratorData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A link to the server's web application tapped outside the app, from the start. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private final AppDriver app = new AppDriver();

    @Test
    public void aLinkToAnItemLogsInAndOpensTheItem() {
        app.openLink(AppDriver.server().appLocation() + "/Task/3");
        app.pointAtServer();
        app.type(R.id.login_username, "bob");
        app.type(R.id.login_password, "bob123");
        app.tap(R.id.login_button);
        ItemDetailActivity item = app.top(ItemDetailActivity.class);
        assertEquals("/Task/3", ((ObjectDetailGeneratorData) item.getIntent().getSerializableExtra("Detail Data Object")).entityId);
    }

    @Test
    public void aLinkToAModuleOpensItsListAndAnyOtherLinkTheWebView() {
        app.login("alice", "alice123");
        app.top(HomeActivity.class);
        app.openLink(AppDriver.server().appLocation() + "/Milestone");
        assertEquals("Milestone", app.top(EntitiesActivity.class).getIntent().getStringExtra("typeName"));
        app.await(() -> app.find("Beta Release") != null, "the milestones");

        String other = AppDriver.server().host() + "/elsewhere/page";
        app.openLink(other);
        app.top(MainWebViewActivity.class);
        app.await(() -> app.view(WebView.class) != null, "the web view");
        assertEquals(other, shadowOf(app.<WebView>view(WebView.class)).getLastLoadedUrl());
    }
}
