/*
 * Holds one price quote, filled by Gson from the JSON keys duration, cost and error, and passed
 * between Android components as a Parcelable. writeToParcel and the private Parcel constructor
 * must use the same order: duration through writeInt/readInt, then cost and error through
 * writeValue/readValue. Because writeInt unboxes it, duration must be set before parcelling, while
 * cost or error may be null.
 */
package com.weltano.client.android.weltano.carpark;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class CalculatedPrice implements Parcelable {

    @Expose
    @SerializedName("duration")
    private Integer duration;
    @Expose
    @SerializedName("cost")
    private Integer cost;
    @Expose
    @SerializedName("error")
    private CalculatedPriceError error;

    /**
     * Reads the fields in the order writeToParcel writes them. Changing one side without the other
     * shifts every later value.
     */
    private CalculatedPrice(Parcel in) {
        duration = in.readInt();
        cost = (Integer) in.readValue(Integer.class.getClassLoader());
        error = (CalculatedPriceError) in.readValue(CalculatedPriceError.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getCost() {
        return cost;
    }

    public Integer getDuration() {
        return duration;
    }

    public CalculatedPriceError getError() {
        return error;
    }

    public void setCost(Integer cost) {
        this.cost = cost;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setError(CalculatedPriceError error) {
        this.error = error;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration);
        // writeValue tags each value with its type, so a null cost or error survives the round
        // trip. The error is written through the Parcelable support of CalculatedPriceError.
        dest.writeValue(cost);
        dest.writeValue(error);
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<CalculatedPrice> CREATOR = new Creator<CalculatedPrice>() {
        @Override
        public CalculatedPrice createFromParcel(Parcel in) {
            return new CalculatedPrice(in);
        }

        @Override
        public CalculatedPrice[] newArray(int size) {
            return new CalculatedPrice[size];
        }
    };

}
