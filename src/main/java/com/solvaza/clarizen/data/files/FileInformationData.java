/*
 * Describes a file by its name, storage kind, URL and a file-type category taken from the nested
 * enum.
 */
package com.solvaza.clarizen.data.files;

import com.solvaza.clarizen.data.metadata.enums.StorageType;

public class FileInformationData {
    public String fileName;
    public StorageType storage;
    public FileType extendedInfo;
    public String url;

    /**
     * Categories that a file's extended info can take.
     */
    public enum FileType {
        Document,
        Word,
        Spreadsheet,
        Presentation,
        Image,
        PDF,
        Calendar,
        Link,
        GanttWidget,
        RoadmapWidget,
        Text
    }
}
