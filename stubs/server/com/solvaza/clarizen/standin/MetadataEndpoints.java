// Stands in for the app's server: system settings, lifecycles and type metadata.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

/**
 * <ul>
 * <li>GET metadata/getsystemsettingsvalues?Settings=a,b,c → {values:[...]} in the asked order (unknown names → null).</li>
 * <li>POST private/mobile/describeentitylifecycle → {descriptions:[{typeName, rules:[{fromState, destinations:[...]}]}]}.</li>
 * <li>GET metadata/describemetadata?Flags=... → {entityDescriptions:[TypeDescription]} with inherited
 *   fields and relations written out for every type (the client only merges children into parents).
 *   No ETag is sent, so the client always takes the answer.</li>
 * </ul>
 */
public final class MetadataEndpoints implements Endpoints {
    @Override
    public void register(Router r) {
        r.get("metadata/getsystemsettingsvalues", this::settings);
        r.post(Router.P + "describeentitylifecycle", this::lifecycles);
        r.get("metadata/describemetadata", this::describe);
    }

    private JsonElement settings(Call c) {
        String raw = c.param("Settings");
        if (raw == null) throw ApiError.missingArgument("Settings");
        JsonArray values = new JsonArray();
        for (String name : raw.split(",")) {
            JsonElement v = c.store.setting(name.trim());
            values.add(v == null ? JsonNull.INSTANCE : v);
        }
        return Json.obj("values", values);
    }

    private JsonElement lifecycles(Call c) {
        return Json.obj("descriptions", c.store.lifecycles());
    }

    private JsonElement describe(Call c) {
        JsonArray types = new JsonArray();
        for (String t : c.store.typeNames()) {
            types.add(c.store.describeType(t));
        }
        return Json.obj("entityDescriptions", types);
    }
}
