/*
 * Gson model of a time window, with start and end as "HH:mm" strings plus weekdays, a prices code
 * and a price list, that can also tell whether the app's current search time falls inside it. It
 * is parcelable, with fields written and read in the order start, end, pricesCode, prices,
 * weekdays. toString joins start and end with SEPERATOR, e.g. "08:00 - 18:00".
 */
package com.weltano.client.android.weltano.carpark;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.weltano.client.android.weltano.common.SearchState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Keep
public class Range implements Parcelable {

	private static final String SEPERATOR = " - ";
	public static final Parcelable.Creator<Range> CREATOR = new Parcelable.Creator<Range>() {
		@Override
		public Range createFromParcel(Parcel parcel) {
			return new Range(parcel);
		}

		@Override
		public Range[] newArray(int size) {
			return new Range[size];
		}
	};
	@SerializedName("weekday")
	@Expose
	private List<Integer> weekdays = null;
	@SerializedName("start")
	@Expose
	private String start;
	@SerializedName("end")
	@Expose
	private String end;
	@SerializedName("pricesCode")
	@Expose
	private Integer pricesCode;
	@SerializedName("prices")
	@Expose
	private ArrayList<Prices> prices;

	private Range(Parcel parcel) {
		start = parcel.readString();
		end = parcel.readString();
		pricesCode = parcel.readInt();
		prices = parcel.readArrayList(Prices.class.getClassLoader());
		weekdays = parcel.readArrayList(Integer.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getEnd() {
		return end;
	}

	public ArrayList<Prices> getPrices() {
		return prices;
	}

	public Integer getPricesCode() {
		return pricesCode;
	}

	public String getStart() {
		return start;
	}

	public List<Integer> getWeekdays() {
		return weekdays;
	}

	/**
	 * Builds start and end instants on the given weekday (0 is Sunday, since weekday + 1 is used
	 * as Calendar.DAY_OF_WEEK) within the week of the current search time, then tests start <= now
	 * < end. A ParseException from any of the three times yields false. Example: window
	 * 22:00-06:00, now 23:30 on that day; the end falls before the start, moves to the next day,
	 * and 23:30 lies inside, so true.
	 */
	public boolean isNow(Locale locale, int weekday) {
		try {
			Date current =
					new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", locale).parse(SearchState.getInstance().getCurrentDateTime());
			Calendar currentDate = Calendar.getInstance();
			currentDate.setTime(current);

			// endTime first holds the parsed start and is then reused for the parsed end; only its
			// hour and minute are copied into the dated bounds.
			Calendar endTime = Calendar.getInstance(locale);
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", locale);
			endTime.setTime(formatter.parse(start));
			int day = weekday + 1;
			Calendar startDate = Calendar.getInstance(locale);
			startDate.setTime(current);
			startDate.set(Calendar.DAY_OF_WEEK, day);
			startDate.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
			startDate.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));

			endTime.setTime(formatter.parse(end));
			Calendar endDate = Calendar.getInstance(locale);
			endDate.setTime(current);
			endDate.set(Calendar.DAY_OF_WEEK, day);
			endDate.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
			endDate.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
			// An end not after the start means the range runs past midnight
			if (endDate.before(startDate) || endDate.equals(startDate)) {
				// Equal start and end therefore span a full day, e.g. "00:00"-"00:00" covers 24
				// hours.
				endDate.add(Calendar.DATE, 1);
			}
			return (currentDate.after(startDate) || currentDate.equals(startDate)) && currentDate.before(endDate);
		} catch (ParseException pe) {
			return false;
		}
	}

	@Override
	public String toString() {
		return start + SEPERATOR + end;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(start);
		dest.writeString(end);
		dest.writeInt(pricesCode);
		dest.writeList(prices);
		dest.writeList(weekdays);
	}
}
