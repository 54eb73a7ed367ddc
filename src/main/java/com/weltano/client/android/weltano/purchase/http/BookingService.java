/*
 * Retrofit interface for the booking endpoints: both calls take the Authorization header and the
 * parking lot id as a path segment.
 */
package com.weltano.client.android.weltano.purchase.http;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface BookingService {

    @POST("booking/{parkingLotID}/createbooking")
    Call<BookingResult> createBooking(@Header("Authorization") String auth,
                                             @Path("parkingLotID") String parkingLotId,
                                             @Body BookingRequest bookingRequest);

    /**
     * The requestID path segment identifies the booking request whose state is polled.
     */
    @GET("booking/{parkingLotID}/getbookingstate/{requestID}")
    Call<BookingResult> getBookingState(@Header("Authorization") String auth,
                                               @Path("parkingLotID") String parkingLotId,
                                               @Path("requestID") String requestID);

}
