package com.weltano.client.android.weltano.common;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

class MarkerCreateTask extends PinMarker.PinBitmapTask {
    final PinMarker pinMarker;

    MarkerCreateTask(PinMarker pinMarker) {
        // PinBitmapTask is an inner class of PinMarker, so its constructor needs the enclosing
        // instance, which is passed in this form.
        pinMarker.super();
        this.pinMarker = pinMarker;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Skips adding the marker if removeMarker ran while the bitmap was rendering. A pin loaded
        // again meanwhile has a second task, and the later marker replaces the earlier one.
        if (pinMarker.loading) {
            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(pinMarker.carpark.getLatLng());
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            if (pinMarker.marker != null) {
                pinMarker.marker.remove();
            }
            pinMarker.marker = pinMarker.map.addMarker(markerOptions);
            pinMarker.updateScale();
        }
    }
}
