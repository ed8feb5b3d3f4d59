// Stands in for the app's server: the pictures behind ImageUrl fields and UserInfo.imageUrl.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonObject;

/**
 * <ul>
 * <li>GET /images/&lt;Type&gt;/&lt;id&gt;?w=&amp;h= → a PNG. Users whose seed record has an "image" colour
 *   get a picture of that colour with header {@code CustomImage: 1} (the client shows it); others get a
 *   plain picture without that header, and the client shows its own type icon.</li>
 * <li>GET /app/Images/icon-user.png → the generic user picture (the client shows its built-in icon for
 *   URLs holding "icon-user" and does not fetch it, but the URL answers anyway).</li>
 * </ul>
 */
public final class ImagePages implements Endpoints {
    private static final int DEFAULT_SIZE = 64;
    private static final int MAX_SIZE = 512;

    @Override
    public void register(Router r) {
        r.page("GET", "/images*", this::entityImage);
        r.page("GET", StandInServer.APP_PATH + "/Images/icon-user.png", c -> png(c, "#9e9e9e"));
    }

    private Reply entityImage(Call c) {
        String entityId = c.rest;
        if (!c.store.exists(entityId)) {
            return Reply.html(404, "<html><body>No picture</body></html>");
        }
        String color = null;
        if ("User".equals(DataStore.typeOf(entityId))) {
            JsonObject user = c.store.user(DataStore.valueOf(entityId));
            color = Json.str(user, "image");
        }
        if (color == null) return png(c, "#cfd8dc");
        return png(c, color).header("CustomImage", "1");
    }

    private static Reply png(Call c, String color) {
        int w = size(c.param("w")), h = size(c.param("h"));
        return Reply.bytes(200, "image/png", Png.circle(w, h, color));
    }

    private static int size(String s) {
        try {
            int v = s == null ? DEFAULT_SIZE : Integer.parseInt(s.trim());
            return Math.max(1, Math.min(MAX_SIZE, v));
        } catch (NumberFormatException e) {
            return DEFAULT_SIZE;
        }
    }
}
