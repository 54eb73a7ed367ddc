/*
 * Keeps latitude and longitude as primitive doubles, so a missing JSON key reads as 0.0. The
 * getters box them to Double. The setters unbox, so they need non-null arguments.
 */
package com.weltano.client.android.weltano.carpark;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Location {

    @Expose
    @SerializedName("lat")
    private double lat;
    @Expose
    @SerializedName("lng")
    private double lng;

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

}
