package com.weltano.client.android.weltano.auth;

/**
 * Indicates that the given passwords are not equal.
 */
class PasswordMismatchException extends Exception {
    /**
     * LoginFragment.savePassword catches this and shows the not-equal dialog.
     */
    PasswordMismatchException() {
        super("The given passwords have to match!");
    }
}
