/*
 * Holds one type/value pair from a car park's extras list. CarparkResult.getExtras turns a list of
 * these into a map from type to value.
 */
package com.weltano.client.android.weltano.carpark;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Extra {

    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("value")
    private Integer value;

    public String getType() {
        return type;
    }

    public Integer getValue() {
        return value;
    }

}
