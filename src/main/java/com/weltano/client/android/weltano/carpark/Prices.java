/*
 * Gson model of one price entry with a type, amount, units and value, parcelable for passing
 * between components. Every field goes through writeValue and readValue, which store a type tag
 * with each value, so null strings and null Integers survive a round trip. The constructor must
 * read in the write order: type, amount, units, value.
 */
package com.weltano.client.android.weltano.carpark;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Prices implements Parcelable {

	public static final Parcelable.Creator<Prices> CREATOR = new Parcelable.Creator<Prices>() {
		@Override
		public Prices createFromParcel(Parcel parcel) {
			return new Prices(parcel);
		}

		@Override
		public Prices[] newArray(int arraySize) {
			return new Prices[arraySize];
		}
	};
	@SerializedName("type")
	@Expose
	private String type;
	@SerializedName("amount")
	@Expose
	private Integer amount;
	@SerializedName("units")
	@Expose
	private String units;
	@SerializedName("value")
	@Expose
	private Integer value;

	private Prices(Parcel parcel) {
		// Each cast assumes the value at this position was written as that type; reordering writes
		// without reordering reads makes a cast throw ClassCastException.
		this.type = (String) parcel.readValue(String.class.getClassLoader());
		this.amount = (Integer) parcel.readValue(Integer.class.getClassLoader());
		this.units = (String) parcel.readValue(String.class.getClassLoader());
		this.value = (Integer) parcel.readValue(Integer.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Integer getAmount() {
		return amount;
	}

	public String getType() {
		return type;
	}

	public String getUnits() {
		return units;
	}

	public Integer getValue() {
		return value;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(type);
		dest.writeValue(amount);
		dest.writeValue(units);
		dest.writeValue(value);
	}
}
