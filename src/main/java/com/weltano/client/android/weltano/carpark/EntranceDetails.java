/*
 * Holds entrance height data for a car park: whether a height is available, a limit type string
 * and a height number. Gson reads it from JSON, and it is passed between components as a
 * Parcelable. The Parcel stores heightAvailable as an int flag, then the string, then height as a
 * tagged value.
 */
package com.weltano.client.android.weltano.carpark;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class EntranceDetails implements Parcelable {

    @Expose
    @SerializedName("heightAvailable")
    private Boolean heightAvailable;
    @Expose
    @SerializedName("heightLimitType")
    private String heightLimitType;
    @Expose
    @SerializedName("height")
    private Integer height;

    private EntranceDetails(Parcel in) {
        // Decodes the int written by writeToParcel: 1 gives true and any other value false. A
        // heightAvailable that was null therefore comes back as false, not null.
        heightAvailable = in.readInt() == 1;
        heightLimitType = in.readString();
        // readValue restores a null height as null, because writeValue tagged it.
        height = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getHeight() {
        return height;
    }

    public Boolean getHeightAvailable() {
        return heightAvailable;
    }

    public String getHeightLimitType() {
        return heightLimitType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A missing heightAvailable is written as false; heightLimitType and height may be null.
        // The order must match the constructor.
        dest.writeInt(Boolean.TRUE.equals(heightAvailable) ? 1 : 0);
        dest.writeString(heightLimitType);
        dest.writeValue(height);
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<EntranceDetails> CREATOR = new Creator<EntranceDetails>() {
        @Override
        public EntranceDetails createFromParcel(Parcel in) {
            return new EntranceDetails(in);
        }

        @Override
        public EntranceDetails[] newArray(int size) {
            return new EntranceDetails[size];
        }
    };

}
