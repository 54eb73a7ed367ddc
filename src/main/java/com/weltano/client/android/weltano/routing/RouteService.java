/*
 * Declares the directions GET request relative to the client's base URL. Each argument becomes a
 * query parameter, with booleans sent as true or false and origin and destination as "lat,lng"
 * text.
 */
package com.weltano.client.android.weltano.routing;

import com.weltano.client.android.weltano.routing.model.DirectionsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RouteService
{
    @GET("maps/api/directions/json")
    Call<DirectionsResponse> getRoute(
            @Query("key") String apiKey,
            @Query("alternatives") boolean alternatives,
            @Query("sensor") boolean returnSensor,
            @Query("mode") String mode,
            @Query("origin") String origin,
            @Query("destination") String destination );
}
