package com.weltano.client.android.weltano.common;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.b;
import com.google.android.gms.maps.model.f_2;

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
        // Skips adding the marker if removeMarker ran while the bitmap was rendering.
        if (pinMarker.loading) {
            final f_2 markerOptions = new f_2();
            markerOptions.a(pinMarker.carpark.getLatLng());
            markerOptions.a(b.a(bitmap));
            markerOptions.a(pinMarker.carpark.isMobilePaymentAvailable() ? 4f : !pinMarker.carpark.hasCalculatedPrice(pinMarker.getDurationValue()) ? 2f : 3f);
            pinMarker.marker = pinMarker.map.a(markerOptions);
        }
    }
}
