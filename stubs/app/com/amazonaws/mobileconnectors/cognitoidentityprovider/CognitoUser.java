// Stand-in for the Cognito identity provider client (the sign-in service is not reachable here).
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.NewPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;

public class CognitoUser {
    private final CognitoUserPool pool;
    private final String userId;

    CognitoUser(CognitoUserPool pool, String userId) {
        this.pool = pool;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /** A cached session, refreshed when its tokens expired, else a sign-in through the handler. */
    public void getSession(AuthenticationHandler handler) {
        try {
            CognitoUserSession cached = userId == null ? null : pool.cachedSession(userId);
            if (cached != null) {
                // An expired session is replaced here by freshly issued local tokens, whereas the
                // SDK exchanges the refresh token with the service.
                handler.onSuccess(cached.isValid() ? cached : pool.startSession(userId), null);
                return;
            }
            handler.getAuthenticationDetails(new AuthenticationContinuation() {
                private AuthenticationDetails details;

                @Override
                public void setAuthenticationDetails(AuthenticationDetails authenticationDetails) {
                    details = authenticationDetails;
                }

                @Override
                public void continueTask() {
                    signIn(details, handler);
                }
            }, userId);
        } catch (AmazonServiceException e) {
            handler.onFailure(e);
        }
    }

    private void signIn(AuthenticationDetails details, AuthenticationHandler handler) {
        try {
            if (details == null) {
                throw CognitoUserPool.error("NotAuthorizedException", "User is not authenticated");
            }
            if (!pool.authenticate(details.getUserId(), details.getPassword())) {
                handler.onSuccess(pool.startSession(details.getUserId()), null);
                return;
            }
            handler.authenticationChallenge(new NewPasswordContinuation() {
                private String password;

                @Override
                public void setPassword(String newPassword) {
                    password = newPassword;
                }

                @Override
                public String getChallengeName() {
                    return "NEW_PASSWORD_REQUIRED";
                }

                @Override
                public void continueTask() {
                    try {
                        if (password == null) {
                            throw CognitoUserPool.error("InvalidParameterException", "Invalid attributes given, NEW_PASSWORD is missing");
                        }
                        pool.setPassword(details.getUserId(), password);
                        handler.onSuccess(pool.startSession(details.getUserId()), null);
                    } catch (AmazonServiceException e) {
                        handler.onFailure(e);
                    }
                }
            });
        } catch (AmazonServiceException e) {
            handler.onFailure(e);
        }
    }

    public void forgotPassword(ForgotPasswordHandler handler) {
        try {
            pool.requestResetCode(userId);
            // This continuation's continueTask does nothing, while the SDK's submits the code and
            // new password, so here only confirmPassword completes a reset.
            handler.getResetCode(() -> {
            });
        } catch (AmazonServiceException e) {
            handler.onFailure(e);
        }
    }

    public void confirmPassword(String verificationCode, String newPassword, ForgotPasswordHandler handler) {
        try {
            pool.confirmReset(userId, verificationCode, newPassword);
            handler.onSuccess();
        } catch (AmazonServiceException e) {
            handler.onFailure(e);
        }
    }

    public void signOut() {
        if (userId != null) {
            pool.clearSession(userId);
        }
    }
}
