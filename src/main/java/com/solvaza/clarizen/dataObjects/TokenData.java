/*
 * Parses a token response JSON into a flat map of string values and exposes its refresh_token,
 * access_token, token_type and expires_in entries by name. Validity means only that at least one
 * top-level key was read, and revocation is an error entry whose text matches the revoked string.
 * The whole map can be written back out as encrypted JSON text.
 */
package com.solvaza.clarizen.dataObjects;

import com.solvaza.clarizen.helpers.ObjectClassHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenData
{
    private final String refreshToken = "refresh_token";
    private final String accessToken = "access_token";
    private final String tokenType = "token_type";
    private final String expiresIn = "expires_in";
    private final String error = "error";
    private final String tokenRevoked = "Token revoked";
    /**
     * Holds every top-level key of the input; a key whose getString call throws is still stored,
     * with a null value.
     */
    private Map<String, String> tokenMap = new HashMap<>();

    public TokenData(String tokenJsonString)
    {
        // Null or empty input leaves the map empty, so isValid returns false.
        if(tokenJsonString != null && !tokenJsonString.isEmpty()) {

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(tokenJsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // unparsable input leaves the token map empty
            if (jsonObject == null) {
                return;
            }
            Iterator<String> keys = jsonObject.keys();

            while(keys.hasNext()) {
                String key = keys.next();
                String value = null;
                try {
                    value = jsonObject.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The key is stored even when value is null, so it still counts toward isValid.
                tokenMap.put(key, value);
            }
        }
    }

    public boolean isValid() {
        return (tokenMap != null && tokenMap.size() > 0);
    }

    public boolean isTokenRevoked() {
        // Example: input {"error":"Token revoked"} gives a valid, revoked token, while
        // {"error":"other"} is valid but not revoked.
        return (isValid() && tokenMap.containsKey(error) && tokenMap.get(error).equals(tokenRevoked));
    }

    public String getEncryptedTokenString() {
        // Rebuilds JSON from the map, so key order may differ from the input, then encrypts it
        // through the string helper.
        return ObjectClassHelper.StringHelper.encrypt(new JSONObject(tokenMap).toString());
    }

    public String getRefreshToken() {
        // Each getter returns null when its key was absent from the input.
        return tokenMap.get(refreshToken);
    }

    public String getAccessToken() {
        return tokenMap.get(accessToken);
    }

    public String getExpiresIn() {
        return tokenMap.get(expiresIn);
    }

    public String getTokenType() {
        return tokenMap.get(tokenType);
    }
}
