// Stands in for the app's server: the parsed request an endpoint handler works on.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One request, top-level or one item of a bulk: method, path, raw query, JSON body, headers,
 * the caller's session and the server it came to.
 */
public final class Call {
    /** "GET", "POST", "PUT" or "DELETE". */
    public final String method;
    /** Path below the API base (or below the host root for page routes), without query, e.g. "private/mobile/userinfo". */
    public final String path;
    /** For a route registered with a trailing "*": what followed the prefix (e.g. "/Task/42" for "data/objects*"), else "". */
    public final String rest;
    /** Query parameters as sent (the client does not URL-encode; %XX sequences are decoded). */
    public final Map<String, String> query;
    /** Request headers, keys in lower case. */
    public final Map<String, String> headers;
    /** The JSON body (empty object for GET, DELETE outside bulk, or an empty body). */
    public final JsonElement body;
    /** The caller's session, or null on public routes when none was sent. */
    public final Session session;
    /** True when this call is an item of bulk/execute. */
    public final boolean inBulk;
    public final StandInServer server;
    public final DataStore store;
    /** The body's bytes as sent, for page routes (e.g. a multipart upload); empty for API routes, which read {@link #body}. */
    public final byte[] raw;

    Call(String method, String path, String rest, Map<String, String> query, Map<String, String> headers,
         JsonElement body, Session session, boolean inBulk, StandInServer server, byte[] raw) {
        this.method = method;
        this.path = path;
        this.rest = rest;
        this.query = Collections.unmodifiableMap(query);
        this.headers = Collections.unmodifiableMap(headers);
        this.body = body == null ? new JsonObject() : body;
        this.session = session;
        this.inBulk = inBulk;
        this.server = server;
        this.store = server.store();
        this.raw = raw == null ? new byte[0] : raw;
    }

    /** The body as an object (empty object if the body is not an object). */
    public JsonObject json() {
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    /** A body member as text, or null. */
    public String str(String key) {
        return Json.str(json(), key);
    }

    /** A body member as text; MissingArgument error when absent or empty. */
    public String required(String key) {
        String v = str(key);
        if (v == null || v.isEmpty()) throw ApiError.missingArgument(key);
        return v;
    }

    public boolean bool(String key, boolean fallback) {
        return Json.bool(json(), key, fallback);
    }

    public JsonObject object(String key) {
        return Json.object(json(), key);
    }

    public JsonArray array(String key) {
        return Json.array(json(), key);
    }

    public List<String> strings(String key) {
        return Json.strings(json(), key);
    }

    /** A query parameter, or null. */
    public String param(String name) {
        return query.get(name);
    }

    /** A comma-separated query parameter split into its items (empty list when absent). */
    public List<String> listParam(String name) {
        return StandInServer.splitList(query.get(name));
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** The session; SessionTimeout error when there is none. */
    public Session requireSession() {
        if (session == null) throw ApiError.sessionTimeout();
        return session;
    }

    /** Bare id of the signed-in user. */
    public String userId() {
        return requireSession().userId;
    }

    /** The signed-in user's record from the seed (userName, licenseType, landingPage, ...). */
    public JsonObject user() {
        JsonObject u = store.user(userId());
        if (u == null) throw ApiError.sessionTimeout();
        return u;
    }

    /**
     * Runs another request of the API internally with this call's headers and session
     * (what bulk/execute does for each item). url is relative to the API base and may carry a query.
     */
    public Reply dispatch(String method, String url, String bodyText) {
        return server.router().dispatchApi(method, url, bodyText, headers, true);
    }
}
