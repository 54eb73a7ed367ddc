/*
 * Ticket details read by Gson: title, description, coverage range, price, currency and vat.
 */
package com.weltano.client.android.weltano.purchase.http;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class TicketDetails implements Serializable {

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("description")
    private String description;

    /**
     * The getters return coverageStart and coverageEnd unchanged.
     */
    @Expose
    @SerializedName("coverageStart")
    private long validFrom;

    @Expose
    @SerializedName("coverageEnd")
    private long validUntil;

    /**
     * pricevalue is kept as an int and returned as is by getValueInCents, with the currency code
     * in a separate field.
     */
    @Expose
    @SerializedName("pricevalue")
    private int valueInCents;

    @Expose
    @SerializedName("pricecurrency")
    private String currency;

    @Expose
    @SerializedName("vat")
    private int vat;

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public long getValidFromInSecs() {
        return validFrom;
    }

    public long getValidUntilInSecs() {
        return validUntil;
    }

    public int getValueInCents() {
        return valueInCents;
    }

    public int getVat() {
        return vat;
    }
}
