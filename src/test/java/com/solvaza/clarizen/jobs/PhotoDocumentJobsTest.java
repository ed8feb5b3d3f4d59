/*
 * Drives the app through user steps to check that photos from a camera or gallery, and web page
 * links, become Document records linked to a project, and that they are shown afterwards.
 * openWebsiteRelaunch is the common start. It grants the camera permission, installs apps that
 * answer the capture and pick intents, signs in and opens the project. takePicture and
 * choosePicture then act as those apps by answering the last external intent the app sent, so each
 * must come right after the tap that sends it. Results are read from the server's store:
 * attachedDocuments lists linked document ids, assertJpeg checks the file's leading bytes and size
 * reads its dimensions.
 */
package com.solvaza.clarizen.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.JsonObject;
import com.solvaza.clarizen.AppDriver;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.ActionsOverlayViewActivity;
import com.solvaza.clarizen.activities.AddEditActivity;
import com.solvaza.clarizen.activities.EntitiesActivity;
import com.solvaza.clarizen.activities.ItemDetailActivity;
import com.solvaza.clarizen.activities.MultiSelectionActivity;
import com.solvaza.clarizen.standin.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Attach a photo to an item, create a document while picking one, from the start. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDocumentJobsTest {

    private final AppDriver app = new AppDriver();
    /**
     * The store behind the static AppDriver.server(). Assertions read documents, files and
     * attachment links from it rather than from the screen.
     */
    private final DataStore store = AppDriver.server().store();

    @Test
    public void aPhotoFromAnItemsCameraActionBecomesALinkedDocumentWhoseViewerShowsIt() {
        openWebsiteRelaunch();
        ItemDetailJobsTest.tab(app, "Properties");
        // On the Properties tab the More button opens the actions overlay, where Camera and then
        // Take Photo send the capture intent that takePicture answers.
        app.fab("More");
        app.top(ActionsOverlayViewActivity.class);
        app.tap("Camera");
        app.tap("Take Photo");
        takePicture();
        app.await(() -> app.find("Photo added") != null, "the snackbar");

        // Index 2 is the first link after the two the project already has, since the picker test
        // ends with four links after adding two.
        String document = attachedDocuments("/Project/1").get(2);
        assertEquals("Mobile Upload 1", store.get(document).get("Name").getAsString());
        assertEquals("image/jpeg", store.file(document).get("contentType").getAsString());
        assertJpeg(store.fileBytes(document));
        assertEquals("1200 x 900", size(store.fileBytes(document))); // under twice 800 px: kept as it is
        ItemDetailJobsTest.tab(app, "Documents");
        app.await(() -> app.find("Mobile Upload 1") != null, "the new document on the Documents tab");
        app.tap("Mobile Upload 1");
        app.top(ItemDetailActivity.class);
        // Tapping the new document opens another ItemDetailActivity. The photo counts as shown
        // once its image viewer turns VISIBLE.
        app.await(() -> app.view(R.id.image_file_viewer).getVisibility() == View.VISIBLE, "the photo in the file viewer");
    }

    @Test
    public void aRefusedUploadSaysSoAndTheDocumentFormThenSavesThePhoto() {
        // Reads the store's private organization object by reflection so the test can edit it in
        // place without a setter.
        JsonObject organization = ReflectionHelpers.getField(store, "organization");
        openWebsiteRelaunch();
        documentsTab();
        app.fab("Take Photo");
        organization.addProperty("allowUpload", false); // an administrator turns uploads off meanwhile
        // Uploads are switched off after Take Photo is tapped but before the picture comes back.
        // The refusal therefore hits the upload itself, not the offering of the action, which the
        // last test checks separately.
        try {
            takePicture();
            app.await(() -> app.find("Save failed") != null, "the error");
        } finally {
            // Restored in finally so a failed wait cannot leave uploads off for the retry below.
            organization.addProperty("allowUpload", true);
        }
        // Dismissing the error leads on to the document form with the photo kept.
        app.tap("OK");
        app.top(AddEditActivity.class); // the document form, with the photo, for another try
        app.menu("Done");
        app.await(() -> app.find("Photo added") != null, "the snackbar");
        // Six counts every Document in the store, the one saved by this retry among them.
        assertEquals(6, store.all("Document").size()); // the refused try left nothing behind
        String document = attachedDocuments("/Project/1").get(2);
        assertEquals("Mobile Upload 1", store.get(document).get("Name").getAsString());
        assertJpeg(store.fileBytes(document));
    }

    @Test
    public void aPhotoChosenFromTheGalleryOnTheDocumentsTabIsAttachedToTheItem() {
        openWebsiteRelaunch();
        documentsTab();
        // On the Documents tab, Choose Existing Photo sends the pick intent that choosePicture
        // answers with a registered content address.
        app.fab("Choose Existing Photo");
        choosePicture();
        app.await(() -> app.find("Photo added") != null, "the snackbar");
        app.await(() -> app.find("Mobile Upload 1") != null, "the new document on the Documents tab");
        assertJpeg(store.fileBytes(attachedDocuments("/Project/1").get(2)));
    }

    @Test
    public void photosTakenAndChosenInADocumentPickerAreCreatedTickedAndLinkedOnDone() {
        openDocumentPicker();
        app.fab("Take Photo");
        takePicture();
        // Each created document shows up in the picker's list before the next one is added.
        app.await(() -> app.find("Mobile Upload 1") != null, "the new document in the picker");
        app.fab("Choose Existing Photo");
        choosePicture();
        app.await(() -> app.find("Mobile Upload 2") != null, "the second document in the picker");
        app.menu("Done");
        app.top(ItemDetailActivity.class);
        List<String> names = new ArrayList<>();
        for (String document : attachedDocuments("/Project/1").subList(2, 4)) { // linked in the picker's own order
            assertJpeg(store.fileBytes(document));
            names.add(store.get(document).get("Name").getAsString());
        }
        // Sorted before comparing, so only the pair of names is checked, not which link got which
        // name.
        names.sort(null);
        assertEquals(Arrays.asList("Mobile Upload 1", "Mobile Upload 2"), names);
        // Four links in all: the two the project had plus the two made here, so nothing was linked
        // twice.
        assertEquals(4, attachedDocuments("/Project/1").size());
    }

    @Test
    public void aWebPageLinkMadeInADocumentPickerIsTickedAndOpensWithoutAScheme() {
        openDocumentPicker();
        app.fab("Web Page Link");
        app.top(AddEditActivity.class);
        // hinted finds the form field by its placeholder text.
        TextView url = app.hinted("Enter Url *");
        app.tap(url);
        // The address is typed without a scheme. The stored Url below keeps it that way.
        url.setText("example.com/menu");
        app.tap(app.hinted("Name *")); // an untouched name takes the link
        app.menu("Done");
        // Done on the link form returns to the picker, where the new link must appear as a row.
        app.top(MultiSelectionActivity.class);
        app.await(() -> app.find("example.com/menu") != null, "the new link in the picker");
        // The second Done, in the picker, is what creates the attachment link to the project.
        app.menu("Done");
        app.top(ItemDetailActivity.class);
        String document = attachedDocuments("/Project/1").get(2);
        JsonObject stored = store.get(document);
        assertEquals("example.com/menu", stored.get("Url").getAsString());
        assertEquals("/StorageType/Link to a Webpage", stored.get("StorageType").getAsString());
        app.await(() -> app.find("example.com/menu") != null, "the new link on the Documents tab");
        app.tap("example.com/menu");
        app.top(ItemDetailActivity.class);
        WebView web = app.view(R.id.web_file_viewer);
        app.await(() -> "http://example.com/menu".equals(shadowOf(web).getLastLoadedUrl()), "the page in the file viewer");
    }

    @Test
    public void withoutUploadsAllowedThePhotoActionsAreNotOfferedButWebPageLinkIs() {
        JsonObject organization = ReflectionHelpers.getField(store, "organization");
        // Switched off before the project is opened, so the screens are built without upload
        // actions from the start.
        organization.addProperty("allowUpload", false);
        try {
            openWebsiteRelaunch();
            ItemDetailJobsTest.tab(app, "Properties");
            app.fab("More");
            app.top(ActionsOverlayViewActivity.class);
            // Mark As is checked first so that the null for Camera means the overlay loaded
            // without it, not that it was still empty.
            assertNotNull(app.find("Mark As"));
            assertNull(app.find("Camera"));
            // Back closes the overlay and returns to the project's detail screen.
            app.back();
            documentsTab();
            assertNull(app.view(FloatingActionMenu.class)); // one button: Add/Remove alone
            app.fab("Add/Remove");
            app.top(MultiSelectionActivity.class);
            assertNull(app.view(FloatingActionMenu.class)); // one button: Web Page Link alone
            app.fab("Web Page Link");
            app.top(AddEditActivity.class);
        } finally {
            // Restored in finally so the flag does not stay off if an assertion above fails.
            organization.addProperty("allowUpload", true);
        }
    }

    // ------------------------------------------------------------------------------------------

    /** Bob opens the Website Relaunch project; his phone has a camera (allowed) and a gallery. */
    private void openWebsiteRelaunch() {
        // The app sees the CAMERA permission as granted, so no permission prompt comes between the
        // tap and the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Installs apps matching the capture action and a content-scheme pick, so the app's
        // external intents find a handler.
        app.installApp("camera", FileViewerJobTest.filter(MediaStore.ACTION_IMAGE_CAPTURE, null, null));
        app.installApp("gallery", FileViewerJobTest.filter(Intent.ACTION_PICK, "content", null));
        app.login("bob", "bob123");
        app.top(EntitiesActivity.class);
        app.await(() -> app.find("Website Relaunch") != null, "the projects");
        app.tap("Website Relaunch");
        app.top(ItemDetailActivity.class);
    }

    private void documentsTab() {
        ItemDetailJobsTest.tab(app, "Documents");
        // Style guide is one of the project's existing documents. Waiting for it makes later taps
        // act on a loaded tab.
        app.await(() -> app.find("Style guide") != null, "the documents");
    }

    /** The picker the Documents tab's Add/Remove opens. */
    private void openDocumentPicker() {
        openWebsiteRelaunch();
        documentsTab();
        app.fab("Add/Remove");
        app.top(MultiSelectionActivity.class);
        // Release notes is a document offered for picking. Its row shows the picker's list has
        // loaded.
        app.await(() -> app.find("Release notes") != null, "the documents to pick");
    }

    /** The camera app: writes its picture to the file behind the FileProvider address it was given and says OK. */
    private void takePicture() {
        // Takes the most recent external intent, so the capture must be the last thing the app
        // sent.
        Intent capture = app.externalIntents.get(app.externalIntents.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // FileProvider's private getPathStrategy is found by the address's authority. Its
        // getFileForUri maps the content address the app handed out back to the file it stands
        // for.
        Object paths = ReflectionHelpers.callStaticMethod(FileProvider.class, "getPathStrategy",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()), ClassParameter.from(String.class, output.getAuthority()));
        File file = ReflectionHelpers.callInstanceMethod(paths, "getFileForUri", ClassParameter.from(Uri.class, output));
        try {
            // A write failure becomes an AssertionError so the test fails instead of needing a
            // throws clause.
            Files.write(file.toPath(), picture());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // No result data is sent, since a capture writes its picture to the EXTRA_OUTPUT file
        // given in the intent.
        app.answerExternal(capture, Activity.RESULT_OK, null);
    }

    /** The gallery app: hands back the address of a picture the user picked. */
    private void choosePicture() {
        Intent pick = app.externalIntents.get(app.externalIntents.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Builds an address under the external images collection for the picked picture.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "77");
        // The shadow content resolver serves these bytes for that address, so the app can read the
        // picked picture.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture()));
        app.answerExternal(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private static byte[] picture() {
        // A 1200 x 900 bitmap, which the first test expects to find unchanged in the uploaded
        // file.
        Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90, so the bytes start with the markers assertJpeg looks for.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The ids of the documents linked to the item, oldest link first. */
    private List<String> attachedDocuments(String itemId) {
        List<String> ids = new ArrayList<>();
        // Walks every AttachmentLink in the order the store returns them and keeps those whose
        // Entity is the item.
        for (JsonObject link : store.all("AttachmentLink")) {
            if (itemId.equals(link.get("Entity").getAsString())) ids.add(link.get("Document").getAsString());
        }
        return ids;
    }

    private static void assertJpeg(byte[] bytes) {
        // Compares the first three bytes. Arrays.copyOf pads a shorter array with zeros, so a
        // short file fails the assertion instead of throwing.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}, Arrays.copyOf(bytes, 3));
    }

    private static String size(byte[] picture) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // decoded.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(picture, 0, picture.length, size);
        // For the bitmap from picture() this gives "1200 x 900".
        return size.outWidth + " x " + size.outHeight;
    }
}
