/*
 * Wraps the file information that describes a download.
 */
package com.solvaza.clarizen.data.files;

public class DownloadData {
    public FileInformationData fileInformation;
}
