/*
 * Holds one opening-time entry: start and end strings, a weekday number and two update timestamps
 * read from underscore-named JSON keys. It is carried through a Parcel as a Parcelable. Both sides
 * use the same layout: the four strings in order, then a presence byte and, only when present, the
 * weekday int.
 */
package com.weltano.client.android.weltano.carpark;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class OpeningTime implements Parcelable {

    @Expose
    @SerializedName("end")
    private String end;
    @Expose
    @SerializedName("start")
    private String start;
    @Expose
    @SerializedName("updated_ts_created")
    private String updatedTsCreated;
    @Expose
    @SerializedName("updated_ts_upd")
    private String updatedTsUpd;
    @Expose
    @SerializedName("weekday")
    private Integer weekday;

    /**
     * Reads the four strings in the exact order writeToParcel writes them, then handles the
     * optional weekday.
     */
    private OpeningTime(Parcel in) {
        end = in.readString();
        start = in.readString();
        updatedTsCreated = in.readString();
        updatedTsUpd = in.readString();
        // A 0 flag byte means weekday was null and no int follows. Otherwise the next int is the
        // weekday. Example: weekday 3 is written as byte 1 then int 3, and read back as 3.
        weekday = in.readByte() == 0x00 ? null : in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEnd() {
        return end;
    }

    public String getStart() {
        return start;
    }

    public String getUpdatedTsCreated() {
        return updatedTsCreated;
    }

    public String getUpdatedTsUpd() {
        return updatedTsUpd;
    }

    public Integer getWeekday() {
        return weekday;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(end);
        dest.writeString(start);
        dest.writeString(updatedTsCreated);
        dest.writeString(updatedTsUpd);
        // The flag byte lets a null weekday survive the round trip, which a bare writeInt could
        // not encode. The reader must consume the byte before deciding whether an int follows.
        if (weekday == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(weekday);
        }
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<OpeningTime> CREATOR = new Creator<OpeningTime>() {
        @Override
        public OpeningTime createFromParcel(Parcel in) {
            return new OpeningTime(in);
        }

        @Override
        public OpeningTime[] newArray(int size) {
            return new OpeningTime[size];
        }
    };

}
