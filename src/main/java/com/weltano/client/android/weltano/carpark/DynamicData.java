/*
 * Holds a car park's dynamic values (freeSpaces, tendency, predictionValue and predictedTendency),
 * read from JSON by Gson and passed between Android components as a Parcelable. All four fields
 * may be null, and the Parcel format keeps them that way. The private constructor and
 * writeToParcel must agree on one order, which differs from the field declaration order.
 */
package com.weltano.client.android.weltano.carpark;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class DynamicData implements Parcelable {

    @Expose
    @SerializedName("freeSpaces")
    private Integer freeSpaces;
    @Expose
    @SerializedName("predictionValue")
    private Float predictionValue;
    @Expose
    @SerializedName("predictedTendency")
    private String predictedTendency;
    @Expose
    @SerializedName("tendency")
    private String tendency;

    /**
     * Reads in writeToParcel's order: freeSpaces, tendency, predictionValue, predictedTendency. A
     * new field must go at the same position on both sides, or every later value is read from the
     * wrong slot.
     */
    private DynamicData(Parcel in) {
        freeSpaces = (Integer) in.readValue(Integer.class.getClassLoader());
        tendency = in.readString();
        predictionValue = (Float) in.readValue(Float.class.getClassLoader());
        predictedTendency = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getFreeSpaces() {
        return freeSpaces;
    }

    public String getPredictedTendency() {
        return predictedTendency;
    }

    public Float getPredictionValue() {
        return predictionValue;
    }

    public String getTendency() {
        return tendency;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a missing freeSpaces or predictionValue missing. The two strings may be
        // null too.
        dest.writeValue(freeSpaces);
        dest.writeString(tendency);
        dest.writeValue(predictionValue);
        dest.writeString(predictedTendency);
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<DynamicData> CREATOR = new Creator<DynamicData>() {
        @Override
        public DynamicData createFromParcel(Parcel in) {
            return new DynamicData(in);
        }

        @Override
        public DynamicData[] newArray(int size) {
            return new DynamicData[size];
        }
    };

}
