/*
 * Builds one Retrofit service over an OkHttp client with TLS 1.2 enabled and a Gson converter,
 * then turns map bounds, an optional user location and parking durations into the string arguments
 * of a car park request. The returned Call is not run here; the caller executes or enqueues it.
 * The identifier header joins a fixed key with the per-device UUID from UserUuidStore.
 */
package com.weltano.client.android.weltano.carpark;

import android.content.Context;

import app.security.Tls12SocketFactory;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.weltano.client.android.weltano.common.UserUuidStore;

import java.util.Arrays;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CarparkClient {

	private final CarparkService service;

	public CarparkClient() {
		OkHttpClient httpClient = createHttpClient();

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(getBaseUrl())
				.client(httpClient)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		service = retrofit.create(CarparkService.class);
	}

	/**
	 * The car park service; the system property weltano.carpark.url points it elsewhere.
	 */
	public static String getBaseUrl() {
		// Read when the constructor runs, so setting the property before a CarparkClient is built
		// changes its host; later changes don't reach an existing instance.
		return System.getProperty("weltano.carpark.url", "https://api.parking-service.example/v3/");
	}

	private OkHttpClient createHttpClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// enableTls12 returns the builder to continue with, so its result replaces the local.
		builder = Tls12SocketFactory.enableTls12(builder);

		return builder
				.build();
	}

	public Call<CarparkResultHolder> fetchCarparks(Context context, LatLngBounds visibleMapBounds, LatLng userLocation, int[] parkingDurations, String referenceDate) {
		// Example: {60, 120} prints as "[60, 120]" and is sent as "60, 120"; an empty array ends
		// up as "".
		String parkingDurationsAsString = Arrays.toString(parkingDurations);
		String lowerLeftPointAsString = visibleMapBounds.southwest.latitude + "," + visibleMapBounds.southwest.longitude;
		String upperRightPointAsString = visibleMapBounds.northeast.latitude + "," + visibleMapBounds.northeast.longitude;
		// Strip the surrounding brackets of Arrays.toString
		String parkingDurationsFormatted = parkingDurationsAsString.substring(1, parkingDurationsAsString.length() - 1);

		// Sent as an empty string, not null, when no user location is known.
		String referenceLocation = "";

		if (userLocation != null) {
			referenceLocation = userLocation.latitude + "," + userLocation.longitude;
		}

		String xUserIdentifier = getUserIdentifier(context);
		return service.getCarpark(xUserIdentifier, lowerLeftPointAsString, upperRightPointAsString, parkingDurationsFormatted,
				referenceLocation, referenceDate);
	}

	public static String getUserIdentifier(Context context) {
		String apiKey = "YOUR_API_KEY";

		return "apiKey=" + apiKey + ",uid=" + UserUuidStore.getUserUuid(context);
	}
}
