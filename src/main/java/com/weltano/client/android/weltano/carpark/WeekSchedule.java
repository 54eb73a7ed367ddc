/*
 * Groups a PriceRange's Range entries by weekday into a SparseArray keyed 1 to 7, one list per
 * key. A range listed under several weekdays appears in each of those lists, and weekday values
 * outside 1 to 7 are dropped. Parcelling writes the type and then the seven lists in key order,
 * which the Parcel constructor reads back in the same order.
 */
package com.weltano.client.android.weltano.carpark;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.ArrayList;

public class WeekSchedule implements Parcelable {

	public static final Parcelable.Creator<WeekSchedule> CREATOR = new Creator<WeekSchedule>() {

		@Override
		public WeekSchedule createFromParcel(Parcel parcel) {
			return new WeekSchedule(parcel);
		}

		@Override
		public WeekSchedule[] newArray(int size) {
			return new WeekSchedule[size];
		}
	};
	private final String type;
	private final SparseArray rangesByDay;

	private WeekSchedule(Parcel parcel) {
		type = parcel.readString();
		rangesByDay = new SparseArray(7);
		for (int i = 1; i <= 7; i++) {
			rangesByDay.put(i, parcel.readArrayList(Range.class.getClassLoader()));
		}
	}

	public WeekSchedule(PriceRange priceRange, SparseArray carparksInViewRadius) {
		type = priceRange.getType();
		rangesByDay = new SparseArray(7);
		for (int i = 1; i <= 7; i++) {
			// Every day gets an empty list up front so the loop below can append without null
			// checks, and days with no ranges still parcel as empty lists.
			rangesByDay.put(i, new ArrayList<Range>());
		}

		if (priceRange.getRanges() != null) {
			for (int j = 0; j < priceRange.getRanges().size(); j++) {
				Range priceRangeRange = priceRange.getRanges().get(j);
				if (priceRangeRange.getWeekdays() != null) {
					for (int k = 0; k < priceRangeRange.getWeekdays().size(); k++) {
						Integer weekday = priceRangeRange.getWeekdays().get(k);
						if (weekday >= 1 && weekday <= 7) {
							ArrayList dailyRanges = (ArrayList) rangesByDay.get(weekday);
							dailyRanges.add(priceRangeRange);
						}
					}
				}
			}
		}
	}

	public String getType() {
		return type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(type);
		for (int i = 1; i <= 7; i++) {
			parcel.writeList((ArrayList) rangesByDay.get(i));
		}
	}
}
