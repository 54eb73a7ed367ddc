/*
 * Static helpers that report whether the device's location setting is on and whether an active
 * network connection exists. They query Settings.Secure and ConnectivityManager directly and keep
 * no state.
 */
package com.weltano.client.android.weltano.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public class NetworkUtils {
    private static final String TAG = NetworkUtils.class.getSimpleName();

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getSystemService can return null, and callers then see "no active network".
        if (cm == null) {
            return null;
        }
        else {
            return cm.getActiveNetworkInfo();
        }
    }

    public static boolean isLocationEnabled(Context context) {
        // KitKat and later expose a single LOCATION_MODE value. Older releases only list the
        // allowed providers as a string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                return Settings.Secure.getInt(
                        context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE
                )
                        != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                // A missing setting is logged and reported as location disabled.
                Log.e(TAG, e.getMessage(), e);
                return false;
            }
        }
        else {
            String locationProviders = Settings.Secure
                    .getString(
                            context.getContentResolver(),
                            Settings.Secure.LOCATION_PROVIDERS_ALLOWED
                    );
            // A null or empty providers string means no location provider is allowed.
            return ! TextUtils.isEmpty(locationProviders);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Returns true only when a manager exists, an active network exists and it is connected.
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    static boolean isNetworkConnected(Context context) {
        // Gives the same answer as isNetworkAvailable, going through the shared null-safe lookup.
        NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
