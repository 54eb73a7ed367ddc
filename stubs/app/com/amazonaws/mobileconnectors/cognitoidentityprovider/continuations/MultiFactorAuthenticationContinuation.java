// Stand-in for the Cognito identity provider client (the sign-in service is not reachable here).
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public interface MultiFactorAuthenticationContinuation {
    void continueTask();
}
