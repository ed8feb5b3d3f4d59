// Stands in for the app's server: documents' files (download information, thumbnails and the file content itself).
package com.solvaza.clarizen.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * A document's file content is kept by the store ({@link DataStore#putFile}, seed "files").
 * <ul>
 * <li>GET files/download?DocumentId=/Document/1 → {fileInformation:{fileName, storage, extendedInfo, url}}:
 *   StorageType "File" → storage "Server" with the URL of its content (FileNotFound when it has no
 *   file); "Link to a Webpage" → storage "Url" with the document's Url; any other storage type is
 *   named as it is (the client previews only Server and Url). extendedInfo = the FileType value.</li>
 * <li>POST private/mobile/docthumbnailurl {documentId, width, height} → {url}: a thumbnail picture for a
 *   stored file of a type that has pages or pixels (Image, PDF, Word, Document, Presentation,
 *   Spreadsheet); "" for anything else. Thumbnails are drawn at least 64 px a side.</li>
 * <li>GET /files/content/&lt;Type&gt;/&lt;id&gt;/&lt;fileName&gt; → the file's bytes with its content type (no session
 *   needed, as the client fetches it plainly); 404 when the name is not the document's file.</li>
 * <li>GET /files/thumbnail/&lt;Type&gt;/&lt;id&gt;?w=&amp;h= → a PNG.</li>
 * </ul>
 */
public final class FileEndpoints implements Endpoints {
    private static final String CONTENT = "/files/content";
    private static final String THUMBNAIL = "/files/thumbnail";
    private static final List<String> WITH_THUMBNAIL = Arrays.asList("Image", "PDF", "Word", "Document", "Presentation", "Spreadsheet");

    @Override
    public void register(Router r) {
        r.get("files/download", this::download);
        r.post(Router.P + "docthumbnailurl", this::thumbnailUrl);
        r.page("GET", CONTENT + "*", this::content);
        r.page("GET", THUMBNAIL + "*", this::thumbnail);
    }

    private JsonElement download(Call c) {
        String id = c.param("DocumentId");
        JsonObject doc = document(c.store, id);
        String storage = DataStore.valueOf(DataStore.refId(doc.get("StorageType")));
        JsonObject info = Json.obj("fileName", Json.str(doc, "Name"), "extendedInfo", DataStore.valueOf(DataStore.refId(doc.get("FileType"))));
        if ("Link to a Webpage".equals(storage)) {
            String url = Json.str(doc, "Url");
            if (url == null || url.isEmpty()) throw ApiError.bad(ApiError.FILE_NOT_FOUND, "The document " + Json.str(doc, "Name") + " has no link");
            info.addProperty("storage", "Url");
            info.addProperty("url", url);
        } else if (storage == null || "File".equals(storage)) {
            JsonObject file = c.store.file(id);
            if (file == null) throw ApiError.bad(ApiError.FILE_NOT_FOUND, "The document " + Json.str(doc, "Name") + " has no file");
            String name = Json.str(file, "fileName");
            info.addProperty("fileName", name);
            info.addProperty("storage", "Server");
            info.addProperty("url", c.store.baseUrl() + CONTENT + id + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
        } else {
            info.addProperty("storage", storage);
        }
        return Json.obj("fileInformation", info);
    }

    private JsonElement thumbnailUrl(Call c) {
        String id = c.required("documentId");
        JsonObject doc = document(c.store, id);
        String fileType = DataStore.valueOf(DataStore.refId(doc.get("FileType")));
        if (c.store.file(id) == null || !WITH_THUMBNAIL.contains(fileType)) return Json.obj("url", "");
        int w = Math.max(64, Json.integer(c.json(), "width", 64)), h = Math.max(64, Json.integer(c.json(), "height", 64));
        return Json.obj("url", c.store.baseUrl() + THUMBNAIL + id + "?w=" + w + "&h=" + h);
    }

    private Reply content(Call c) {
        int slash = c.rest.lastIndexOf('/');
        String id = slash > 0 ? c.rest.substring(0, slash) : c.rest;
        JsonObject file = c.store.file(id);
        if (file == null || !c.rest.substring(slash + 1).equals(Json.str(file, "fileName"))) {
            return Reply.html(404, "<html><body>No such file</body></html>");
        }
        return Reply.bytes(200, Json.str(file, "contentType", "application/octet-stream"), c.store.fileBytes(id));
    }

    private Reply thumbnail(Call c) {
        if (c.store.file(c.rest) == null) return Reply.html(404, "<html><body>No thumbnail</body></html>");
        int w = size(c.param("w")), h = size(c.param("h"));
        return Reply.bytes(200, "image/png", Png.circle(w, h, "#607d8b"));
    }

    /** The document the id names; InvalidType for other types, EntityNotFound when missing. */
    private static JsonObject document(DataStore store, String id) {
        if (id == null || id.isEmpty()) throw ApiError.missingArgument("DocumentId");
        JsonObject doc = RelationEndpoints.existing(store, id);
        if (!store.isA(DataStore.typeOf(id), "Document")) throw ApiError.bad(ApiError.INVALID_TYPE, id + " is not a document");
        return doc;
    }

    private static int size(String s) {
        try {
            return Math.max(64, Math.min(512, Integer.parseInt(s)));
        } catch (NumberFormatException e) {
            return 64;
        }
    }
}
