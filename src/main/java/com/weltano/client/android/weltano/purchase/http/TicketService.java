/*
 * Retrofit interface listing the tickets of a parking lot, with the timestamp sent as a query
 * parameter.
 */
package com.weltano.client.android.weltano.purchase.http;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TicketService {

    @GET("ticket/{parkingLotID}/tickets/details")
    Call<List<Ticket>> getTicketsForParkingLot(@Path("parkingLotID") String parkingLotId,
                                                      @Query("timestamp") long timestamp);

}
