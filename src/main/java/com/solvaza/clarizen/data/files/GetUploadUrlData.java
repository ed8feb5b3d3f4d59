/*
 * Carries the URL to which a file upload is sent.
 */
package com.solvaza.clarizen.data.files;

public class GetUploadUrlData {
    public String uploadUrl;
}
