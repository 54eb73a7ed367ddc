/*
 * Maps the JSON the payment page passes to the bridge onto fields through the keys in
 * SerializedName; parse builds an instance with Gson and toString writes it back to JSON. Only the
 * truncated and pseudo card PAN have getters, and the fragment copies these two into the user
 * update. Keys absent from the JSON leave their fields null.
 */
package com.weltano.client.android.weltano.purchase.cc;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PayoneResponse {
    @SerializedName("status") private String status;
    @SerializedName("cardtype") private String cardType;
    @SerializedName("truncatedcardpan") private String truncatedCardPan;
    @SerializedName("pseudocardpan") private String pseudoCardPan;
    @SerializedName("cardexpiredate") private String cardExpiryDate;
    @SerializedName("errorcode") private String errorCode;
    @SerializedName("errormessage") private String errorMessage;

    public static PayoneResponse parse(String json){
        Gson jsonParser = new Gson();
        return jsonParser.fromJson(json, PayoneResponse.class);
    }


    public String getPseudoCardPan() {
        return pseudoCardPan;
    }

    public String getTruncatedCardPan() {
        return truncatedCardPan;
    }

    @Override
    public String toString() {
        Gson jsonParser = new Gson();
        return jsonParser.toJson(this);
    }
}
