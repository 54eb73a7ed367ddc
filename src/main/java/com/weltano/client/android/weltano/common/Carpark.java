/*
 * Holds one car park for the screens, copied field by field from the server's CarparkResult and
 * written to and read from a Parcel in a fixed field order. Missing nested server data becomes
 * null fields or empty lists, so callers query prices, extras, the geofence and opening
 * transitions through methods that handle the null cases. Prices are looked up by duration in the
 * list of calculated prices. The car and walk durations are the only mutable state; they are set
 * after construction and travel with the parcel.
 */
package com.weltano.client.android.weltano.common;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.weltano.client.android.weltano.carpark.CalculatedPrice;
import com.weltano.client.android.weltano.carpark.CalculatedPriceError;
import com.weltano.client.android.weltano.carpark.CarparkResult;
import com.weltano.client.android.weltano.carpark.OpeningTime;
import com.weltano.client.android.weltano.carpark.PriceRange;
import com.weltano.client.android.weltano.carpark.TypeTitle;
import com.weltano.client.android.weltano.carpark.WeekSchedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A car park as the screens use it, built from the server's CarparkResult. It travels in intents
 * as a Parcelable and also carries the route durations the screens compute.
 */
public class Carpark implements Parcelable {
    /**
     * Minutes; an opening or closing closer than this is announced as coming soon.
     */
    public static final int DEFAULT_DURATION = 60;

    /**
     * Keys of the server's extras, in the order of the filter flags: disabled access, women
     * parking, charging station, camera.
     */
    static final String[] FILTER_EXTRAS = {"handicapped_accessible", "parking_for_women", "charging_stations", "camera_surveillance"};

    private final String id;
    private final String title;
    private final String type;
    private final double lat;
    private final double lng;
    private final Integer distance;
    private final String currency;
    private final String country;
    private final String street;
    private final String zip;
    private final String city;
    private final String company;
    private final String attribution;
    private final String url;
    private final Boolean open;
    private final String transitionDate;
    private final Integer freeSpaces;
    private final Integer totalSpaces;
    private final Integer maxHeight;
    private final String maxParkingDuration;
    private final Boolean driveOut;
    private final Boolean mobilePayment;
    private final Double geofenceLat;
    private final Double geofenceLng;
    private final Integer geofenceRadius;
    private final ArrayList<CalculatedPrice> prices = new ArrayList<>();
    private final ArrayList<PriceRange> priceRanges;
    private final ArrayList<OpeningTime> openingTimes;
    private final ArrayList<TypeTitle> paymentMethods;
    private final HashMap<String, Integer> extras;
    /**
     * Set by the screens through the setters, never from the server result; both are null until
     * then.
     */
    private Integer carDuration;
    private Integer walkDuration;

    public Carpark(CarparkResult result) {
        id = result.getId();
        title = result.getTitle();
        type = result.getType();
        lat = result.getLocation().getLat();
        lng = result.getLocation().getLng();
        distance = result.getDistance();
        currency = result.getCurrency();
        country = result.getCountry();
        street = result.getAddress();
        zip = result.getZipCode();
        city = result.getCity();
        company = result.getCompany();
        attribution = result.getAttribution();
        url = result.getOperatorUrl();
        open = result.getIsOpen();
        transitionDate = result.getTransitionDate();
        // Null when the server sent no dynamic data.
        freeSpaces = result.getDynamicData() == null ? null : result.getDynamicData().getFreeSpaces();
        totalSpaces = result.getTotalSpaces();
        // A height is kept only when the heightAvailable flag is exactly TRUE; a null or false
        // flag gives null.
        maxHeight = result.getEntranceDetails() != null && Boolean.TRUE.equals(result.getEntranceDetails().getHeightAvailable())
                ? result.getEntranceDetails().getHeight() : null;
        maxParkingDuration = result.getMaxParkingDuration();
        driveOut = result.getDriveOutDuringClosingTime();
        mobilePayment = result.getMobilePaymentAvailable();
        // Each of the three geofence values is null when the result has no geofence, which makes
        // isWithinGeofence return false.
        geofenceLat = result.getMobilePaymentGeofence() == null ? null : result.getMobilePaymentGeofence().getLat();
        geofenceLng = result.getMobilePaymentGeofence() == null ? null : result.getMobilePaymentGeofence().getLng();
        geofenceRadius = result.getMobilePaymentGeofence() == null ? null : result.getMobilePaymentGeofence().getRadius();
        // The SparseArray keys are dropped; values are added in ascending key order and later
        // found by their own duration.
        SparseArray<?> calculatedPrices = result.getCalculatedPrices();
        for (int i = 0; calculatedPrices != null && i < calculatedPrices.size(); i++) {
            prices.add((CalculatedPrice) calculatedPrices.valueAt(i));
        }
        // Null lists become empty ones, so the getters and getPriceCategories can iterate without
        // null checks, also after a parcel round trip.
        priceRanges = result.getPriceRanges() == null ? new ArrayList<>() : result.getPriceRanges();
        openingTimes = result.getOpeningTimes() == null ? new ArrayList<>() : result.getOpeningTimes();
        paymentMethods = result.getPaymentMethods() == null ? new ArrayList<>() : result.getPaymentMethods();
        // May stay null; getExtra treats a null map as having no extras.
        extras = result.getExtras();
    }

    /**
     * Reads must follow writeToParcel exactly in order and type; any shift makes every later field
     * read the wrong bytes.
     */
    @SuppressWarnings("unchecked")
    private Carpark(Parcel in) {
        ClassLoader loader = Carpark.class.getClassLoader();
        id = in.readString();
        title = in.readString();
        type = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        // readValue pairs with writeValue and brings back null for boxed fields that were null.
        distance = (Integer) in.readValue(loader);
        currency = in.readString();
        country = in.readString();
        street = in.readString();
        zip = in.readString();
        city = in.readString();
        company = in.readString();
        attribution = in.readString();
        url = in.readString();
        open = (Boolean) in.readValue(loader);
        transitionDate = in.readString();
        freeSpaces = (Integer) in.readValue(loader);
        totalSpaces = (Integer) in.readValue(loader);
        maxHeight = (Integer) in.readValue(loader);
        maxParkingDuration = in.readString();
        driveOut = (Boolean) in.readValue(loader);
        mobilePayment = (Boolean) in.readValue(loader);
        geofenceLat = (Double) in.readValue(loader);
        geofenceLng = (Double) in.readValue(loader);
        geofenceRadius = (Integer) in.readValue(loader);
        // prices is final and already created, so the typed list is read into it instead of being
        // assigned.
        in.readTypedList(prices, CalculatedPrice.CREATOR);
        priceRanges = in.createTypedArrayList(PriceRange.CREATOR);
        openingTimes = in.createTypedArrayList(OpeningTime.CREATOR);
        paymentMethods = in.createTypedArrayList(TypeTitle.CREATOR);
        extras = in.readHashMap(loader);
        carDuration = (Integer) in.readValue(loader);
        walkDuration = (Integer) in.readValue(loader);
    }

    /**
     * Boxed fields use writeValue so that null survives; the string writes carry null as well.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeValue(distance);
        dest.writeString(currency);
        dest.writeString(country);
        dest.writeString(street);
        dest.writeString(zip);
        dest.writeString(city);
        dest.writeString(company);
        dest.writeString(attribution);
        dest.writeString(url);
        dest.writeValue(open);
        dest.writeString(transitionDate);
        dest.writeValue(freeSpaces);
        dest.writeValue(totalSpaces);
        dest.writeValue(maxHeight);
        dest.writeString(maxParkingDuration);
        dest.writeValue(driveOut);
        dest.writeValue(mobilePayment);
        dest.writeValue(geofenceLat);
        dest.writeValue(geofenceLng);
        dest.writeValue(geofenceRadius);
        dest.writeTypedList(prices);
        dest.writeTypedList(priceRanges);
        dest.writeTypedList(openingTimes);
        dest.writeTypedList(paymentMethods);
        dest.writeMap(extras);
        dest.writeValue(carDuration);
        dest.writeValue(walkDuration);
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild a Carpark from an intent.
     */
    public static final Creator<Carpark> CREATOR = new Creator<Carpark>() {
        @Override
        public Carpark createFromParcel(Parcel in) {
            return new Carpark(in);
        }

        @Override
        public Carpark[] newArray(int size) {
            return new Carpark[size];
        }
    };

    /**
     * Linear search; the first price whose duration equals the argument wins, and null means no
     * price for that duration.
     */
    private CalculatedPrice calculatedPrice(int duration) {
        for (CalculatedPrice price : prices) {
            if (price.getDuration() == duration) {
                return price;
            }
        }
        return null;
    }

    /**
     * True when the server computed a cost for this duration without an error.
     */
    public boolean hasPrice(int duration) {
        // For example, a price for 60 with cost 250 and no error gives true; with an error set it
        // gives false even though a cost is present.
        CalculatedPrice price = calculatedPrice(duration);
        return price != null && price.getCost() != null && price.getError() == null;
    }

    /**
     * The cost in cents, or null.
     */
    public Integer getPrice(int duration) {
        // Returns the cost even when the price also carries an error; hasPrice checks both.
        CalculatedPrice price = calculatedPrice(duration);
        return price == null ? null : price.getCost();
    }

    public CalculatedPriceError getPriceError(int duration) {
        CalculatedPrice price = calculatedPrice(duration);
        return price == null ? null : price.getError();
    }

    /**
     * Null when there is no price for the duration or no error on it.
     */
    public Integer getErrorCode(int duration) {
        CalculatedPriceError error = getPriceError(duration);
        return error == null ? null : error.getCode();
    }

    /**
     * Minutes from the search time to the next opening or closing; null when the server gave
     * none.
     */
    public Integer getMinutesUntilTransition(Locale locale) {
        // Without a transition there is nothing to count down to.
        if (transitionDate == null) {
            return null;
        }
        // Both times have minute precision, so the difference is whole minutes apart from
        // rounding.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", locale);
        try {
            // "Now" is the search time held in SearchState, not the device clock.
            long now = format.parse(SearchState.getInstance().getCurrentDateTime()).getTime();
            // Milliseconds divided by 60000: a search at 10:00 and a transition at 11:30 on the
            // same day give 90; a transition before the search time gives a negative number.
            return (int) ((format.parse(transitionDate).getTime() - now) / 60000);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Flag i asks for the extra FILTER_EXTRAS[i]; a car park matches when it has every extra that
     * is asked for.
     */
    public boolean matchesPaymentFlags(boolean[] flags) {
        // Only the shorter of the two arrays is checked, so missing flags count as not asked and
        // flags past the four extras are ignored. For example {true, false, true} requires both
        // disabled access and charging stations.
        for (int i = 0; i < flags.length && i < FILTER_EXTRAS.length; i++) {
            if (flags[i] && !hasExtra(FILTER_EXTRAS[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Inside the circle where the car park sells tickets; false without a location or a circle.
     */
    public boolean isWithinGeofence(Location location) {
        // Any missing part of the location or the circle gives false instead of a distance.
        if (location == null || geofenceLat == null || geofenceLng == null || geofenceRadius == null) {
            return false;
        }
        float[] distance = new float[1];
        // The distance comes back in metres in distance[0], the same unit as the radius.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), geofenceLat, geofenceLng, distance);
        // The edge counts as inside: with radius 200, a distance of 200.0 gives true.
        return distance[0] <= geofenceRadius;
    }

    private Integer getExtra(String key) {
        // Null both for a missing map and for a key the server did not send.
        return extras == null ? null : extras.get(key);
    }

    private boolean hasExtra(String key) {
        Integer value = getExtra(key);
        // Zero, a negative value or a missing key count as not having the extra.
        return value != null && value > 0;
    }

    public Integer getDisabledSpaces() {
        return getExtra("handicapped_accessible");
    }

    public boolean hasDisabledSpaces() {
        return hasExtra("handicapped_accessible");
    }

    public Integer getWomenSpaces() {
        return getExtra("parking_for_women");
    }

    public boolean hasWomenSpaces() {
        return hasExtra("parking_for_women");
    }

    public Integer getChargingStations() {
        return getExtra("charging_stations");
    }

    public boolean hasChargingStations() {
        return hasExtra("charging_stations");
    }

    public boolean hasCameraSurveillance() {
        return hasExtra("camera_surveillance");
    }

    public Integer getXxlSpaces() {
        return getExtra("xxl");
    }

    public boolean hasXxlSpaces() {
        return hasExtra("xxl");
    }

    public boolean hasToilets() {
        return hasExtra("toilets");
    }

    public Integer getFamilySpaces() {
        return getExtra("family");
    }

    public boolean hasFamilySpaces() {
        return hasExtra("family");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * A new LatLng is built on every call from the stored coordinates.
     */
    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    public Integer getDistance() {
        return distance;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCountry() {
        return country;
    }

    public String getStreet() {
        return street;
    }

    public String getZip() {
        return zip;
    }

    public String getCity() {
        return city;
    }

    public String getCompany() {
        return company;
    }

    public String getAttribution() {
        return attribution;
    }

    public String getUrl() {
        return url;
    }

    public Boolean isOpen() {
        return open;
    }

    public Integer getFreeSpaces() {
        return freeSpaces;
    }

    public Integer getTotalSpaces() {
        return totalSpaces;
    }

    /**
     * Centimetres; null when the entrance has no height limit.
     */
    public Integer getMaxHeight() {
        return maxHeight;
    }

    /**
     * Minutes; null when the server gave no limit.
     */
    public Integer getMaxParkDuration() {
        // Trims the text before parsing: " 90 " gives 90, while a non-numeric text gives null, as
        // if no limit were set.
        try {
            return maxParkingDuration == null ? null : Integer.valueOf(maxParkingDuration.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean canDriveOut() {
        // A null from the server counts as false.
        return Boolean.TRUE.equals(driveOut);
    }

    public boolean isMobilePaymentAvailable() {
        return Boolean.TRUE.equals(mobilePayment);
    }

    public ArrayList<PriceRange> getPriceRanges() {
        return priceRanges;
    }

    /**
     * One category per price range type, its ranges grouped by weekday.
     */
    public List<WeekSchedule> getPriceCategories() {
        // A fresh list on each call, in the order of the price ranges, one entry per range.
        List<WeekSchedule> categories = new ArrayList<>();
        for (PriceRange priceRange : priceRanges) {
            categories.add(new WeekSchedule(priceRange, null));
        }
        return categories;
    }

    public List<OpeningTime> getOpeningTimes() {
        return openingTimes;
    }

    public List<TypeTitle> getPaymentMethods() {
        return paymentMethods;
    }

    public Integer getCarDuration() {
        return carDuration;
    }

    /**
     * Stored in the object and carried through the parcel, so it survives passing the car park to
     * another screen.
     */
    public void setCarDuration(Integer minutes) {
        carDuration = minutes;
    }

    public Integer getWalkDuration() {
        return walkDuration;
    }

    public void setWalkDuration(Integer minutes) {
        walkDuration = minutes;
    }
}
