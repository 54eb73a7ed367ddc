package com.weltano.client.android.weltano.auth;

/**
 * Exception that indicates that the given passwords have to be equal.
 */
class EqualPasswordsRequiredException extends Exception {
    /**
     * Carries a fixed message; the constructor takes no arguments.
     */
    EqualPasswordsRequiredException() {
        super("Both passwords have to be equal.");
    }
}
