/*
 * Loads a document entity's file information and thumbnail in one bulk request, decides how the
 * file can be previewed and reports the result through FileViewerListener.
 * initWithEntityIdAndListener adds the download request first and the thumbnail request second,
 * and bulkExecuteRequestSuccess reads the response items by those positions. For files stored on
 * the server it downloads the bytes and keeps them in fileData, which onShowInExternalApp later
 * writes to the public Downloads folder. getFileType and isObjectFileForExternalApp read fileInfo,
 * so they are meant for use after a successful response.
 */
package com.solvaza.clarizen.handlers;

import android.graphics.Bitmap;
import android.os.Environment;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.data.bulk.BulkResponseItem;
import com.solvaza.clarizen.data.files.DownloadData;
import com.solvaza.clarizen.data.files.FileInformationData;
import com.solvaza.clarizen.data.files.FileInformationData.FileType;
import com.solvaza.clarizen.data.image.DocThumbnailUrlData;
import com.solvaza.clarizen.data.metadata.enums.StorageType;
import com.solvaza.clarizen.helpers.ObjectImageHelper;
import com.solvaza.clarizen.network.NetworkManager;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.base.ResponseError.ErrorCode;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.network.files.DownloadDataRequest;
import com.solvaza.clarizen.network.image.DocThumbnailUrlRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileViewerHandler implements BulkExecuteRequest.Listener {

    /**
     * *     Listener told by the handler what to display
     */


    public FileViewerListener listener;
    private String entityId;
    /**
     * Set from the first response item when it succeeds; null until then.
     */
    private FileInformationData fileInfo;
    /**
     * Set only after a server-stored file has been downloaded; it stays null for url storage and
     * other storage types.
     */
    private byte[] fileData;

    public FileViewerHandler initWithEntityIdAndListener(String idEntityId, FileViewerListener handlerListener) {
        listener = handlerListener;
        entityId = idEntityId;
        List<BaseRequest> downloadRequest = new ArrayList<BaseRequest>();
        // The sub-requests get no listener of their own; their results come back as items of the
        // bulk response handled by this object.
        downloadRequest.add(new DownloadDataRequest(null, entityId));
        downloadRequest.add(new DocThumbnailUrlRequest(null, entityId));
        BulkExecuteRequest request = new BulkExecuteRequest(this, downloadRequest, true);
        APP.dataAccess().retrieve(request);
        return this;
    }


    /*
       * Check if external storage is available for read/write
       */
    private boolean isExternalStorageAvailable() {
        boolean isAvailable = false;
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount (MEDIA_MOUNTED_READ_ONLY) returns false,
        // because the file has to be written.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Returns null when nothing has been downloaded yet, storage is not writable, the name would
     * lead outside Downloads, or writing fails; otherwise it returns the written file.
     */
    public File onShowInExternalApp() {
        if ((fileData == null) || (fileInfo == null)){
            return null;
        }
        if (isExternalStorageAvailable() == false) {
            return null;
        }
        File downloadsDir = Environment
                .getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);
        // The file name comes from the server's file information and may contain path parts, which
        // the next check handles.
        File file = new File(downloadsDir.getAbsolutePath(), fileInfo.fileName);
        try {
            // Example: with Downloads at /sdcard/Download, a name "../x" resolves to /sdcard/x,
            // which does not start with "/sdcard/Download/", so null is returned.
            if (!isInsideFolder(downloadsDir, file)) {
                return null;
            }
            // An existing file with the same name is overwritten.
            FileOutputStream f = new FileOutputStream(file);
            try {
                f.write(fileData);
                f.flush();
            } finally {
                f.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    private boolean isInsideFolder(File folder, File file) throws IOException {
        // The trailing separator stops a sibling folder such as "Download2" from matching the
        // prefix "Download".
        String basePath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    public boolean isObjectFileForExternalApp() {
        // Any storage other than Url counts, including Server and any other storage type.
        if (fileInfo.storage != StorageType.Url) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps the file type to an extension-like string: Document and Word both give "doc", and a
     * null or unlisted type gives "*".
     */
    public String getFileType() {
        FileType type = fileInfo.extendedInfo;
        if (FileType.Document.equals(type) || FileType.Word.equals(type)) {
            return "doc";
        } else if (FileType.Image.equals( type)) {
            // Only the part after the last dot is used: "photo.jpg" gives "jpg", "a.b.png" gives
            // "png", and a name without a dot gives "*".
            String[] result = fileInfo.fileName.split("\\.");
            if (result.length > 1) {
                return result[result.length - 1];
            } else {
                return "*";
            }
        } else if (FileType.PDF.equals( type)) {
            return "pdf";
        } else if (FileType.Presentation.equals( type)) {
            return "ppt";
        } else if (FileType.Spreadsheet.equals( type)) {
            return "xls";
        } else if (FileType.Text.equals( type)) {
            return "txt";
        } else {
            return "*";
        }
    }

    @Override
    public void bulkExecuteRequestSuccess(final BulkExecuteRequest request, final List<BulkResponseItem> responseItems, boolean fromCache) {
        // Index 0 is the download item and index 1 the thumbnail item, matching the order in which
        // the requests were added.
        if (responseItems.get(0).success){
            DownloadData data = (DownloadData) responseItems.get(0).body;
            if (data != null) {
                fileInfo = data.fileInformation;
                if (fileInfo.storage == StorageType.Server) {
                    // A download starts only when the server supplies a non-empty url.
                    if ((fileInfo.url != null) && (fileInfo.url.isEmpty() == false)) {
                        final FileViewerHandler that = this;
                        APP.network().getUrlResponse(fileInfo.url, null, new NetworkManager.UrlRequestListener() {
                            @Override
                            public void onUrlComplete(final Map<String, String> responseHeaders, final byte[] responseData, final Map<String, Object> requestData) {
                                // Images are decoded and shown directly. Other known types go to
                                // server-file display when the system setting allows a third-party
                                // viewer or the thumbnail request failed; otherwise the thumbnail
                                // url is shown, if one came back.
                                if (FileType.Image.equals( fileInfo.extendedInfo)) {
                                    listener.fileViewerHandlerDisplayImageAndName(that, ObjectImageHelper.bitmapFromByteArray(responseData), fileInfo);
                                } else if (fileInfo.extendedInfo != null
                                        && (APP.systemSettings().valueAsBoolean("Allowed to use third party service to view document")
                                        || responseItems.get(1).success == false)) {
                                    listener.fileViewerHandlerDisplayServerFile(that, fileInfo);
                                } else {
                                    DocThumbnailUrlData thumbnail = (DocThumbnailUrlData)responseItems.get(1).body;
                                    if (thumbnail != null){
                                        //request retrieved successfully and we now know the url
                                        listener.fileViewerHandlerDisplayThumbnailFromUrl(thumbnail.url);
                                    }
                                }
                                // Stored after the listener call in every branch, so
                                // onShowInExternalApp can write the bytes once the download has
                                // completed.
                                fileData = responseData;
                            }
                        });
                    }
                } else if (fileInfo.storage == StorageType.Url) {
                    // Url storage shows the url itself and downloads nothing.
                    listener.fileViewerHandlerDisplayUrl(this, fileInfo.url);
                } else {
                    listener.fileViewerHandlerCannotPreviewFileError(this, "Cannot preview file of type shortcut");
                }
            }
        } else {
            ResponseError error = responseItems.get(0).error;
            String errorMsg = error != null ? error.message : null;
            // A reference id is added only to Internal errors: message "Failed" with reference
            // "abc" becomes "Failed Reference Id: abc".
            if ((error != null) && (ErrorCode.Internal.equals( error.errorCode))) {
                String referenceId = error.referenceId;
                if ((referenceId != null) && referenceId.isEmpty() == false) {
                    errorMsg += " Reference Id: " + referenceId;
                }
            }
            listener.fileViewerHandlerCannotPreviewFileError(this, errorMsg);
        }
    }

    @Override
    public void bulkExecuteRequestError(BulkExecuteRequest request, ResponseError error) {
        // The whole bulk request failed; the message passed on is null when no error object was
        // given.
        listener.fileViewerHandlerCannotPreviewFileError(this, error != null ? error.message : null);
    }

    public interface FileViewerListener {

        /**
         * When the file is stored as a url.
         *
         * @param fileViewerHandler
         * @param url
         */
        void fileViewerHandlerDisplayUrl(FileViewerHandler fileViewerHandler, String url);

        /**
         * When the object is an image type. We have here the image (decoded from the byte array from the server)
         * Also the name of the file.
         *
         * @param fileViewerHandler The file viewer handler that calls to the fileViewerHandlerDisplayImageAndName
         * @param image             the image taken from the server, decoded
         */
        void fileViewerHandlerDisplayImageAndName(FileViewerHandler fileViewerHandler, Bitmap image, FileInformationData fileInfo);


        /**
         * The url of the document thumbnail
         *
         * @param urlStr the url String to display
         */
        void fileViewerHandlerDisplayThumbnailFromUrl(String urlStr);

        /**
         * Called for a known non-image server file when a thumbnail cannot or should not be used.
         */
        void fileViewerHandlerDisplayServerFile(FileViewerHandler fileViewerHandler, FileInformationData fileInfo);

        /**
         * The error message may be null when the server returned no error details.
         */
        void fileViewerHandlerCannotPreviewFileError(FileViewerHandler handler, String errorMessage);
    }
}
