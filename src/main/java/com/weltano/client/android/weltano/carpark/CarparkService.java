/*
 * Retrofit interface for GET carparks. Each argument becomes the Authorization header or a query
 * parameter, and the response body is parsed into a CarparkResultHolder when the returned Call
 * runs.
 */
package com.weltano.client.android.weltano.carpark;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface CarparkService {

    @GET("carparks")
    Call<CarparkResultHolder> getCarpark(
            @Header("Authorization") String authHeader,
            @Query("southwest") String southwest,
            @Query("northeast") String northeast,
            @Query("parkingDurations") String parkingDurations,
            @Query("referenceLocation") String referenceLocation,
            @Query("referenceDate") String referenceDate
    );

}
