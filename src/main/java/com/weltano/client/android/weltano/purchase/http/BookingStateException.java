/*
 * Carries the booking State that caused it; RetryWithDelay never retries this exception.
 */
package com.weltano.client.android.weltano.purchase.http;

public class BookingStateException extends Exception {

    private final State state;

    public BookingStateException(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
