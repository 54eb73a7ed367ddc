/*
 * Re-renders an existing pin's bitmap in the background and puts it on the marker if the pin is
 * still loading. A scaled pin then goes to z-index 5; any other pin gets its usual z-index from
 * updateScale.
 */
package com.weltano.client.android.weltano.common;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

class MarkerUpdateTask extends PinMarker.PinBitmapTask {
    final PinMarker pinMarker;

    MarkerUpdateTask(PinMarker pinMarker) {
        pinMarker.super();
        this.pinMarker = pinMarker;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (pinMarker.loading) {
            pinMarker.marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            if (pinMarker.scaled) {
                pinMarker.marker.setZIndex(5f);
            } else {
                pinMarker.updateScale();
            }
        }
    }
}
