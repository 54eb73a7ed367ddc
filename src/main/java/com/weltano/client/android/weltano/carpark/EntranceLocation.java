package com.weltano.client.android.weltano.carpark;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Where cars drive in, when it differs from the car park's location.
 */
@Keep
public class EntranceLocation {

    @SerializedName("lat")
    private double lat;
    @SerializedName("lng")
    private double lng;

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
