// Stand-in for the Cognito identity provider client (the sign-in service is not reachable here).
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public interface AuthenticationContinuation {
    void setAuthenticationDetails(AuthenticationDetails authenticationDetails);

    void continueTask();
}
