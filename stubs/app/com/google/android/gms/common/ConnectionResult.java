// Stand-in for the Google Play services client (not runnable without the Play services app).
package com.google.android.gms.common;

public final class ConnectionResult {
}
