/*
 * Empty implementation of the image callback: onComplete ignores the control, the received bytes
 * and the context.
 */
package com.solvaza.clarizen.callbacks;

import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;

public class RetrieveImageForEntityCallback implements RetrieveImageForEntityCallbackInterface {

    @Override
    public void onComplete(ObjectImageControl view, byte[] data, Object context) {
    }
}
