/*
 * Finishes a password reset for CognitoAuthManager.confirmNewPassword, completing or failing its
 * Completable. It clears resetUsername on both outcomes, so a second confirm needs a new code.
 */
package com.weltano.client.android.weltano.auth;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;

import io.reactivex.CompletableEmitter;

class ForgotPasswordConfirmHandler implements ForgotPasswordHandler {

    final CognitoAuthManager authManager;
    final CompletableEmitter callback;

    ForgotPasswordConfirmHandler(final CognitoAuthManager manager, final CompletableEmitter aCallback) {
        authManager = manager;
        callback = aCallback;
    }

    @Override
    public void onSuccess() {
        // Emptied rather than nulled; confirmNewPassword treats both alike.
        authManager.resetUsername = "";
        callback.onComplete();
    }

    @Override
    public void onFailure(final Exception exception) {
        authManager.resetUsername = "";
        // tryOnError: a request whose form has gone, and was disposed with it, fails quietly
        callback.tryOnError(exception);
    }

    /**
     * Continues at once; the pin and new password were already given in confirmNewPassword's
     * confirmPassword call.
     */
    @Override
    public void getResetCode(ForgotPasswordContinuation continuation) {
        continuation.continueTask();
    }
}
