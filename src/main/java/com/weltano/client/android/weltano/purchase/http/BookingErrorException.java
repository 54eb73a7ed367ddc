/*
 * An exception whose message comes with the BookingResult that describes the failed booking.
 */
package com.weltano.client.android.weltano.purchase.http;

public class BookingErrorException extends Exception {

    private final BookingResult bookingResult;

    public BookingErrorException(String message, BookingResult bookingResult) {
        super(message);
        this.bookingResult = bookingResult;
    }

    public BookingResult getBookingResult() {
        return bookingResult;
    }
}
