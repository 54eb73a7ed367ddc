/*
 * Turns the pool's sign-up result into CognitoAuthManager.signUp's Single. The new user is emitted
 * whether or not it is already confirmed, and failures error the Single.
 */
package com.weltano.client.android.weltano.auth;

import android.util.Log;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;

import io.reactivex.SingleEmitter;

class SignUpCallbackHandler implements SignUpHandler {

    final SingleEmitter callback;

    SignUpCallbackHandler(final CognitoAuthManager manager, final SingleEmitter aCallback) {
        callback = aCallback;
    }

    /**
     * The confirmation flag is only logged, so subscribers cannot tell a confirmed user from an
     * unconfirmed one.
     */
    @Override
    public void onSuccess(CognitoUser aUser, boolean isConfirmed, CognitoUserCodeDeliveryDetails cognitoDeliveryDetails) {
        Log.d(CognitoAuthManager.TAG, "Is User confirmed: " + isConfirmed);

        callback.onSuccess(aUser);
    }

    @Override
    public void onFailure(Exception exception) {
        // tryOnError: a request whose form has gone, and was disposed with it, fails quietly
        callback.tryOnError(exception);
    }
}
