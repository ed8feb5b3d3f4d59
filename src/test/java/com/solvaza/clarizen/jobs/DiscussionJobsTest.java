/*
 * Follows a group's discussion feed, reached from a user's Groups tab: it opens a post's thread,
 * shows who liked the post and follows a link in the post's text. Posts render their text in a
 * WebView, so touch() sets the hit-test result Robolectric's shadow reports and sends a finger-up
 * event. The test then checks that a plain touch opens the thread and a touch on an anchor opens
 * the link. Tabs are read through static helpers on ItemDetailJobsTest.
 */
package com.solvaza.clarizen.jobs;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.solvaza.clarizen.AppDriver;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.HomeActivity;
import com.solvaza.clarizen.activities.ItemDetailActivity;
import com.solvaza.clarizen.activities.SocialWebViewActivity;
import com.solvaza.clarizen.social.SocialDrillDownActivity;
import com.solvaza.clarizen.social.SocialLikesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group's discussions, a thread with its replies, who liked a post and a link in a post, from the start. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionJobsTest {

    private final AppDriver app = new AppDriver();

    @Test
    public void aGroupsDiscussionsTabShowsTheFeedAThreadWhoLikedAndALink() {
        app.login("alice", "alice123");
        app.top(HomeActivity.class);
        app.openItem("Users", "Carol Chen");
        ItemDetailJobsTest.tab(app, "Groups");
        app.await(() -> app.find("Design Team") != null, "carol's groups");
        app.tap("Design Team");
        app.top(ItemDetailActivity.class);
        // A group opens on its Discussions tab first.
        assertEquals("Discussions", ItemDetailJobsTest.tabs(app).get(0));
        // The newest reply's text shows that the feed has loaded.
        app.await(() -> app.find("Dark variants follow next week.") != null, "the feed with the newest reply");
        View post = post(1); // newest first: Alice's note, then Carol's post
        assertEquals("Carol Chen", text(post, R.id.socialLabel));
        // The post's like counter must read 2.
        assertEquals("2", text(post, R.id.discussionLikeMoreNumberOfLikesLabel));

        // A touch with no link counts as a tap on the post and opens its thread.
        touch(post, null);
        app.top(SocialDrillDownActivity.class);
        // Three rows: the post itself plus its two replies.
        app.await(() -> app.view(R.id.socialDrillDownListView) != null
                && ((ListView) app.view(R.id.socialDrillDownListView)).getAdapter().getCount() == 3, "the post and its two replies");
        assertTrue(app.texts().containsAll(Arrays.asList("Carol Chen", "Alice Archer")));
        app.back();

        // The likes container opens the list of who liked the post.
        app.tap(post.findViewById(R.id.discussionLikeMoreLikesContainer));
        app.top(SocialLikesActivity.class);
        app.await(() -> app.find("Bob Brennan") != null, "who liked the post");
        assertTrue(app.texts().contains("Alice Archer"));
        app.back();

        // A touch on an anchor opens the link in the app's own web view.
        touch(post, "https://example.com/style-guide");
        app.top(SocialWebViewActivity.class);
        app.await(() -> app.view(WebView.class) != null, "the page");
        assertEquals("https://example.com/style-guide", shadowOf(app.<WebView>view(WebView.class)).getLastLoadedUrl());
    }

    /** The feed's row at this position. */
    private View post(int position) {
        ListView feed = app.view(R.id.social_list_view);
        // Child views exist only for laid-out rows, so the adapter position is shifted by the
        // first visible position; for example, position 1 with the list at 0 is child 1.
        return feed.getChildAt(position - feed.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** Lifts a finger from the post's text, on a link in it when one is given. */
    private void touch(View post, String link) {
        WebView body = post.findViewById(R.id.socialWebView);
        // UNKNOWN_TYPE with no extra reports plain text under the finger, while SRC_ANCHOR_TYPE
        // with the URL reports a link.
        shadowOf(body).setHitTestResult(ShadowWebView.createHitTestResult(
                link == null ? WebView.HitTestResult.UNKNOWN_TYPE : WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        // Only ACTION_UP is sent, at (10, 10) inside the body, with zero times and no meta state.
        body.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Lets the app handle the touch before the caller checks the top screen.
        app.settle();
    }
}
