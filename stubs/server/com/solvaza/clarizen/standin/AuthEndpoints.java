// Stands in for the app's server: server definition, login and logout.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * <ul>
 * <li>POST authentication/getserverdefinition {userName?, password?, organizationId?, retrieveOrganizationId}
 *   → {serverLocation, appLocation, organizationId:int}. organizationId (single sign-on) may be the
 *   organization's id or one of its users' login names; anything else → InvalidArgument.</li>
 * <li>POST authentication/login {username, password, loginOptions} → {sessionId, userId (bare), organizationId};
 *   a wrong name or password → LoginFailure "Invalid user name or password".</li>
 * <li>GET authentication/logout → {} (ends the caller's session or token).</li>
 * </ul>
 */
public final class AuthEndpoints implements Endpoints {
    @Override
    public void register(Router r) {
        r.api("POST", "authentication/getserverdefinition", Router.Access.PUBLIC, this::serverDefinition);
        r.api("POST", "authentication/login", Router.Access.PUBLIC, this::login);
        r.api("GET", "authentication/logout", Router.Access.PUBLIC, this::logout);
    }

    private JsonElement serverDefinition(Call c) {
        String orgId = c.store.organizationId();
        String asked = c.str("organizationId");
        if (asked != null) {
            String a = asked.trim();
            if (!a.equals(orgId) && c.store.userByName(a) == null) {
                throw ApiError.invalidArgument("Organization or user \"" + a + "\" was not found");
            }
        }
        JsonObject o = Json.obj("serverLocation", c.server.apiBase(), "appLocation", c.server.appLocation());
        try {
            o.addProperty("organizationId", Integer.parseInt(orgId));
        } catch (NumberFormatException e) {
            throw new IllegalStateException("The seed's organizationId must be a number, got " + orgId);
        }
        return o;
    }

    private JsonElement login(Call c) {
        JsonObject user = c.store.userByName(c.str("username"));
        String password = c.str("password");
        if (user == null || password == null || !password.equals(Json.str(user, "password"))) {
            throw ApiError.bad(ApiError.LOGIN_FAILURE, "Invalid user name or password");
        }
        Session s = c.store.newSession(Json.str(user, "id"));
        return Json.obj("sessionId", s.key, "userId", s.userId, "organizationId", c.store.organizationId());
    }

    private JsonElement logout(Call c) {
        c.store.endSession(c.session);
        return new JsonObject();
    }
}
