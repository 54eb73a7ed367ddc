/*
 * Handles the result of restoring the cached user's session for
 * CognitoAuthManager.fetchCurrentSession. On success it stores the session in the manager and
 * completes; on failure it errors the Completable.
 */
package com.weltano.client.android.weltano.auth;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;

import io.reactivex.CompletableEmitter;

class SessionFetchHandler implements AuthenticationHandler {

    final CognitoAuthManager authManager;
    final CompletableEmitter callback;

    SessionFetchHandler(final CognitoAuthManager manager, final CompletableEmitter aCallback) {
        authManager = manager;
        callback = aCallback;
    }

    @Override
    public void onSuccess(CognitoUserSession aSession, CognitoDevice device) {
        authManager.session = aSession;
        callback.onComplete();
    }

    /**
     * Continues without supplying credentials, since a fetch has no password to give; password
     * sign-in goes through SignInCallbackHandler.
     */
    @Override
    public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
        authenticationContinuation.continueTask();
    }

    /**
     * MFA and other challenges are also continued unanswered.
     */
    @Override
    public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
        continuation.continueTask();
    }

    @Override
    public void authenticationChallenge(ChallengeContinuation continuation) {
        continuation.continueTask();
    }

    /**
     * Uses onError; if the Completable was already disposed, RxJava passes the error to its global
     * plugin handler.
     */
    @Override
    public void onFailure(Exception exception) {
        callback.onError(exception);
    }
}
