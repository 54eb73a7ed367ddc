/*
 * Gson holder for the route's "points" string, the encoded overview polyline that
 * DirectionsResponse decodes.
 */
package com.weltano.client.android.weltano.routing.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class EncodedPolyline
{
    @SerializedName("points")
    @Expose
    private String points;

    String getPoints()
    {
        return points;
    }
}
