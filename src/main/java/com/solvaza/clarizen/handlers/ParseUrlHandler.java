package com.solvaza.clarizen.handlers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.data.parseUrl.ParseUrlResponseData;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.parseUrl.ParseUrlRequest;

/**
 * Resolves a deep link through the "parseurl" request and tells the listener what it points at.
 * The work starts in the constructor.
 *
 * The server answers {"type": ..., "data": {...}}:
 *   "Details"        data "entityId" ("/Type/id")  -> parseUrlHandlerDidFinishWithDetails(entityId)
 *   "Module"         data "typeName"               -> parseUrlHandlerDidFinishWithModule(typeName)
 *   "Post"           data "postId"                 -> parseUrlDidFinishWithPostSocial(postId)
 *   "CustomActions"  no data                       -> parseUrlHandlerDidFinishWithCustomActions()
 *   "Url"            no data                       -> parseUrlHandleUrl(url)
 * Any other type, a missing data value, an entity of a type the app cannot show, or an error
 * opens the link itself: parseUrlHandleUrl(url).
 */
public class ParseUrlHandler implements ParseUrlRequest.ParseUrlRequestListener {

    public interface ParseUrlHandlerListener {
        void parseUrlHandlerDidFinishWithDetails(String id);
        void parseUrlHandlerDidFinishWithModule(String typeName);
        void parseUrlDidFinishWithPostSocial(String id);
        void parseUrlHandlerDidFinishWithCustomActions();
        void parseUrlHandleUrl(String url);
    }

    private String url;
    private ParseUrlHandlerListener listener;

    public ParseUrlHandler(String url, ParseUrlHandlerListener listener) {
        this.url = url;
        this.listener = listener;

        ParseUrlRequest request = new ParseUrlRequest(this);
        request.url = url;
        APP.dataAccess().retrieve(request);
    }

    /**
     * An entity can be opened when its type is described in the metadata (the detail screen reads
     * its fields, relations and view definition by type), except Profile and Data, which the app
     * never opens as items.
     */
    public static boolean typeIsSupported(String entityId) {
        String typeName = GenericEntityHelper.typeNameFromId(entityId);
        if (typeName.isEmpty() || typeName.equals("Profile") || typeName.equals("Data")) {
            return false;
        }
        return APP.metadata().getTypeDescription(typeName) != null;
    }

    private String dataValue(ParseUrlResponseData response, String key) {
        if (response.data == null || response.data.get(key) == null) {
            return null;
        }
        return response.data.get(key).toString();
    }

    @Override
    public void parseUrlRequestSuccess(ParseUrlRequest request, ParseUrlResponseData response) {
        String type = response != null && response.type != null ? response.type : "";
        switch (type) {
            case "Details": {
                String entityId = dataValue(response, "entityId");
                if (entityId != null && typeIsSupported(entityId)) {
                    listener.parseUrlHandlerDidFinishWithDetails(entityId);
                    return;
                }
                break;
            }
            case "Module": {
                String typeName = dataValue(response, "typeName");
                if (typeName != null) {
                    listener.parseUrlHandlerDidFinishWithModule(typeName);
                    return;
                }
                break;
            }
            case "Post": {
                String postId = dataValue(response, "postId");
                if (postId != null) {
                    listener.parseUrlDidFinishWithPostSocial(postId);
                    return;
                }
                break;
            }
            case "CustomActions":
                listener.parseUrlHandlerDidFinishWithCustomActions();
                return;
        }
        listener.parseUrlHandleUrl(url);
    }

    @Override
    public void parseUrlRequestError(ParseUrlRequest request, ResponseError error) {
        listener.parseUrlHandleUrl(url);
    }
}
