package com.weltano.client.android.weltano.common;

import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.weltano.app.R;
import com.weltano.client.android.weltano.search.GeocodingReverse;

import app.location.LocationPermissionHelper;

/**
 * Base of the screens that use the device location. The location client connects while the
 * activity is started; a fix moves the map's centre and search marker in SearchState.
 */
public abstract class LocationActivity extends AppCompatActivity
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private final LocationPermissionHelper permissionHelper = new LocationPermissionHelper();

	private GoogleApiClient googleApiClient;

	/**
	 * A request made before the client connected or the permission was granted, as
	 * {userInitiated, decodeAddress}; null when none waits.
	 */
	private boolean[] pendingRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		googleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		googleApiClient.connect();
	}

	@Override
	protected void onStop() {
		googleApiClient.disconnect();
		super.onStop();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if (pendingRequest != null && permissionHelper.hasLocationPermission(this)) {
			requestLocation(pendingRequest[0], pendingRequest[1]);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	public GoogleApiClient getGoogleApiClient() {
		return googleApiClient;
	}

	/**
	 * The last known fix; null without the permission, before the client connected or without
	 * any fix.
	 */
	public Location getCurrentLocation() {
		if (!permissionHelper.hasLocationPermission(this) || !googleApiClient.isConnected()) {
			return null;
		}
		return LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
	}

	/**
	 * Centres the map and puts the search marker on the device location. decodeAddress also
	 * shows the place's name as the query; userInitiated tells the user when there is no fix.
	 */
	public void requestLocation(boolean userInitiated, boolean decodeAddress) {
		if (!permissionHelper.hasLocationPermission(this) || !googleApiClient.isConnected()) {
			pendingRequest = new boolean[] {userInitiated, decodeAddress};
			if (!permissionHelper.hasLocationPermission(this)) {
				permissionHelper.requestLocationPermission(this);
			}
			return;
		}
		pendingRequest = null;
		Location location = getCurrentLocation();
		if (location == null) {
			if (userInitiated) {
				ToastFactory.makeCustomToast(R.string.error_location_not_available).show();
			}
			return;
		}
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		SearchState.getInstance().setCenterZoom(latLng, SearchState.ZOOM_AREA);
		SearchState.getInstance().setMarkerPosition(latLng, decodeAddress);
		if (decodeAddress) {
			startService(new Intent(this, GeocodingReverse.class).putExtra(GeocodingReverse.extraLocation, location));
		}
	}

	public void requestLocationOnce() {
		requestLocation(true, true);
	}

	public Geocoder getPlacesClient() {
		return new Geocoder(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The activity asked, so the fragments would not hear of the answer otherwise.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		if (permissionHelper.isLocationGrantedResult(requestCode, grantResults) && pendingRequest != null) {
			requestLocation(pendingRequest[0], pendingRequest[1]);
		}
	}
}
