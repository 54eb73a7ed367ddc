/*
 * Gson holder for one route, exposing its legs and its overview polyline. DirectionsResponse uses
 * the first leg's duration and the polyline's points.
 */
package com.weltano.client.android.weltano.routing.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

class Route
{
    @SerializedName("legs")
    @Expose
    private List<Leg> legs = null;

    @SerializedName("overview_polyline")
    @Expose
    private EncodedPolyline overviewPolyline;

    List<Leg> getLegs()
    {
        return legs;
    }

    EncodedPolyline getOverviewPolyline()
    {
        return overviewPolyline;
    }
}
