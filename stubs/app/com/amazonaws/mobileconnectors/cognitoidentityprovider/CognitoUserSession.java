// Stand-in for the Cognito identity provider client (the sign-in service is not reachable here).
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoUserSession {
    private final CognitoIdToken idToken;
    private final CognitoAccessToken accessToken;

    CognitoUserSession(String idToken, String accessToken) {
        this.idToken = new CognitoIdToken(idToken);
        this.accessToken = new CognitoAccessToken(accessToken);
    }

    public CognitoIdToken getIdToken() {
        return idToken;
    }

    public CognitoAccessToken getAccessToken() {
        return accessToken;
    }

    public boolean isValid() {
        return System.currentTimeMillis() < accessToken.getExpiration().getTime();
    }
}
