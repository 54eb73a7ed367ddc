package com.weltano.client.android.weltano.auth;

/**
 * Indicates that the user did not enter any credentials.
 */
class MissingCredentialsException extends Exception {
    /**
     * Carries a fixed message; no cause or custom text is accepted.
     */
    MissingCredentialsException() {
        super("Please enter your username and password.");
    }
}
