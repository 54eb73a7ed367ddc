/*
 * Asks Google Play services to update the device's security provider through ProviderInstaller, on
 * the caller's thread. A repairable failure posts Play services' error notification for its status
 * code, and unavailable Play services is only logged.
 */
package app.security;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

public class TlsInstaller {
    private static final String logTag = TlsInstaller.class.getSimpleName();

    public static void install(Context context) {
        // Only these two are caught here; any other exception from installIfNeeded reaches the
        // caller.
        try {
            Log.d(logTag, "Try to install TLS12 support.");
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException repairable) {
            Log.d(logTag, "There was a problem which can be repaired. Show Notification!");
            // The notification is built from the exception's connection status code, so it offers
            // the repair that matches that failure.
            GoogleApiAvailability.getInstance().showErrorNotification(context, repairable.getConnectionStatusCode());
        } catch (GooglePlayServicesNotAvailableException unavailable) {
            Log.e(logTag, "No Google PlayServices available.", unavailable);
        }
    }
}
