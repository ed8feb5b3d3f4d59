package com.solvaza.clarizen.jobs;

import android.webkit.WebView;

import com.google.gson.GsonBuilder;
import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.AppDriver;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.HomeActivity;
import com.solvaza.clarizen.activities.ListViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Single sign-on, and a sign-in with a token, from the start, against the stand-in server's sign-in pages. */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginTest {

    private static final String SIGN_IN_PAGE = "GET /app/Pages/Integrations/SAML/SamlRequest.aspx";

    private final AppDriver app = new AppDriver();

    /** From the start: the SSO form with the organization's user name, then the sign-in page. */
    private void signInWithSso() {
        app.launch();
        app.pointAtServer();
        app.tap("Login with SSO");
        app.tap("Login");
        assertTrue(app.toast().startsWith("Please enter Organization ID or User Name"));
        app.type(R.id.login_sso_org_id, "alice");
        app.tap("Login");
        signInOnThePage();
        app.top(HomeActivity.class);
    }

    /**
     * What the sign-in web view does, as Robolectric loads no pages: the page the app opened is
     * loaded, and the fragment's script gets what it reads there (#grantError, else
     * #samlApi_userId + "|" + #tokeData), encoded as a script's result is.
     */
    private void signInOnThePage() {
        WebView web = app.view(R.id.sso_web_view);
        String page = fetch(shadowOf(web).getLastLoadedUrl());
        String read = element(page, "grantError");
        if (read == null) {
            read = element(page, "samlApi_userId") + "|" + element(page, "tokeData");
        }
        web.getViewTreeObserver().dispatchOnPreDraw();
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(new GsonBuilder().disableHtmlEscaping().create().toJson(read));
        app.settle();
    }

    private static String element(String html, String id) {
        Matcher m = Pattern.compile("id=\"" + id + "\"[^>]*>(.*?)</").matcher(html);
        return m.find() ? m.group(1) : null;
    }

    private static String fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError("Cannot load " + url, e);
        }
    }

    @Test
    public void ssoSignsInOnTheWebPageAndAStoredTokenLaterSignsInStraightAway() {
        signInWithSso();
        app.back();
        app.tap("EXIT");
        app.launch();
        app.top(HomeActivity.class);
        assertEquals(1, Collections.frequency(AppDriver.server().received(), SIGN_IN_PAGE));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestSentAgain() {
        signInWithSso();
        AppDriver.server().store().expireAccessTokens();
        app.tap("My Tasks");
        app.top(ListViewActivity.class);
        app.await(() -> app.find("Review budget") != null, "alice's tasks");
        assertTrue(AppDriver.server().received().contains("GET /app/Pages/Service/OAuth/v2/MobileRefreshToken"));
    }

    @Test
    public void aTokenThatCannotBeRefreshedFailsThePendingRequest() {
        signInWithSso();
        String appLocation = APP.preferences().getString("preferencesAppLocation", null);
        APP.preferences().edit().putString("preferencesAppLocation", appLocation + "/nowhere").commit();
        AppDriver.server().store().expireAccessTokens();
        failedRequest("Please, sign in"); // the refresh gets a 404

        APP.preferences().edit().putString("preferencesAppLocation", appLocation).commit();
        AppDriver.server().store().endAllSessions();
        failedRequest("Token Revoked");
        failedRequest("Please, sign in"); // no token is left to refresh
    }

    /** Taps My Tasks, whose request fails with this message, and closes the message. */
    private void failedRequest(String message) {
        app.tap("My Tasks");
        app.await(() -> app.view(R.id.error_web_text) != null, "the request's error");
        WebView error = app.view(R.id.error_web_text);
        assertTrue(shadowOf(error).getLastLoadDataWithBaseURL().data.contains(message));
        app.tap("OK");
        assertTrue(app.top() instanceof HomeActivity);
    }
}
