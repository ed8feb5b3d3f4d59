/*
 * Provides the shared behavior of the app's screens. On creation each activity installs a crash
 * handler and is registered with ActivitiesDataManager, and the manager also drives back
 * navigation and module switching. The class runs camera and gallery picks and turns each result
 * into UploadImageData, which goes to the stored CameraHandler and then to the BitmapListener.
 * Item selection runs a DetailGenerator with this activity as listener. On success a Receiver for
 * "itemEdit" broadcasts is registered before the detail screen starts for result, and it is
 * dropped on the first broadcast or when that screen returns.
 */
package com.solvaza.clarizen.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.camera.CameraHandler;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.controls.controls.floatingActionButton.FloatingActionButtonControl;
import com.solvaza.clarizen.data.social.FeedEntity;
import com.solvaza.clarizen.dataObjects.ObjectDetailGeneratorData;
import com.solvaza.clarizen.dataObjects.UploadImageData;
import com.solvaza.clarizen.entityDetail.DetailGenerator;
import com.solvaza.clarizen.handlers.ExceptionHandler;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.PermissionHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.interfaces.ActivityItemInterface;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseActivity extends AppCompatActivity implements DetailGenerator.DetailGeneratorListener {
	/**
	 * Handler that receives the next picked or captured image. It is kept until replaced, and
	 * openCamera(null) leaves the previous one in place.
	 */
	private CameraHandler cameraHandler;  //keep the reference
    /**
     * Second receiver of picked or captured images, called after cameraHandler.
     */
    public BitmapListener listener;
    /**
     * Set while a detail screen opened from here may still send an "itemEdit" broadcast;
     * resetReceiver clears it.
     */
    private Receiver receiver;
    /**
     * When true, the next detail screen opens without a back button and the stack is popped to the
     * root. detailGeneratorOnGenerateDone resets it.
     */
    private boolean itemSelectedAsRoot = false;

    protected void setItemSelectedAsRoot(boolean itemSelectedAsRoot) {
        this.itemSelectedAsRoot = itemSelectedAsRoot;
    }

    /**
     * Temporary file the camera writes into. openCamera sets it, and it is deleted after the
     * result is read or the capture is cancelled.
     */
    private File mPhotoFile = null;
    /**
     * Null before the first resume and after finish, true while resumed, false while paused.
     */
    protected Boolean appInFront = null;

    private Snackbar tbSnackbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each created activity replaces the process-wide default uncaught exception handler with
        // one bound to itself.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        // Deep-link activities are not registered with the manager.
        if (!(this instanceof MobileDeepLinkingActivity)) {
            ActivitiesDataManager.setActivity(this);
        }
        // The status bar turns red whenever isConnectedToTB reports true at creation.
        if (APP.network().isConnectedToTB()) {
            setStatusBarAsRed();
        }
    }

    protected void setStatusBarAsRed() {
        UIHelper.setStatusBarColor(getWindow(), Color.RED);
    }

    /**
     * Besides finishing, this clears the front-state flag and unregisters the activity from the
     * manager.
     */
    public void finish() {
        super.finish();
        appInFront = null;
        ActivitiesDataManager.removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appInFront = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        appInFront = true;
    }

    @Override
    public void onBackPressed() {
    	// When the manager reports that it handled a shown view (see addViewInTopActivity), the
    	// back press goes no further.
    	if (ActivitiesDataManager.handleShownViews()) {
            return;
        }

        // Backing out to the login screen would leave the app, so the user must confirm first.
        // EXIT finishes both the login activity and this one, and STAY only closes the dialog.
        final Activity prevActivity = ActivitiesDataManager.getActivityBeforeMe(this);
        if (prevActivity instanceof LoginActivity) {
            final BaseActivity that = this;
            new AlertDialog.Builder(this).setMessage("Are you sure you like to exit?").
            setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivitiesDataManager.removeActivity(prevActivity);
                    prevActivity.finish();

                    that.finish();
                }
            }).setNegativeButton("STAY", null).show();
        } else {
            // Otherwise this activity is unregistered before the default back handling closes it.
            ActivitiesDataManager.removeActivity(this);
            super.onBackPressed();
        }
    }

    /**
     * Opens the screen for a module name, then pops the manager back to its root activity.
     * "Social" opens the home screen and is passed on as "Home". "Home" and "Timesheet" get their
     * own screens, and any other name opens EntitiesActivity with that name in "typeName". A null
     * or empty name opens EmptyModuleActivity.
     */
    protected void startActivityWithType(String typeName) {
        if (typeName != null && !typeName.isEmpty()) {
            Intent intent;
            switch (typeName) {
                case "Social":
                    intent = new Intent(this, HomeActivity.class);
                    typeName = "Home";
                    break;
                case "Home":
                    intent = new Intent(this, HomeActivity.class);
                    break;
                case "Timesheet":
                    intent = new Intent(this, TimesheetActivity.class);
                    break;
                default:
                    intent = new Intent(this, EntitiesActivity.class);
            }
            intent.putExtra("typeName", typeName);

            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

            ActivitiesDataManager.popToRootActivity();
        }else {
            startActivity(new Intent(this, EmptyModuleActivity.class));
            ActivitiesDataManager.popToRootActivity();
        }
    }

    protected Activity getTopActivity() {
        return ActivitiesDataManager.getTopActivity();
    }

    /**
     * Adds the view over the content of the top activity, which need not be this one. The view is
     * recorded with the manager, whose handleShownViews is consulted first on every back press.
     */
    protected void addViewInTopActivity(View view) {
        ViewGroup content = (ViewGroup) getTopActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        content.addView(view);
        ActivitiesDataManager.setShownViews(view);
    }

    /**
     * Marks the selection as root before the usual flow. As a result the detail screen shows no
     * back button, and the stack is popped to the root once that screen starts.
     */
    protected  void onItemSelectedAsRoot(GenericEntity entityBase, String actionId) {
        setItemSelectedAsRoot(true);
        onItemSelected(entityBase, actionId);
    }

    /**
     * Starts detail generation behind a waiting view, and each of the generator callbacks below
     * removes that view. A non-empty actionId is passed on as the generator's link id.
     */
    public void onItemSelected(GenericEntity entityBase, String actionId) {
    	UIHelper.showWaitingProgressView(getApplicationContext());
        DetailGenerator gen = new DetailGenerator().initWithEntityId(entityBase);
        gen.listener = this;
        if (null != actionId && !actionId.isEmpty()) {
            gen._linkId = actionId;
        }
        gen.generate();
	}

    /**
     * Returns the first child of the window's content frame, which is the layout the activity set,
     * or null when nothing is set.
     */
    protected ViewGroup getActivityContentView() {
        ViewGroup viewGroup = (ViewGroup) this.findViewById(android.R.id.content);
        if (viewGroup != null && viewGroup.getChildCount() > 0) {
            return (ViewGroup) viewGroup.getChildAt(0);
        }
        return null;
    }

    protected void showWaitingViewInContentView() {
    	UIHelper.showWaitingProgressView(this, getActivityContentView());
    }

    //camera/gallery methods
    public void openGalleryActivity(CameraHandler cameraHandler) {
        this.cameraHandler = cameraHandler;
        // Picks from external image media. The result returns under SELECT_IMAGE, and a toast
        // appears when no app can handle the pick.
        Intent pickPictureIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        if (pickPictureIntent.resolveActivity(getPackageManager()) != null) {
            // Request code SELECT_IMAGE marks a gallery pick in onActivityResult.
            startActivityForResult(pickPictureIntent, Constants.SELECT_IMAGE);
        } else {
            Toast.makeText(this, "No gallery available for open", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the previous handler when called with null, as happens on the retry after permission
     * is granted. With permission, it creates a temporary JPEG and passes its content URI as
     * EXTRA_OUTPUT so the camera app writes the full image there.
     */
    public void openCamera(CameraHandler cameraHandler) {
        if (cameraHandler != null) {
            this.cameraHandler = cameraHandler;
        }
        if (PermissionHelper.isCameraPermissionOn()) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                try {
                    // A failed creation is only logged, and with no file the camera is not
                    // launched.
                    mPhotoFile = createImageFile();
                } catch (IOException ex) {
                    Log.i("open camera", ex.getMessage());
                }
                // Continue only if the File was successfully created
                if (mPhotoFile != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFromFile());
                    startActivityForResult(takePictureIntent, Constants.TAKE_PICTURE);
                }
            }
        }else {
            // Request code CAMERA_PERMISSION_REQUEST comes back to onRequestPermissionsResult,
            // which reopens the camera once the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, Constants.CAMERA_PERMISSION_REQUEST);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled. A grant reopens the camera with the previously
        // stored handler, and a denial or an empty result does nothing.
        if (requestCode == Constants.CAMERA_PERMISSION_REQUEST) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera(null);
            }
        }
    }

    /**
     * Content URI for mPhotoFile through FileProvider, using the app's fixed authority string.
     */
    private Uri getUriFromFile() {
        return FileProvider.getUriForFile(BaseActivity.this,
                "com.solvaza.clarizen.fileprovider",
                mPhotoFile);
    }

    /**
     * Creates an empty temp file in the app's external Pictures directory. Its name is JPEG_ plus
     * a yyyyMMdd_HHmmss timestamp and an underscore, followed by a random suffix from
     * createTempFile and a .jpg extension.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    //hidden methods
    public void openHiddenActivity() {
        startActivity(new Intent(this, HiddenSettingsActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request ITEM_DETAIL is the detail screen. Its receiver is dropped when the screen
        // returns, whether or not a broadcast arrived.
        if (requestCode == Constants.ITEM_DETAIL) {
            resetReceiver();
        }
        // A gallery pick is loaded into a full bitmap from its URI. Cancelled or empty results are
        // ignored, and a load failure is only logged.
        if (requestCode == Constants.SELECT_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                try {
                    UploadImageData imageData = new UploadImageData();
                    imageData.bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    imageData.intentUri = data.getData();
                    if (cameraHandler != null) {
                        cameraHandler.onBitmapCreated(imageData);
                    }
                    if(listener != null) {
                        listener.returnedBitmap(imageData);
                    }

                } catch (IOException e) {
                    Log.i("BaseActivity", e.getMessage());
                }
            }

        }else if (requestCode == Constants.TAKE_PICTURE) {
            // A capture is read from mPhotoFile, and its EXIF data is read before
            // getBitmapFromPath deletes the file.
            if (resultCode == RESULT_OK) {
                UploadImageData imageData = new UploadImageData();
                try {
                    imageData.fileExif = new ExifInterface(mPhotoFile.getAbsolutePath());
                } catch (IOException e) {
                    Log.i("Get image Exif: ", e.getMessage());
                }

                // When no data intent comes back, the URI falls back to the file's content URI.
                // This must come before getBitmapFromPath, which sets mPhotoFile to null after
                // deleting the file.
                imageData.intentUri = data != null ? data.getData() : getUriFromFile();
                imageData.bitmap = getBitmapFromPath();

                if (cameraHandler != null) {
                    cameraHandler.onBitmapCreated(imageData);
                }
                if(listener != null) {
                    listener.returnedBitmap(imageData);
                }
            } else if (mPhotoFile != null) {
                if (mPhotoFile.delete()) {
                    mPhotoFile = null;
                }
            }
        }
    }

    /**
     * Decodes the captured file as RGB_565, which uses two bytes per pixel, so a 4000x3000 photo
     * takes about 24 MB instead of 48 MB. The file is then deleted. Returns null when there is no
     * file.
     */
    private Bitmap getBitmapFromPath() {
        Bitmap bitmap = null;
        if (mPhotoFile != null) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mPhotoFile.getAbsolutePath(), options);
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;

            bitmap = BitmapFactory.decodeFile(mPhotoFile.getAbsolutePath(),options);

            //be sure to remove
            if (!mPhotoFile.delete()) {
                Log.i("Delete temp camera file", ": fail to delete file -> " + mPhotoFile.getAbsolutePath());
            } else {
                mPhotoFile = null;
            }
        }
        return bitmap;
    }

    //DetailGeneratorListener
    @Override
    public void detailGeneratorOnGenerateDone(Class cls, ObjectDetailGeneratorData data) {
        // On success a receiver for "itemEdit" broadcasts is registered, reusing an existing one.
        // The detail screen of class cls then starts for result under ITEM_DETAIL with the
        // generated data, and its back-button extra is the inverse of itemSelectedAsRoot.
        UIHelper.removeWaitingProgressView();
        IntentFilter filter = new IntentFilter("itemEdit");
        if (receiver == null) {
            receiver = new Receiver();
        }
        UIHelper.registerAppReceiver(this, receiver, filter);
        Intent intent = new Intent(this, cls);
        intent.putExtra("Detail Data Object", data);
        intent.putExtra("Detail show back button", !itemSelectedAsRoot);
        startActivityForResult(intent, Constants.ITEM_DETAIL);
        //be sure to reset the flag to false
        if (this.itemSelectedAsRoot) {
            // For a root selection, the stack below is popped only after the detail screen has
            // started.
            ActivitiesDataManager.popToRootActivity();
            this.itemSelectedAsRoot = false;
        }
    }

    @Override
    public void detailGeneratorOnGenerateWithMessage(String message) {
        // The message and error callbacks only remove the waiting view and report. No detail
        // screen starts and no receiver is registered.
        UIHelper.removeWaitingProgressView();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void detailGeneratorOnGenerateWithMessageId(int messageId) {
        UIHelper.removeWaitingProgressView();
        Toast.makeText(this, getResources().getString(messageId), Toast.LENGTH_LONG).show();
    }

    @Override
    public void detailGeneratorOnGenerateError(ErrorMessage error) {
        UIHelper.removeWaitingProgressView();
        error.show();
    }

    /**
     * Unregisters itself on the first broadcast, so at most one edit result is handled for each
     * detail screen.
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent i) {
            resetReceiver();
            String actionType = i.getStringExtra("actionType");
            handleBroadcast(actionType);
        }
    }

    /**
     * Only "editDone" triggers a refresh, and only in activities that implement
     * ActivityItemInterface. Other action types are ignored.
     */
    private void handleBroadcast (String actionType) {
        if (actionType.equals("editDone") && this instanceof ActivityItemInterface) {
            ((ActivityItemInterface) this).didFinishUpdate();
        }
    }

    /**
     * A second call finds null and does nothing, so both the broadcast and the ITEM_DETAIL result
     * can call it.
     */
    private void resetReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Base versions return no floating action button and ignore social item selection.
     */
    public FloatingActionButtonControl getFloatingActionButtonControl() {
        return null;
    }

    public void onSocialItemSelected(FeedEntity feedEntity) {}

    /**
     * Receives each UploadImageData built in onActivityResult, after cameraHandler has received
     * it.
     */
    public interface BitmapListener{
        void returnedBitmap(UploadImageData imageData);
    }
}
