/*
 * Models one car park from the response body of the carparks request. Gson fills each
 * Expose-annotated field from the JSON key named in SerializedName, including nested objects and
 * lists of CalculatedPrice, Extra, OpeningTime and PriceRange. Most accessors return the stored
 * reference as is, but three reshape data: getCalculatedPrices indexes prices by duration,
 * getExtras turns the extra list into a type-to-value map, and getId returns the numeric id as
 * text. Boxed Integer and Boolean fields stay null when their key is absent, so callers must check
 * them before unboxing.
 */
package com.weltano.client.android.weltano.carpark;

import android.util.SparseArray;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

@Keep
public class CarparkResult {

    @Expose
    @SerializedName("address")
    private String address;
    /**
     * Declared as Object, so Gson stores whatever JSON value arrives here, such as a String,
     * Double, Map or List. Callers must check the runtime type. The same holds for the other
     * Object fields below.
     */
    @Expose
    @SerializedName("addressLoc")
    private Object addressLoc;
    @Expose
    @SerializedName("attribution")
    private String attribution;
    /**
     * Raw price list as sent. getCalculatedPrices exposes it keyed by duration. It stays null when
     * the key is absent, because the initializer runs before Gson fills fields.
     */
    @Expose
    @SerializedName("calculatedPrices")
    private ArrayList<CalculatedPrice> calculatedPrices = null;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("cityLoc")
    private Object cityLoc;
    @Expose
    @SerializedName("company")
    private String company;
    @Expose
    @SerializedName("contact")
    private String contact;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("countryLoc")
    private Object countryLoc;
    @Expose
    @SerializedName("currency")
    private String currency;
    @Expose
    @SerializedName("distance")
    private Integer distance;
    @Expose
    @SerializedName("driveOutDuringClosingTime")
    private Boolean driveOutDuringClosingTime;
    /**
     * Nested object that implements Parcelable, so it can travel between components on its own
     * even though this class is not Parcelable.
     */
    @Expose
    @SerializedName("dynamicData")
    private DynamicData dynamicData;
    @Expose
    @SerializedName("entranceDetails")
    private EntranceDetails entranceDetails;
    @Expose
    @SerializedName("entranceLocation")
    private EntranceLocation entranceLocation;
    /**
     * Source list for getExtras. It stays null when the JSON has no extras key.
     */
    @Expose
    @SerializedName("extras")
    private ArrayList<Extra> extras = null;
    /**
     * Stored as an Integer to match the JSON number, but handed out as a String by getId.
     */
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("inactive")
    private Boolean inactive;
    @Expose
    @SerializedName("isOpen")
    private Boolean isOpen;
    /**
     * Location keeps lat and lng as primitives, so a location object with a missing coordinate
     * reads it as 0.0, while a missing location key leaves this null.
     */
    @Expose
    @SerializedName("location")
    private Location location;
    @Expose
    @SerializedName("lostTicket")
    private Boolean lostTicket;
    @Expose
    @SerializedName("lostTicketPrice")
    private Object lostTicketPrice;
    @Expose
    @SerializedName("maxParkingDuration")
    private String maxParkingDuration;
    @Expose
    @SerializedName("mobilePaymentAvailable")
    private Boolean mobilePaymentAvailable;
    @Expose
    @SerializedName("mobilePaymentGeofence")
    private MobilePaymentGeofence mobilePaymentGeofence;
    @Expose
    @SerializedName("openingTimes")
    private ArrayList<OpeningTime> openingTimes = null;
    @Expose
    @SerializedName("operatorUrl")
    private String operatorUrl;
    @Expose
    @SerializedName("parkAndRide")
    private Boolean parkAndRide;
    @Expose
    @SerializedName("paymentMethods")
    private ArrayList<TypeTitle> paymentMethods;
    @Expose
    @SerializedName("paymentType")
    private Boolean paymentType;
    @Expose
    @SerializedName("priceRanges")
    private ArrayList<PriceRange> priceRanges = null;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("stateLoc")
    private Object stateLoc;
    @Expose
    @SerializedName("taxIncluded")
    private Boolean taxIncluded;
    @Expose
    @SerializedName("timezone")
    private Object timezone;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("totalSpaces")
    private Integer totalSpaces;
    @Expose
    @SerializedName("transitionDate")
    private String transitionDate;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("updatedTsCreated")
    private String updatedTsCreated;
    @Expose
    @SerializedName("updatedTsUpd")
    private String updatedTsUpd;
    @Expose
    @SerializedName("zipCode")
    private String zipCode;

    public String getAddress() {
        return address;
    }

    public Object getAddressLoc() {
        return addressLoc;
    }

    public String getAttribution() {
        return attribution;
    }

    /**
     * Builds a new SparseArray on each call, keyed by each price's duration, so a caller can fetch
     * the quote for a given duration directly. Example: prices with durations 60 and 120 give keys
     * 60 and 120. A later entry with a duration already seen replaces the earlier one, because put
     * overwrites. A null list returns null, while an empty list returns an empty SparseArray. The
     * raw return type means callers must cast the values to CalculatedPrice.
     */
    public SparseArray getCalculatedPrices() {
        SparseArray<CalculatedPrice> cc = new SparseArray<>();
        if(calculatedPrices != null) {
            for (int i = 0; i < calculatedPrices.size(); i++) {
                // getDuration() is unboxed to the int key, so each price needs a non-null
                // duration. SparseArray keeps its keys sorted, so reading by index yields
                // ascending durations.
                cc.put(calculatedPrices.get(i).getDuration(), calculatedPrices.get(i));

            }
            return cc;
        }
        return null;
    }

    public String getCity() {
        return city;
    }

    public Object getCityLoc() {
        return cityLoc;
    }

    public String getCompany() {
        return company;
    }

    public String getContact() {
        return contact;
    }

    public String getCountry() {
        return country;
    }

    public Object getCountryLoc() {
        return countryLoc;
    }

    public String getCurrency() {
        return currency;
    }

    public Integer getDistance() {
        return distance;
    }

    public Boolean getDriveOutDuringClosingTime() {
        return driveOutDuringClosingTime;
    }

    public DynamicData getDynamicData() {
        return dynamicData;
    }

    public EntranceDetails getEntranceDetails() {
        return entranceDetails;
    }

    public EntranceLocation getEntranceLocation() {
        return entranceLocation;
    }

    /**
     * Flattens the extra list into a fresh HashMap from type to value. With two entries of the
     * same type, the later one wins: types a=1 then a=2 give {a=2}. The loop dereferences extras,
     * so that list must be set. Null types or values pass through, because HashMap accepts them.
     */
    public HashMap<String, Integer> getExtras() {
        HashMap<String, Integer> ret = new HashMap<>();
        for (Extra extra : extras) {
            ret.put(extra.getType(), extra.getValue());
        }
        return ret;
    }

    /**
     * Converts the stored Integer to text, so 42 becomes "42". id must be set, since toString is
     * called on it.
     */
    public String getId() {
        return id.toString();
    }

    public Boolean getInactive() {
        return inactive;
    }

    public Boolean getIsOpen() {
        return isOpen;
    }

    public Location getLocation() {
        return location;
    }

    public Boolean getLostTicket() {
        return lostTicket;
    }

    public Object getLostTicketPrice() {
        return lostTicketPrice;
    }

    public String getMaxParkingDuration() {
        return maxParkingDuration;
    }

    public Boolean getMobilePaymentAvailable() {
        return mobilePaymentAvailable;
    }

    public MobilePaymentGeofence getMobilePaymentGeofence() {
        return mobilePaymentGeofence;
    }

    /**
     * Returns the list itself rather than a copy, so changes the caller makes are seen by this
     * object.
     */
    public ArrayList<OpeningTime> getOpeningTimes() {
        return openingTimes;
    }

    public String getOperatorUrl() {
        return operatorUrl;
    }

    public Boolean getParkAndRide() {
        return parkAndRide;
    }

    public ArrayList<TypeTitle> getPaymentMethods() {
        return paymentMethods;
    }

    public Boolean getPaymentType() {
        return paymentType;
    }

    public ArrayList<PriceRange> getPriceRanges() {
        return priceRanges;
    }

    public String getState() {
        return state;
    }

    public Object getStateLoc() {
        return stateLoc;
    }

    public Boolean getTaxIncluded() {
        return taxIncluded;
    }

    public Object getTimezone() {
        return timezone;
    }

    public String getTitle() {
        return title;
    }

    public Integer getTotalSpaces() {
        return totalSpaces;
    }

    public String getTransitionDate() {
        return transitionDate;
    }

    public String getType() {
        return type;
    }

    public String getUpdatedTsCreated() {
        return updatedTsCreated;
    }

    public String getUpdatedTsUpd() {
        return updatedTsUpd;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressLoc(Object addressLoc) {
        this.addressLoc = addressLoc;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    /**
     * Replaces the list that getCalculatedPrices reads. The reference is stored without copying,
     * so later changes to the passed list show up in the next lookup.
     */
    public void setCalculatedPrices(ArrayList<CalculatedPrice> calculatedPrices) {
        this.calculatedPrices = calculatedPrices;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityLoc(Object cityLoc) {
        this.cityLoc = cityLoc;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryLoc(Object countryLoc) {
        this.countryLoc = countryLoc;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public void setDriveOutDuringClosingTime(Boolean driveOutDuringClosingTime) {
        this.driveOutDuringClosingTime = driveOutDuringClosingTime;
    }

    public void setEntranceLocation(EntranceLocation entranceLocation) {
        this.entranceLocation = entranceLocation;
    }

    /**
     * getExtras rebuilds its map from this list on every call, so the next call reflects the new
     * list.
     */
    public void setExtras(ArrayList<Extra> extras) {
        this.extras = extras;
    }

    /**
     * Accepts a number, while getId hands it back as a String.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setInactive(Boolean inactive) {
        this.inactive = inactive;
    }

    public void setIsOpen(Boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setLostTicket(Boolean lostTicket) {
        this.lostTicket = lostTicket;
    }

    public void setLostTicketPrice(Object lostTicketPrice) {
        this.lostTicketPrice = lostTicketPrice;
    }

    public void setMaxParkingDuration(String maxParkingDuration) {
        this.maxParkingDuration = maxParkingDuration;
    }

    public void setMobilePaymentAvailable(Boolean mobilePaymentAvailable) {
        this.mobilePaymentAvailable = mobilePaymentAvailable;
    }

    public void setMobilePaymentGeofence(MobilePaymentGeofence mobilePaymentGeofence) {
        this.mobilePaymentGeofence = mobilePaymentGeofence;
    }

    public void setOpeningTimes(ArrayList<OpeningTime> openingTimes) {
        this.openingTimes = openingTimes;
    }

    public void setOperatorUrl(String operatorUrl) {
        this.operatorUrl = operatorUrl;
    }

    public void setParkAndRide(Boolean parkAndRide) {
        this.parkAndRide = parkAndRide;
    }

    public void setPaymentMethods(ArrayList<TypeTitle> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public void setPaymentType(Boolean paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Stores the reference directly, so getPriceRanges returns this same list.
     */
    public void setPriceRanges(ArrayList<PriceRange> priceRanges) {
        this.priceRanges = priceRanges;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStateLoc(Object stateLoc) {
        this.stateLoc = stateLoc;
    }

    public void setTaxIncluded(Boolean taxIncluded) {
        this.taxIncluded = taxIncluded;
    }

    public void setTimezone(Object timezone) {
        this.timezone = timezone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalSpaces(Integer totalSpaces) {
        this.totalSpaces = totalSpaces;
    }

    public void setTransitionDate(String transitionDate) {
        this.transitionDate = transitionDate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedTsCreated(String updatedTsCreated) {
        this.updatedTsCreated = updatedTsCreated;
    }

    public void setUpdatedTsUpd(String updatedTsUpd) {
        this.updatedTsUpd = updatedTsUpd;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

}
