/*
 * A currency row read from JSON by Gson through the listed keys.
 */
package app.data.country;

import com.google.gson.annotations.SerializedName;

class CountryCurrency {
    @SerializedName("id")
    int id;
    @SerializedName("currency_symbol")
    String currencySymbol;
    @SerializedName("currency_code")
    String currencyCode;
}
