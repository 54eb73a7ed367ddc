/*
 * Holds why a price could not be calculated: a numeric code, a message and an optional maxDate
 * string, read from JSON by Gson and carried in a Parcel inside CalculatedPrice. The Parcel layout
 * is code as int, then message as string, then maxDate as a tagged value, in that order on both
 * sides.
 */
package com.weltano.client.android.weltano.carpark;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class CalculatedPriceError implements Parcelable {

    @Expose
    @SerializedName("code")
    private Integer code;
    /**
     * Constant for one value of code. Gson neither reads nor writes it because it is static.
     */
    public static final Integer CALCULATION_FAILED = 3;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("maxDate")
    private String maxDate;

    private CalculatedPriceError(Parcel in) {
        code = in.readInt();
        message = in.readString();
        maxDate = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getCode() {
        return code;
    }

    public String getMaxDate() {
        return maxDate;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes code, so code must be set before parcelling. writeString and writeValue
        // accept null, so message and maxDate may be missing.
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeValue(maxDate);
    }

    public static final Creator<CalculatedPriceError> CREATOR = new Creator<CalculatedPriceError>() {
        @Override
        public CalculatedPriceError createFromParcel(Parcel in) {
            return new CalculatedPriceError(in);
        }

        @Override
        public CalculatedPriceError[] newArray(int size) {
            return new CalculatedPriceError[size];
        }
    };

}
