// Stands in for the app's server: bulk/execute, several requests in one call.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * POST bulk/execute {transactional, requests:[{url, method:"Get|Post|Put|Delete", body:"&lt;JSON text&gt;"}]}
 * → {responses:[{statusCode, body}]}, one per request in the same order. Each item runs internally
 * with the caller's headers and session; its body is a JSON string holding the sub-request's JSON.
 * transactional:true is all-or-nothing: the first failing item undoes the earlier items and the
 * whole call fails with that item's ResponseError (the client reads the items of a successful
 * call by position and assumes they worked).
 */
public final class BulkEndpoints implements Endpoints {
    @Override
    public void register(Router r) {
        r.post("bulk/execute", this::execute);
    }

    private JsonElement execute(Call c) {
        if (c.inBulk) throw ApiError.invalidArgument("bulk/execute cannot be nested");
        JsonArray requests = c.array("requests");
        if (requests == null) throw ApiError.missingArgument("requests");
        boolean transactional = c.bool("transactional", false);
        Object before = transactional ? c.store.snapshot() : null;
        JsonArray responses = new JsonArray();
        for (JsonElement item : requests) {
            if (!item.isJsonObject()) throw ApiError.invalidArgument("Bulk item is not an object");
            JsonObject req = item.getAsJsonObject();
            String url = Json.str(req, "url");
            String method = Json.str(req, "method", "Post");
            Reply reply;
            if (url == null) {
                reply = Reply.error(ApiError.missingArgument("url"));
            } else {
                reply = c.dispatch(method, url, bodyText(req.get("body")));
            }
            if (transactional && reply.status != 200) {
                c.store.restore(before);
                JsonObject err = reply.json != null && reply.json.isJsonObject() ? reply.json.getAsJsonObject() : new JsonObject();
                String code = Json.str(err, "errorCode", ApiError.GENERAL);
                ApiError e = new ApiError(reply.status >= 400 ? reply.status : 500, code, Json.str(err, "message", "Bulk item failed: " + url));
                if (err.has("referenceId")) e.withReferenceId(Json.str(err, "referenceId"));
                if (err.has("messages")) e.withMessages(Json.strings(err, "messages"));
                if (err.has("question")) e.withQuestion(Json.object(err, "question"));
                throw e;
            }
            responses.add(Json.obj("statusCode", reply.status, "body", reply.json == null ? new JsonObject() : reply.json));
        }
        return Json.obj("responses", responses);
    }

    /** The sub-request body: normally a string of JSON; an inline object is accepted as well. */
    private static String bodyText(JsonElement body) {
        if (Json.isNull(body)) return "";
        if (body.isJsonPrimitive()) return body.getAsString();
        return Json.write(body);
    }
}
