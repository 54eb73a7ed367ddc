package com.weltano.client.android.weltano.carpark;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The circle in which a ticket for the car park may be bought: a centre and a radius in metres.
 */
@Keep
public class MobilePaymentGeofence {

    @SerializedName("lat")
    private double lat;
    @SerializedName("lng")
    private double lng;
    @SerializedName("radius")
    private int radius;

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public Integer getRadius() {
        return radius;
    }
}
