/*
 * Holds an image's type and its binary content as a string.
 */
package com.solvaza.clarizen.data.image;

public class DownloadImageData {
    public String imageType;
    public String imageBin;
}
