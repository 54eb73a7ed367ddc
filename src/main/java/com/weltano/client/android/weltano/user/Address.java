/*
 * Holds a billing address as four strings that Gson maps to the JSON keys street, postcode, city
 * and country. User.Builder fills it through the package-private constructor, and User reads
 * street, postcode and city to judge whether billing data is complete.
 */
package com.weltano.client.android.weltano.user;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The billing address of a user.
 */
@Keep
public class Address {

    @SerializedName("street")
    private String street;
    @SerializedName("postcode")
    private String postcode;
    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;

    Address(String street, String postcode, String city, String country) {
        this.street = street;
        this.postcode = postcode;
        this.city = city;
        this.country = country;
    }

    public String getStreet() {
        return street;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCity() {
        return city;
    }
}
