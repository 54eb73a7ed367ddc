// Stand-in for the Cognito identity provider client (the sign-in service is not reachable here).
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Date;

public class CognitoIdToken {
    private final String jwt;

    CognitoIdToken(String jwt) {
        this.jwt = jwt;
    }

    public String getJWTToken() {
        return jwt;
    }

    public Date getExpiration() {
        // A token without exp gives the epoch here, whereas the SDK returns null.
        return new Date(claims().optLong("exp") * 1000);
    }

    JSONObject claims() {
        try {
            byte[] payload = Base64.decode(jwt.split("\\.")[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new JSONObject(new String(payload, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
