// Stands in for the app's server: one signed-in session (by session id or by OAuth access token).
package com.solvaza.clarizen.standin;

import com.google.gson.JsonObject;

/**
 * A session of one user. Credential logins get a session id (header {@code AUTHORIZATION: Session <id>});
 * single sign-on gets an access token plus refresh token (header {@code AUTHORIZATION: <token_type> <token>}).
 * Session ids do not expire; access tokens expire after {@link #TOKEN_LIFETIME_SECONDS}.
 */
public final class Session {
    public static final String TOKEN_TYPE = "Bearer";
    public static final long TOKEN_LIFETIME_SECONDS = 3600;

    /** Session id (credential login) or access token (single sign-on). */
    public final String key;
    /** Bare user id (the value part of "/User/&lt;id&gt;"). */
    public final String userId;
    /** Set for token sessions only. */
    public final String refreshToken;
    /** Epoch millis after which a token session is no longer accepted; Long.MAX_VALUE for session ids. */
    public final long expiresAt;

    Session(String key, String userId, String refreshToken, long expiresAt) {
        this.key = key;
        this.userId = userId;
        this.refreshToken = refreshToken;
        this.expiresAt = expiresAt;
    }

    public boolean isToken() {
        return refreshToken != null;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expiresAt;
    }

    /** "/User/&lt;id&gt;". */
    public String userEntityId() {
        return "/User/" + userId;
    }

    /** The token JSON the sign-in page and the refresh URL hand out. */
    public JsonObject tokenJson() {
        return Json.obj("access_token", key, "token_type", TOKEN_TYPE,
                "refresh_token", refreshToken, "expires_in", TOKEN_LIFETIME_SECONDS);
    }
}
