/*
 * Booking response read by Gson; the bstate key maps onto State through its constants' serialized
 * names.
 */
package com.weltano.client.android.weltano.purchase.http;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class BookingResult {

    @Expose
    private String bid;

    @Expose
    private int errorcode;

    @Expose
    private String message;

    @Expose
    @SerializedName("bstate")
    private State state;

    /**
     * Sets only errorcode, message and state; bid stays null for results built this way.
     */
    public BookingResult(int errorcode, String message, State state) {
        this.errorcode = errorcode;
        this.message = message;
        this.state = state;
    }

    public String getBid() {
        return bid;
    }

    public int getErrorcode() {
        return errorcode;
    }

    public String getMessage() {
        return message;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
