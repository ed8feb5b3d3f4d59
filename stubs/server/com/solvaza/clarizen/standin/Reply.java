// Stands in for the app's server: one HTTP answer (status, content type, bytes, extra headers).
package com.solvaza.clarizen.standin;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP answer. API routes answer JSON; page routes may answer HTML or images. */
public final class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();
    /** The JSON tree when this is a JSON answer (bulk re-uses it without parsing), else null. */
    public final JsonElement json;

    private Reply(int status, String contentType, byte[] body, JsonElement json) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.json = json;
    }

    public static Reply json(int status, JsonElement json) {
        return new Reply(status, "application/json; charset=utf-8",
                Json.write(json).getBytes(StandardCharsets.UTF_8), json);
    }

    public static Reply ok(JsonElement json) {
        return json(200, json);
    }

    public static Reply error(ApiError e) {
        return json(e.status, e.toJson());
    }

    public static Reply html(int status, String html) {
        return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
    }

    public static Reply bytes(int status, String contentType, byte[] body) {
        return new Reply(status, contentType, body, null);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public boolean isSuccess() {
        return status >= 200 && status < 300;
    }
}
