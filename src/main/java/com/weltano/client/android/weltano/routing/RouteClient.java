/*
 * Requests directions between two coordinates through a Retrofit service, with Gson parsing the
 * JSON. The base URL comes from the system property weltano.directions.url and falls back to the
 * Google Maps host. fetchRoute stores the enqueued call in activeCall and passes the parsed body
 * or the failure message to the caller's RouteCallback. cancelCalls cancels and clears any calls
 * still held, but each fetchRoute overwrites activeCall, so only the most recent request can be
 * cancelled.
 */
package com.weltano.client.android.weltano.routing;

import com.google.android.gms.maps.model.LatLng;
import com.weltano.client.android.weltano.routing.model.DirectionsResponse;

import app.security.Tls12SocketFactory;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RouteClient
{
    /**
     * Receives the outcome of fetchRoute; on Android, Retrofit delivers enqueue callbacks on the
     * main thread.
     */
    public interface RouteCallback
    {
        void onRoute(DirectionsResponse response);

        void onError(String errorMessage);
    }

    private final RouteService routeService;
    private Call<DirectionsResponse> activeCall;
    private Call<DirectionsResponse> cachedCall;

    public RouteClient()
    {
        OkHttpClient httpClient = buildHttpClient();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("weltano.directions.url", "https://maps.googleapis.com"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        routeService = retrofit.create(RouteService.class);
    }

    private OkHttpClient buildHttpClient()
    {
        // The OkHttp builder goes through Tls12SocketFactory.enableTls12 before it is built, and
        // the resulting client backs every call.
        OkHttpClient.Builder httpClientBuilder = Tls12SocketFactory.enableTls12(new OkHttpClient.Builder());
        return httpClientBuilder.build();
    }

    public void cancelCalls()
    {
        if( activeCall != null )
        {
            activeCall.cancel();
            activeCall = null;
        }
        if( cachedCall != null )
        {
            cachedCall.cancel();
            cachedCall = null;
        }
    }

    public void fetchRoute(LatLng from, LatLng to, boolean walking, final RouteCallback callback)
    {
        String apiKey = "YOUR_GOOGLE_MAPS_API_KEY";
        String mode = walking ? "walking" : "driving";
        // Coordinates are joined as "lat,lng" using the double's string form, so 52.5 and 13.4
        // give "52.5,13.4".
        String originString = from.latitude + "," + from.longitude;
        String destinationString = to.latitude + "," + to.longitude;
        activeCall = routeService.getRoute(apiKey, false, false, mode, originString, destinationString);
        activeCall.enqueue(new retrofit2.Callback<DirectionsResponse>()
        {
            @Override
            public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response)
            {
                // Retrofit reaches onResponse for any HTTP status, and body() is null when the
                // status is not successful, so onRoute can receive null.
                callback.onRoute(response.body());
            }

            @Override
            public void onFailure(Call<DirectionsResponse> call, Throwable t)
            {
                callback.onError(t.getMessage());
            }
        });
    }
}
