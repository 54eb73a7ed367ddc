/*
 * Application object that stores itself as a static instance in onCreate, then installs TLS
 * support and loads country data; getInstance returns null before that, and trackScreen only
 * writes a debug log line.
 */
package com.weltano.client.android.weltano.common;

import android.util.Log;

import app.data.country.CountryData;
import app.security.TlsInstaller;

import androidx.multidex.MultiDexApplication;

public class MainApplication extends MultiDexApplication {


	private static MainApplication instance;

	public static MainApplication getInstance() {
		return instance;
	}

	public void trackScreen(String screenName) {
		Log.d("Tracker", screenName);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		TlsInstaller.install(getApplicationContext());
		CountryData.load(getApplicationContext());
	}
}
