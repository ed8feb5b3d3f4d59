/*
 * Supplies the external image for its parent handler by opening the camera from baseActivity.
 */
package com.solvaza.clarizen.actionHandlers;

import java.util.Map;

public class TakePhotoActionHandler extends ExternalImageActionHandler{

    public TakePhotoActionHandler() {
    }

    public TakePhotoActionHandler( Map<String, Object> params ) {
    }

    @Override
    protected void getExternalImage() {

        baseActivity.openCamera(null);

    }

}
