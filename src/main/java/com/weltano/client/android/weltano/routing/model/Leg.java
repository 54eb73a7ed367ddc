/*
 * Gson holder for one route leg; only its duration object, which DirectionsResponse reads for
 * minutes, is mapped.
 */
package com.weltano.client.android.weltano.routing.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class Leg
{
    @SerializedName("duration")
    @Expose
    private Value duration;

    Value getDuration()
    {
        return duration;
    }
}
