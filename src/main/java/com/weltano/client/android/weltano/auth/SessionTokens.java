package com.weltano.client.android.weltano.auth;

import androidx.annotation.NonNull;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;

/**
 * Gives access to the token values of a Cognito user session.
 */
public class SessionTokens {
    private final CognitoUserSession session;

    SessionTokens(@NonNull CognitoUserSession session) {
        this.session = session;
    }

    /**
     * Gets the token of the given cognito session.
     *
     * @return returns the token as string.
     */
    public String getToken() {
        // Exceptions from reading the session propagate to the caller here.
        return session.getAccessToken().getJWTToken();
    }

    /**
     * The user name of the access token; "N/A" when it cannot be read from the session.
     */
    public String getUsernameOrDefault() {
        // Any Exception raised while reading the value is replaced by the fallback "N/A".
        try {
            return session.getAccessToken().getUsername();
        } catch (Exception e) {
            return "N/A";
        }
    }


}
