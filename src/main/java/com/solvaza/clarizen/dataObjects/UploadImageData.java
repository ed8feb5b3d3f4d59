/*
 * Holds the source Uri, bitmap and EXIF metadata of an image to upload.
 */
package com.solvaza.clarizen.dataObjects;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

public class UploadImageData {
    public Uri intentUri;
    public Bitmap bitmap;
    public ExifInterface fileExif;
}
