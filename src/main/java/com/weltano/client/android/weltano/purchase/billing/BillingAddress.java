package com.weltano.client.android.weltano.purchase.billing;

import android.text.TextUtils;

import com.weltano.app.R;
import com.weltano.client.android.weltano.user.User;

/**
 * Form state for one billing address. Every text field starts as "", so isComplete and
 * countMissingFields can call isEmpty without checking for null. Setters must not be given null.
 */
public class BillingAddress {

    public enum AddressMode {

        EXISTING(R.layout.item_billing_address),
        NEW(R.layout.item_billing_address_form);

        private int layoutRes;

        AddressMode(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        public int getLayoutRes() {
            return layoutRes;
        }

    }

    private final AddressMode addressMode;
    private User user;
    private String firstName;
    private String lastName;
    private String street;
    private String streetNo;
    private String city;
    private String postalCode;
    private String country;
    private boolean saveAddress;
    private boolean code101Flag;
    private boolean code102Flag;
    private boolean code104Flag;
    private boolean code105Flag;
    private boolean streetEmpty;
    private boolean streetNoEmpty;


    BillingAddress(AddressMode addressMode, User user) {
        this.saveAddress = false;
        this.postalCode = "";
        this.street = "";
        this.streetNo = "";
        this.city = "";
        this.country = "";
        this.firstName = "";
        this.lastName = "";

        this.addressMode = addressMode;
        this.user = user;
    }

    public AddressMode getAddressMode() {
        return addressMode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setSaveAddress(boolean saveAddress) {
        this.saveAddress = saveAddress;
    }

    /**
     * In NEW mode this builds a fresh User from the form fields on every call and replaces the
     * held user. In EXISTING mode it returns the constructor's user unchanged. The name is first
     * and last name joined by one space, e.g. "Anna" and "Berg" give "Anna Berg", and the street
     * is joined with its number the same way.
     */
    public User buildUser() {
        if (addressMode == AddressMode.NEW) {
            User.Builder userBuilder = new User.Builder();
            userBuilder.setStreet(String.format("%s %s", street, streetNo));
            userBuilder.setCity(city);
            userBuilder.setName(String.format("%s %s", firstName, lastName));
            userBuilder.setPostalCode(postalCode);
            userBuilder.setCountry(country);

            user = userBuilder.build();
        }
        return user;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetNo(String streetNo) {
        this.streetNo = streetNo;
    }

    /**
     * True only when all six form fields are non-empty.
     */
    public boolean isComplete() {
        return !(street.isEmpty() || city.isEmpty() || firstName.isEmpty() ||
                lastName.isEmpty() || postalCode.isEmpty() || streetNo.isEmpty());
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isSaveAddress() {
        return saveAddress;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isCode104() {
        return code104Flag;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public boolean isCode101() {
        return code101Flag;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public boolean isCode102() {
        return code102Flag;
    }

    /**
     * A null or empty code leaves every flag as it was. Otherwise each flag is set by a substring
     * match, so "101,104" sets code101 and code104 and clears 102 and 105. The street flags are
     * never touched here.
     */
    public void parseCodes(String code) {
        if (TextUtils.isEmpty(code)) return;

        code101Flag = code.contains("101");
        code102Flag = code.contains("102");
        code104Flag = code.contains("104");
        code105Flag = code.contains("105");
    }

    public boolean isCode105() {
        return code105Flag;
    }

    public boolean isStreetEmpty() {
        return streetEmpty;
    }

    public boolean isStreetNoEmpty() {
        return streetNoEmpty;
    }

    /**
     * Also resets the two street flags, which parseCodes leaves alone.
     */
    public void clearCodes() {
        code101Flag = false;
        code102Flag = false;
        streetEmpty = false;
        streetNoEmpty = false;
        code104Flag = false;
        code105Flag = false;
    }

    /**
     * Each condition both stores the field's emptiness in its flag and counts it. Example: empty
     * first name and postcode give 2, with code101Flag and code105Flag true. A complete address returns
     * 0 early and leaves the flags as they were, so call clearCodes first to drop old ones.
     */
    public int countMissingFields() {
        int missingFields = 0;
        if (isComplete()) return missingFields;
        if (code101Flag = firstName.isEmpty()) missingFields++;
        if (code102Flag = lastName.isEmpty()) missingFields++;
        if (streetEmpty = street.isEmpty()) missingFields++;
        if (streetNoEmpty = streetNo.isEmpty()) missingFields++;
        if (code104Flag = city.isEmpty()) missingFields++;
        if (code105Flag = postalCode.isEmpty()) missingFields++;

        return missingFields;
    }
}
