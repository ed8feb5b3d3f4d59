// Stands in for the app's server: the single-sign-on pages and token refresh of the web application.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonObject;

/**
 * A plain stand-in of a sign-in service under appLocation, enough for the app's code to run:
 * <ul>
 * <li>GET /app/Pages/Integrations/SAML/SamlRequest.aspx?EntityId=&lt;orgId&gt;[&amp;user=&lt;login name or id&gt;]
 *   signs in the given user (default: the organization's first user) without asking and answers an
 *   HTML page with {@code #samlApi_userId} (bare user id) and {@code #tokeData} (token JSON:
 *   access_token, token_type, refresh_token, expires_in), which the app's web view reads. An unknown
 *   organization or user gives a page with {@code #grantError}.</li>
 * <li>GET /app/Pages/Service/OAuth/v2/MobileRefreshToken?refresh_token=… → a new token JSON, or
 *   {"error":"Token revoked"} for an unknown refresh token (always HTTP 200).</li>
 * <li>GET /_Application and GET / : small pages; the app's Change Server screen turns a link holding
 *   "_Application" into the API base.</li>
 * </ul>
 */
public final class SignInPages implements Endpoints {
    @Override
    public void register(Router r) {
        r.page("GET", StandInServer.APP_PATH + "/Pages/Integrations/SAML/SamlRequest.aspx", this::samlRequest);
        r.page("GET", StandInServer.APP_PATH + "/Pages/Service/OAuth/v2/MobileRefreshToken", this::refresh);
        r.page("GET", "/_Application", this::application);
        r.page("GET", "/", this::root);
    }

    private Reply samlRequest(Call c) {
        String orgId = c.param("EntityId");
        if (orgId == null || !orgId.trim().equals(c.store.organizationId())) {
            return grantError("Organization " + (orgId == null ? "" : orgId) + " is not known to this sign-in service");
        }
        JsonObject user;
        String wanted = c.param("user");
        if (wanted != null && !wanted.isEmpty()) {
            user = c.store.userByName(wanted);
            if (user == null) user = c.store.user(wanted);
            if (user == null) return grantError("User " + wanted + " is not known to this sign-in service");
        } else {
            user = c.store.users().isEmpty() ? null : c.store.users().get(0);
            if (user == null) return grantError("The organization has no users");
        }
        String userId = Json.str(user, "id");
        Session s = c.store.newTokenSession(userId);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Signed in</title></head><body>"
                + "<p>Signed in as " + escape(c.store.fullName(userId)) + "</p>"
                + "<span id=\"samlApi_userId\" style=\"display:none\">" + escape(userId) + "</span>"
                + "<span id=\"tokeData\" style=\"display:none\">" + escape(Json.write(s.tokenJson())) + "</span>"
                + "</body></html>";
        return Reply.html(200, html);
    }

    private static Reply grantError(String message) {
        return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign-in failed</title></head><body>"
                + "<div id=\"grantError\">" + escape(message) + "</div></body></html>");
    }

    private Reply refresh(Call c) {
        Session s = c.store.refresh(c.param("refresh_token"));
        return Reply.json(200, s == null ? Json.obj("error", "Token revoked") : s.tokenJson());
    }

    private Reply application(Call c) {
        return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Stand-in server</title></head><body>"
                + "<p>API base: " + escape(c.server.apiBase()) + "</p></body></html>");
    }

    private Reply root(Call c) {
        return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Stand-in server</title></head><body>"
                + "<p><a href=\"" + escape(c.server.changeServerLink()) + "\">Use this server</a></p></body></html>");
    }

    /** Escapes &amp;, &lt;, &gt; (quotes stay, so JSON in an element reads back unchanged through innerHTML). */
    static String escape(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
