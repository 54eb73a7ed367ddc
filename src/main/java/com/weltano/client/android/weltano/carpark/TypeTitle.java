/*
 * Gson model pairing a type with a short name (JSON key "short") and a list of titles, parcelable
 * for passing between components. The Parcel constructor reads type, shortName and titles in the
 * same order writeToParcel writes them.
 */
package com.weltano.client.android.weltano.carpark;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TypeTitle implements Parcelable {

	public static final Parcelable.Creator<TypeTitle> CREATOR = new Parcelable.Creator<TypeTitle>() {
		@Override
		public TypeTitle createFromParcel(Parcel in) {
			return new TypeTitle(in);
		}

		@Override
		public TypeTitle[] newArray(int size) {
			return new TypeTitle[size];
		}
	};

	@SerializedName("type")
	@Expose
	private String type;

	@SerializedName("short")
	@Expose
	private String shortName;

	@SerializedName("titles")
	@Expose
	private ArrayList<String> titles;

	private TypeTitle(Parcel in) {
		this.type = in.readString();
		this.shortName = in.readString();
		// createStringArrayList matches writeStringList, giving a new list, or null if null was
		// written.
		this.titles = in.createStringArrayList();
	}

	public String getShortName() {
		return shortName;
	}

	public ArrayList<String> getTitles() {
		return titles;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(shortName);
		dest.writeStringList(titles);
	}
}
