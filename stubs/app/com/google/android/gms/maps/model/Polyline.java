// Stand-in for the Google Play services maps client (not runnable without the Play services app).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> polylines;

    public Polyline(List<Polyline> polylines) {
        this.polylines = polylines;
        polylines.add(this);
    }

    public void remove() {
        polylines.remove(this);
    }
}
