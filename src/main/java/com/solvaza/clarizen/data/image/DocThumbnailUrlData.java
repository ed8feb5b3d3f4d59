/*
 * Carries the URL of a document thumbnail image.
 */
package com.solvaza.clarizen.data.image;

public class DocThumbnailUrlData {
    public String url;
}
