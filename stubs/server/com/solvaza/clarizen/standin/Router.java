// Stands in for the app's server: routes requests by method + path to endpoint handlers.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Route table. API routes are registered by method and path relative to the API base S, e.g.
 * {@code r.post(Router.P + "userinfo", this::userInfo)} for {@code POST S/private/mobile/userinfo},
 * {@code r.get("metadata/describemetadata", ...)}, or with a trailing "*" for a prefix
 * ({@code r.get("data/objects*", ...)} matches "data/objects/Task/42", {@link Call#rest} = "/Task/42").
 * Exact paths win over prefixes; among prefixes the longest wins. Registering the same method and
 * path again replaces the earlier handler.
 * <p>
 * Page routes (HTML, images, token refresh) are registered by absolute path from the host root.
 */
public final class Router {
    /** Prefix of the private mobile API: "private/mobile/". */
    public static final String P = "private/mobile/";

    /** An API endpoint: returns the JSON body of a 200 answer, or throws {@link ApiError}. */
    public interface Api {
        JsonElement handle(Call call);
    }

    /** A page endpoint: returns the whole answer. */
    public interface Page {
        Reply handle(Call call);
    }

    /** Whether a route needs a valid session. */
    public enum Access {
        /** No valid session → SessionTimeout. */
        SESSION,
        /** Works without a session (the session is still resolved when one is sent). */
        PUBLIC
    }

    private static final class Route {
        final String method;
        final String path;
        final boolean prefix;
        final Access access;
        final Api api;
        final Page page;

        Route(String method, String path, Access access, Api api, Page page) {
            this.method = method;
            this.prefix = path.endsWith("*");
            this.path = prefix ? path.substring(0, path.length() - 1) : path;
            this.access = access;
            this.api = api;
            this.page = page;
        }
    }

    private final StandInServer server;
    private final Map<String, Route> exactApi = new HashMap<>();
    private final List<Route> prefixApi = new ArrayList<>();
    private final Map<String, Route> exactPages = new HashMap<>();
    private final List<Route> prefixPages = new ArrayList<>();

    Router(StandInServer server) {
        this.server = server;
    }

    /** The data of the server this router serves (for groups that register computed fields). */
    public DataStore store() {
        return server.store();
    }

    // ---------------------------------------------------------------- registration

    public void api(String method, String path, Access access, Api handler) {
        add(new Route(method.toUpperCase(), path, access, handler, null), exactApi, prefixApi);
    }

    /** POST needing a session. */
    public void post(String path, Api handler) {
        api("POST", path, Access.SESSION, handler);
    }

    /** GET needing a session. */
    public void get(String path, Api handler) {
        api("GET", path, Access.SESSION, handler);
    }

    /** PUT needing a session. */
    public void put(String path, Api handler) {
        api("PUT", path, Access.SESSION, handler);
    }

    /** DELETE needing a session. */
    public void delete(String path, Api handler) {
        api("DELETE", path, Access.SESSION, handler);
    }

    /** A page under the host root, e.g. "/app/Pages/..." or "/images/*". Pages never need a session. */
    public void page(String method, String absolutePath, Page handler) {
        add(new Route(method.toUpperCase(), absolutePath, Access.PUBLIC, null, handler), exactPages, prefixPages);
    }

    private static void add(Route route, Map<String, Route> exact, List<Route> prefixes) {
        String key = route.method + " " + route.path;
        if (route.prefix) {
            prefixes.removeIf(r -> r.method.equals(route.method) && r.path.equals(route.path));
            prefixes.add(route);
            prefixes.sort(Comparator.comparingInt((Route r) -> r.path.length()).reversed());
        } else {
            exact.put(key, route);
        }
    }

    private static Route find(String method, String path, Map<String, Route> exact, List<Route> prefixes) {
        Route r = exact.get(method + " " + path);
        if (r != null) return r;
        for (Route p : prefixes) {
            if (p.method.equals(method) && path.startsWith(p.path)) return p;
        }
        return null;
    }

    // ---------------------------------------------------------------- dispatch

    /**
     * Answers one API request. url is relative to the API base ("private/mobile/userinfo",
     * "data/objects/Task/42?Fields=Name"); method is case-insensitive ("Get" from bulk or "GET").
     */
    public Reply dispatchApi(String method, String url, String bodyText, Map<String, String> headers, boolean inBulk) {
        try {
            String m = method == null ? "" : method.toUpperCase();
            int q = url.indexOf('?');
            String path = StandInServer.decode(q < 0 ? url : url.substring(0, q));
            Map<String, String> query = StandInServer.parseQuery(q < 0 ? null : url.substring(q + 1));
            while (path.startsWith("/")) path = path.substring(1);

            Route route = find(m, path, exactApi, prefixApi);
            if (route == null) {
                throw ApiError.invalidArgument("Unsupported request: " + m + " " + path);
            }
            Session session = server.store().sessionFor(headers.get("authorization"));
            if (route.access == Access.SESSION && session == null) {
                throw ApiError.sessionTimeout();
            }
            JsonElement body;
            try {
                body = Json.parse(bodyText);
            } catch (JsonParseException e) {
                throw ApiError.invalidArgument("Request body is not valid JSON");
            }
            String rest = route.prefix ? path.substring(route.path.length()) : "";
            Call call = new Call(m, path, rest, query, headers, body, session, inBulk, server, null);
            JsonElement result = route.api.handle(call);
            return Reply.ok(result == null ? new JsonObject() : result);
        } catch (ApiError e) {
            return Reply.error(e);
        } catch (RuntimeException e) {
            String ref = UUID.randomUUID().toString();
            System.err.println("[stand-in] internal error " + ref + " on " + method + " " + url);
            e.printStackTrace();
            return Reply.error(new ApiError(500, ApiError.INTERNAL, "Internal error: " + e).withReferenceId(ref));
        }
    }

    /** Answers a page request (path from the host root, already without query; raw = the body as sent). */
    Reply dispatchPage(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] raw) {
        Route route = find(method.toUpperCase(), path, exactPages, prefixPages);
        if (route == null) {
            return Reply.html(404, "<html><body>Not found</body></html>");
        }
        try {
            Session session = server.store().sessionFor(headers.get("authorization"));
            String rest = route.prefix ? path.substring(route.path.length()) : "";
            Call call = new Call(method.toUpperCase(), path, rest, query, headers, new JsonObject(), session, false, server, raw);
            return route.page.handle(call);
        } catch (ApiError e) {
            return Reply.error(e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Reply.html(500, "<html><body>Internal error</body></html>");
        }
    }
}
