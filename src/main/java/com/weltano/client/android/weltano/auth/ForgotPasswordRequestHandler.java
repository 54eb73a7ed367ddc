/*
 * Starts a password reset for CognitoAuthManager.forgotPassword and turns the outcome into its
 * Single<Boolean>. When the pool asks for the reset code, the email is stored as resetUsername for
 * a later confirmNewPassword, and true is emitted.
 */
package com.weltano.client.android.weltano.auth;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;

import io.reactivex.SingleEmitter;

class ForgotPasswordRequestHandler implements ForgotPasswordHandler {

    final CognitoAuthManager authManager;
    final String email;
    final SingleEmitter callback;

    ForgotPasswordRequestHandler(final CognitoAuthManager manager, final String anEmail, final SingleEmitter aCallback) {
        authManager = manager;
        email = anEmail;
        callback = aCallback;
    }

    /**
     * Emits false, which PasswordResetFragment answers by staying on the email step.
     */
    @Override
    public void onSuccess() {
        callback.onSuccess(false);
    }

    @Override
    public void onFailure(final Exception exception) {
        // tryOnError: a request whose form has gone, and was disposed with it, fails quietly
        callback.tryOnError(exception);
    }

    @Override
    public void getResetCode(ForgotPasswordContinuation continuation) {
        // Stored before emitting, so a subscriber reacting to true already finds the username set.
        authManager.resetUsername = email;
        callback.onSuccess(true);
    }
}
