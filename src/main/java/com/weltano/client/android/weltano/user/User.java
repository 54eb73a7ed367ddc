/*
 * Models the user's profile as Gson-mapped fields and offers a builder for partial updates. The
 * builder writes the name and card fields straight into the one User it owns. It keeps the four
 * address parts apart and makes an Address only in build(), so a user built without any address
 * part has a null address.
 */
package com.weltano.client.android.weltano.user;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The user's profile at the back end. A built user carries only the fields that were set; Gson
 * leaves the others out, so the server keeps their stored values.
 */
@Keep
public class User {

    @SerializedName("email")
    private String email;
    @SerializedName("customerId")
    private String customerId;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("address")
    private Address address;
    @SerializedName("truncatedCardPan")
    private String truncatedCardPan;
    @SerializedName("pseudoCardPan")
    private String pseudoCardPan;

    public String getEmail() {
        return email;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Address getAddress() {
        return address;
    }

    public String getTruncatedCardPan() {
        return truncatedCardPan;
    }

    /**
     * Names, street, postcode and city are all given.
     */
    public boolean isBillingAddressComplete() {
        // TextUtils.isEmpty treats null and "" alike, so a missing field counts as blank. The null
        // check on address must come before the three getter calls that read from it. A one-word
        // name leaves lastName "", so the check fails.
        return !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName) && address != null
                && !TextUtils.isEmpty(address.getStreet()) && !TextUtils.isEmpty(address.getPostcode())
                && !TextUtils.isEmpty(address.getCity());
    }

    public static class Builder {
        /**
         * Every setter changes this one instance and build returns it, so two calls to build
         * return the same object.
         */
        private final User user = new User();
        private String street;
        private String postalCode;
        private String city;
        private String country;

        /**
         * The full name; the first space separates first and last name.
         */
        public Builder setName(String name) {
            // The limit of 2 keeps later spaces inside the last name: "Anna Maria Berg" gives
            // "Anna" and "Maria Berg", and "Anna" gives a last name of "". A leading space gives
            // an empty first name, and a null name throws NullPointerException.
            String[] parts = name.split(" ", 2);
            user.firstName = parts[0].trim();
            user.lastName = parts.length > 1 ? parts[1].trim() : "";
            return this;
        }

        public Builder setStreet(String street) {
            this.street = street;
            return this;
        }

        public Builder setPostalCode(String postalCode) {
            this.postalCode = postalCode;
            return this;
        }

        public Builder setCity(String city) {
            this.city = city;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setTruncatedCardPan(String truncatedCardPan) {
            user.truncatedCardPan = truncatedCardPan;
            return this;
        }

        public Builder setPseudoCardPan(String pseudoCardPan) {
            user.pseudoCardPan = pseudoCardPan;
            return this;
        }

        public User build() {
            // A single given part is enough to make an Address, with the other parts null. If no
            // part is given the field stays null, and Gson leaves null fields out of the JSON by
            // default.
            if (street != null || postalCode != null || city != null || country != null) {
                user.address = new Address(street, postalCode, city, country);
            }
            return user;
        }
    }
}
