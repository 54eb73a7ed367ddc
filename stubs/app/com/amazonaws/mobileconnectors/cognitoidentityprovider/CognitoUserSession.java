// Stand-in for the Cognito identity provider client (the sign-in service is not reachable here).
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoUserSession {
    private final CognitoIdToken idToken;
    private final CognitoAccessToken accessToken;
    private final String refreshToken;

    CognitoUserSession(String idToken, String accessToken, String refreshToken) {
        this.idToken = new CognitoIdToken(idToken);
        this.accessToken = new CognitoAccessToken(accessToken);
        this.refreshToken = refreshToken;
    }

    public CognitoIdToken getIdToken() {
        return idToken;
    }

    public CognitoAccessToken getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public boolean isValid() {
        return System.currentTimeMillis() < accessToken.getExpiration().getTime();
    }
}
