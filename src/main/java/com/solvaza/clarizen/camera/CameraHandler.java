/*
 * Offers photo sources for an image upload and routes the choice to the top activity. The
 * constructor builds the source list from three flags. showForm either opens a single source
 * directly or hands an action-sheet view to the listener, and a click on the sheet maps its
 * position back into that list. The activity reports the picture through onBitmapCreated, which
 * forwards it to the listener.
 */
package com.solvaza.clarizen.camera;

import android.view.View;

import com.solvaza.clarizen.activities.BaseActivity;
import com.solvaza.clarizen.controls.controls.actionsSheet.ActionsSheet;
import com.solvaza.clarizen.data.actionSheet.ActionSheetData;
import com.solvaza.clarizen.dataObjects.UploadImageData;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;

import java.util.ArrayList;
import java.util.List;

public class CameraHandler implements ActionsSheet.ActionSheetListener {

    private boolean cameraEnabled = true;
    private boolean photoLibraryEnabled = true;
    private boolean savePhotoEnabled = true;
    private ActionsSheet actionsSheet;
    /**
     * Order matters: sheet positions index this list, and createCameraViewWithSource matches the
     * same strings.
     */
    private List<String> cameraSources = new ArrayList<String>();

    public CameraListener listener;

    public CameraHandler() {
        if (cameraEnabled) {
            cameraSources.add("Take Photo");
        }

        // Either library flag alone adds the gallery option; with all flags true, both entries are
        // present.
        if (photoLibraryEnabled || savePhotoEnabled) {
            cameraSources.add("Choose Existing Photo");
        }
    }

    public void showForm() {
        // One source opens directly with no sheet, and an empty list does nothing. The listener
        // must be set before the multi-source path runs.
        if (cameraSources.size() == 1) {
            createCameraViewWithSource(cameraSources.get(0));
        } else if (cameraSources.size() > 1) {
            actionsSheet = new ActionsSheet();
            actionsSheet.listener = this;

            listener.cameraHandlerDidCreateActionSheetView(this, actionsSheet.getActionSheetView(new ActionSheetData(null, cameraSources)));
        }
    }

    public boolean isEnabled() {
        return cameraSources.size() > 0;
    }

    // activity listener
    public void onBitmapCreated(UploadImageData uploadImageData) {
        listener.cameraHandlerFinishWithData(this, uploadImageData);
    }

    private void createCameraViewWithSource(String source) {
        // The cast expects the top activity to be a BaseActivity; a null top activity turns the
        // call into a no-op.
        BaseActivity currentActivity = (BaseActivity) ActivitiesDataManager.getTopActivity();

        if (currentActivity != null) {
            if (source.equals( "Take Photo" )) {
                currentActivity.openCamera(this);
            } else if (source.equals( "Choose Existing Photo" )) {
                currentActivity.openGalleryActivity(this);
            }
        }
    }

    @Override
    public void onActionSheetItemClicked(int position) {
        createCameraViewWithSource(cameraSources.get(position));
    }

    // callback_listener
    public interface CameraListener {
        void cameraHandlerDidCreateActionSheetView(CameraHandler cameraHandler, View view);

        void cameraHandlerFinishWithData(CameraHandler cameraHandler, UploadImageData uploadImageData);
    }
}
