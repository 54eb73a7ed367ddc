// Stand-in for the Google Play services maps client (not runnable without the Play services app).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
