/*
 * Declares one callback that receives the target image control, the retrieved image bytes and a
 * context object supplied by the caller.
 */
package com.solvaza.clarizen.callbacks;

import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;

public interface RetrieveImageForEntityCallbackInterface {
    public void onComplete(ObjectImageControl view, byte[] data, Object context);
}
