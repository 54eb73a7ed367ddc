/*
 * Drives one sign-in for CognitoAuthManager.signIn. It supplies the stored password when asked,
 * parks a NEW_PASSWORD_REQUIRED challenge in the manager and tells the listener, and on success
 * stores the session and emits it. Any pending new-password continuation is cleared on both
 * success and failure, so respondToNewPasswordRequired cannot continue a finished attempt.
 */
package com.weltano.client.android.weltano.auth;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.NewPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;

import io.reactivex.SingleEmitter;

class SignInCallbackHandler implements AuthenticationHandler {

    final CognitoAuthManager authManager;
    final CognitoAuthManager.NewPasswordListener newPasswordListener;
    /**
     * The password captured when signIn was called, handed to the pool in
     * getAuthenticationDetails.
     */
    final String password;
    final SingleEmitter callback;

    SignInCallbackHandler(
            final CognitoAuthManager manager,
            final CognitoAuthManager.NewPasswordListener foreignPasswordListener,
            final String aPassword, final SingleEmitter aCallback) {
        authManager = manager;
        newPasswordListener = foreignPasswordListener;
        password = aPassword;
        callback = aCallback;
    }

    @Override
    public void onSuccess(CognitoUserSession session, CognitoDevice device) {
        if (authManager.newPasswordContinuation != null) {
            authManager.newPasswordContinuation = null;
        }

        // Emits the same session it just stored, so subscribers and getCurrentUser see one value.
        authManager.session = session;
        callback.onSuccess(authManager.session);
    }

    /**
     * Uses the userId the pool supplies, not the typed name, and sends no validation data.
     */
    @Override
    public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
        AuthenticationDetails authenticationDetails = new AuthenticationDetails(userId, password, null);
        authenticationContinuation.setAuthenticationDetails(authenticationDetails);
        authenticationContinuation.continueTask();
    }

    /**
     * MFA is continued with no code set.
     */
    @Override
    public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
        continuation.continueTask();
    }

    /**
     * The challenge is parked only when a listener exists; with a null listener, or any other
     * challenge, the task continues unanswered. The parked continuation waits until signIn's
     * passwordSubject subscription feeds it a password.
     */
    @Override
    public void authenticationChallenge(ChallengeContinuation continuation) {
        if ("NEW_PASSWORD_REQUIRED".equals(continuation.getChallengeName()) && newPasswordListener != null) {
            authManager.newPasswordContinuation = (NewPasswordContinuation) continuation;
            newPasswordListener.onNewPasswordRequired();
        } else {
            continuation.continueTask();
        }
    }

    @Override
    public void onFailure(Exception exception) {
        if (authManager.newPasswordContinuation != null) {
            authManager.newPasswordContinuation = null;
        }

        // tryOnError: a request whose form has gone, and was disposed with it, fails quietly
        callback.tryOnError(exception);
    }
}
