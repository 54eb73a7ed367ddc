/*
 * Wraps the Retrofit BookingService built from the retrofit instance inherited from ApiClient,
 * turning a raw auth token into a "Bearer " Authorization value for both booking calls.
 */
package com.weltano.client.android.weltano.purchase.http;

import app.security.ApiClient;

import retrofit2.Call;

public class BookingApi extends ApiClient {

    private final BookingService bookingService;

    public BookingApi() {
        super();
        bookingService = retrofit.create(BookingService.class);
    }

    public Call<BookingResult> createBooking(String auth, String parkingLotId, BookingRequest bookingRequest) {
        return bookingService.createBooking("Bearer " + auth, parkingLotId, bookingRequest);
    }
    public Call<BookingResult> getBookingState(String auth, String parkingLotId, String requestId) {
        return bookingService.getBookingState("Bearer " + auth, parkingLotId, requestId);
    }
}
