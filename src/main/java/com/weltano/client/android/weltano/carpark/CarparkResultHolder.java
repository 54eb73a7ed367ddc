/*
 * Unwraps the carparks response: Gson fills the list from the JSON "data" array, and getCarparks
 * returns it, or null when absent.
 */
package com.weltano.client.android.weltano.carpark;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class CarparkResultHolder {

    @Expose
    @SerializedName("data")
    private ArrayList<CarparkResult> carparks;

    public ArrayList<CarparkResult> getCarparks() {
        return carparks;
    }

}
