// Stands in for the app's server: tells the app what a link into the server's web application points at.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * POST private/mobile/parseurl {url} → {type, data}. The web application lives under appLocation:
 * <ul>
 * <li>&lt;appLocation&gt;/&lt;Type&gt;/&lt;id&gt; naming a stored entity → {"type":"Details","data":{"entityId":"/Type/id"}};</li>
 * <li>&lt;appLocation&gt;/&lt;module&gt; naming a module of the navigation panel → {"type":"Module","data":{"typeName":module}};</li>
 * <li>any other link → {"type":"Url","data":{}}: the app opens the link itself.</li>
 * </ul>
 * A query or fragment after the path is ignored.
 */
public final class ParseUrlEndpoints implements Endpoints {
    @Override
    public void register(Router r) {
        r.post(Router.P + "parseurl", this::parseUrl);
    }

    private JsonElement parseUrl(Call c) {
        String url = c.required("url");
        String app = c.server.appLocation() + "/";
        if (url.startsWith(app)) {
            String path = StandInServer.decode(url.substring(app.length()).split("[?#]", 2)[0]);
            String entityId = "/" + path;
            if (DataStore.typeOf(entityId) != null && c.store.exists(entityId)) {
                return answer("Details", "entityId", entityId);
            }
            if (isModule(c, path)) {
                return answer("Module", "typeName", path);
            }
        }
        return answer("Url", null, null);
    }

    private static boolean isModule(Call c, String name) {
        for (JsonElement item : c.store.navigation()) {
            if (name.equals(Json.str(item.getAsJsonObject(), "navigationId"))) return true;
        }
        return false;
    }

    private static JsonObject answer(String type, String key, String value) {
        JsonObject data = new JsonObject();
        if (key != null) data.addProperty(key, value);
        return Json.obj("type", type, "data", data);
    }
}
