/*
 * Checks how a document's file is shown on its detail screen and handed to other apps. A picture
 * is previewed and expanded in a zoom view. Once a viewer app is installed and storage permissions
 * are granted, the picture is saved to Downloads and offered through the FileProvider, and the
 * saved bytes are compared with the server's file. A file type the app cannot preview shows a
 * message, while a text file gets a button that sends a view intent. filter() builds the intent
 * filters for the installed apps.
 */
package com.solvaza.clarizen.jobs;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;

import com.solvaza.clarizen.AppDriver;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.ExpendedViewerActivity;
import com.solvaza.clarizen.activities.HomeActivity;
import com.solvaza.clarizen.activities.ItemDetailActivity;
import com.solvaza.clarizen.controls.controls.fileViewer.ImageZoomView;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** View a document's file, expand it and open it in another app, from the start. */
@RunWith(RobolectricTestRunner.class)
public class FileViewerJobTest {

    private final AppDriver app = new AppDriver();

    @Test
    public void aPictureDocumentShowsItsFileExpandsAndOpensInAnotherApp() throws Exception {
        openDocument("Wireframes");
        // A document opens on its File Viewer tab.
        assertEquals("File Viewer", ItemDetailJobsTest.tabs(app).get(0));
        app.await(() -> app.view(R.id.image_file_viewer).getVisibility() == View.VISIBLE, "the picture");
        app.fab("Expand");
        // The expand intent is kept so the same screen can be started again after a simulated
        // restart.
        Intent expanded = app.top(ExpendedViewerActivity.class).getIntent();
        assertEquals(View.VISIBLE, app.view(ImageZoomView.class).getVisibility());
        app.back();

        app.installApp("viewer", filter(Intent.ACTION_VIEW, null, "image/*"));
        // Saving to Downloads needs both storage permissions granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.top(ItemDetailActivity.class);
        app.fab("Open in APP");
        // The last outgoing intent wraps the view intent in EXTRA_INTENT, the way a chooser does.
        Intent view = app.externalIntents.get(app.externalIntents.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", view.getType());
        // Android 7+ refuses file:// Uris to other apps: the file in Downloads goes through the FileProvider.
        assertEquals("content://com.solvaza.clarizen.fileprovider/downloads/wireframes.png", view.getData().toString());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "wireframes.png");
        // The file written to Downloads holds the same bytes the server stores for the document.
        assertArrayEquals(AppDriver.server().store().fileBytes("/Document/1"), Files.readAllBytes(saved.toPath()));

        ReflectionHelpers.<Map<?, ?>>getStaticField(ActivitiesDataManager.class, "objectsData").clear(); // the process was restarted
        // With the static data map empty, the expanded viewer must still start from its own
        // intent.
        app.start(expanded);
        app.top(ExpendedViewerActivity.class);
    }

    @Test
    public void aDocumentTheAppCannotPreviewSaysSoAndATextFileOffersToOpenIt() {
        openDocument("Roadmap");
        // A file of type shortcut gets a message instead of a preview.
        app.await(() -> app.find("Cannot preview file of type shortcut") != null, "the message");
        app.back();
        app.installApp("reader", filter(Intent.ACTION_VIEW, null, "text/plain"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap("Release notes");
        app.top(ItemDetailActivity.class);
        app.await(() -> app.find("View file") != null, "the view-file button"); // no thumbnail for a text file
        app.tap("View file");
        Intent view = app.externalIntents.get(app.externalIntents.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", view.getType());
    }

    private void openDocument(String name) {
        app.login("alice", "alice123");
        app.top(HomeActivity.class);
        app.openItem("Documents", name);
    }

    static IntentFilter filter(String action, String scheme, String type) {
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity intents carry CATEGORY_DEFAULT, so a filter without it would not match
        // startActivity calls.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        try {
            // A null scheme or type leaves that part out, and a malformed MIME type becomes an
            // unchecked IllegalArgumentException, so callers need no throws clause.
            if (type != null) filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalArgumentException(e);
        }
        return filter;
    }
}
