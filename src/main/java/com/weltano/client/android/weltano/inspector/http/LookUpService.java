/*
 * Declares the Retrofit endpoint that asks the server whether a license plate has a valid booking
 * at a parking lot, and returns the answer as a TicketStatusResponse call.
 */
package com.weltano.client.android.weltano.inspector.http;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LookUpService {

    @GET("booking/{parkingLotID}/checkvalidbooking")
    Call<TicketStatusResponse> getTicketStatus(@Header("Authorization") String token,
                                               @Path("parkingLotID") String parkingLotId,
                                               @Query("licenseplate") String licensePlate);

}
