/*
 * Gson model of a priced schedule: a type, its description and a list of Range entries, parcelable
 * so it can travel between components. The Parcel constructor reads in the exact order
 * writeToParcel writes (ranges, type, typeDescription); changing one without the other corrupts
 * unparcelling.
 */
package com.weltano.client.android.weltano.carpark;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class PriceRange implements Parcelable {

	public static final Parcelable.Creator<PriceRange> CREATOR = new Parcelable.Creator<PriceRange>() {
		@Override
		public PriceRange createFromParcel(Parcel in) {
			return new PriceRange(in);
		}

		@Override
		public PriceRange[] newArray(int size) {
			return new PriceRange[size];
		}
	};
	@SerializedName("ranges")
	@Expose
	private List<Range> ranges = null;
	@SerializedName("type")
	@Expose
	private String type;
	@SerializedName("typeDescription")
	@Expose
	private String typeDescription;

	protected PriceRange(Parcel in) {
		// createTypedArrayList pairs with writeTypedList and rebuilds each element through
		// Range.CREATOR.
		ranges = in.createTypedArrayList(Range.CREATOR);
		type = in.readString();
		typeDescription = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public List<Range> getRanges() {
		return ranges;
	}

	public String getType() {
		return type;
	}

	public String getTypeDescription() {
		return typeDescription;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(ranges);
		dest.writeString(type);
		dest.writeString(typeDescription);
	}
}
