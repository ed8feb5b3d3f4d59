// Stands in for the app's server: uploads of documents' files (an upload address, the upload itself, attaching it to a document).
package com.solvaza.clarizen.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A photo reaches a document in three steps; a web page link in the last one alone.
 * <ul>
 * <li>GET files/getuploadurl → {uploadUrl}: a new address below this server
 *   (/files/incoming/&lt;token&gt;), one per request, good for the asking user only.</li>
 * <li>POST /files/incoming/&lt;token&gt; (multipart/form-data, no session: the client posts it plainly):
 *   the part named "file" is kept at that address with its file name and content type → 200;
 *   an address this server did not give out → 404; no "file" part → 400.</li>
 * <li>POST files/upload {fileInformation:{fileName, storage, url?}, uploadUrl?, documentId} → {}
 *   (sent in the same bulk as the document's create, so documentId may be the client's new id).
 *   storage "Server": what was posted to uploadUrl becomes the document's file (named
 *   fileInformation.fileName, else as posted; {@link DataStore#putFile}), its StorageType File, and
 *   the address is used up; refused (Unauthorized) when the organization does not allow uploads
 *   (organization allowUpload), FileNotFound when nothing of this user's was posted there.
 *   storage "Url": the document's Url becomes fileInformation.url (MissingArgument without one) and
 *   its StorageType "Link to a Webpage". A missing document → EntityNotFound, another type →
 *   InvalidType, a document the user may not update → Unauthorized.</li>
 * </ul>
 */
public final class UploadEndpoints implements Endpoints {
    private static final String INCOMING = "/files/incoming/";
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern DISPOSITION = Pattern.compile("(?i)content-disposition:[^\r\n]*;\\s*name=\"([^\"]*)\"(?:;\\s*filename=\"([^\"]*)\")?");
    private static final Pattern CONTENT_TYPE = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)");

    /** An upload address: who may use it and, once posted, the file. */
    private static final class Upload {
        final String userId;
        String fileName;
        String contentType;
        byte[] bytes;

        Upload(String userId) {
            this.userId = userId;
        }
    }

    @Override
    public void register(Router r) {
        Map<String, Upload> uploads = new HashMap<>(); // this server's addresses by token
        r.get("files/getuploadurl", c -> uploadUrl(c, uploads));
        r.page("POST", INCOMING + "*", c -> receive(c, uploads));
        r.post("files/upload", c -> attach(c, uploads));
    }

    private static JsonElement uploadUrl(Call c, Map<String, Upload> uploads) {
        String token = DataStore.newUuid();
        uploads.put(token, new Upload(c.userId()));
        return Json.obj("uploadUrl", c.store.baseUrl() + INCOMING + token);
    }

    private static Reply receive(Call c, Map<String, Upload> uploads) {
        Upload upload = uploads.get(c.rest);
        if (upload == null) return Reply.html(404, "<html><body>No such upload address</body></html>");
        Matcher b = BOUNDARY.matcher(String.valueOf(c.header("content-type")));
        // Latin-1 keeps one char per byte, so positions in the text are positions in the body.
        String body = new String(c.raw, StandardCharsets.ISO_8859_1);
        String delimiter = b.find() ? "--" + b.group(1) : null;
        for (int at = delimiter == null ? -1 : body.indexOf(delimiter); at >= 0; ) {
            int headersEnd = body.indexOf("\r\n\r\n", at);
            int next = body.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (headersEnd < 0 || next < 0) break;
            String headers = body.substring(at, headersEnd);
            Matcher d = DISPOSITION.matcher(headers);
            if (d.find() && "file".equals(d.group(1))) {
                Matcher t = CONTENT_TYPE.matcher(headers);
                upload.fileName = d.group(2);
                upload.contentType = t.find() ? t.group(1).trim() : "application/octet-stream";
                upload.bytes = Arrays.copyOfRange(c.raw, headersEnd + 4, next);
                return Reply.html(200, "<html><body>Uploaded</body></html>");
            }
            at = next + 2;
        }
        return Reply.html(400, "<html><body>No file part in the upload</body></html>");
    }

    private static JsonElement attach(Call c, Map<String, Upload> uploads) {
        String documentId = c.required("documentId");
        JsonObject doc = RelationEndpoints.existing(c.store, documentId);
        if (!c.store.isA(DataStore.typeOf(documentId), "Document")) {
            throw ApiError.bad(ApiError.INVALID_TYPE, documentId + " is not a document");
        }
        if (!Json.strings(c.store.permissions(c.userId(), doc, false), "objectPermissions").contains("Update")) {
            throw ApiError.bad(ApiError.UNAUTHORIZED, "You may not change the document " + Json.str(doc, "Name"));
        }
        JsonObject info = c.object("fileInformation");
        if (info == null) throw ApiError.missingArgument("fileInformation");
        String storage = Json.str(info, "storage");
        if ("Url".equals(storage)) {
            String url = Json.str(info, "url");
            if (url == null || url.trim().isEmpty()) throw ApiError.missingArgument("fileInformation.url");
            ObjectEndpoints.update(c.store, documentId, Json.obj("Url", url.trim(), "StorageType", "Link to a Webpage"), c.userId());
        } else if ("Server".equals(storage)) {
            if (!Json.bool(c.store.organization(), "allowUpload", true)) {
                throw ApiError.bad(ApiError.UNAUTHORIZED, "Your organization does not allow uploading files");
            }
            String address = c.required("uploadUrl");
            String prefix = c.store.baseUrl() + INCOMING;
            String token = address.startsWith(prefix) ? address.substring(prefix.length()) : null;
            Upload upload = token == null ? null : uploads.get(token);
            if (upload == null || upload.bytes == null || !upload.userId.equals(c.userId())) {
                throw ApiError.bad(ApiError.FILE_NOT_FOUND, "Nothing was uploaded to " + address);
            }
            String name = Json.str(info, "fileName", upload.fileName);
            ObjectEndpoints.update(c.store, documentId, Json.obj("StorageType", "File"), c.userId());
            c.store.putFile(documentId, name, upload.contentType, upload.bytes);
            uploads.remove(token);
        } else {
            throw ApiError.invalidArgument("Unknown storage " + storage + " (Server or Url)");
        }
        return new JsonObject();
    }
}
