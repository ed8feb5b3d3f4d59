/*
 * Gets the external image by opening baseActivity's gallery screen; the map constructor ignores
 * its data.
 */
package com.solvaza.clarizen.actionHandlers;

import java.util.Map;

public class ChooseExistingPhotoActionHandler extends ExternalImageActionHandler {
    public ChooseExistingPhotoActionHandler() {};

    public ChooseExistingPhotoActionHandler(Map<String, Object> data) {}

    @Override
    protected void getExternalImage() {
        baseActivity.openGalleryActivity(null);
    }
}
