/*
 * Request body for createBooking, serialized by Gson.
 */
package com.weltano.client.android.weltano.purchase.http;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.UUID;

/**
 * Field names are the JSON keys as written; setTicketDefinitionId stores into ticketinstanceid,
 * and requestid stays null until generateRequestid assigns a random UUID string.
 */
@Keep
public class BookingRequest implements Serializable {

    @Expose
    private String licenseplate;

    @Expose
    private String ticketinstanceid;

    @Expose
    private String requestid;

    public void generateRequestid() {
        requestid = UUID.randomUUID().toString();
    }

    public String getRequestId() {
        return requestid;
    }

    public void setLicencePlate(String licensePlate) {
        this.licenseplate = licensePlate;
    }

    public void setTicketDefinitionId(String ticketInstanceId) {
        this.ticketinstanceid = ticketInstanceId;
    }
}
