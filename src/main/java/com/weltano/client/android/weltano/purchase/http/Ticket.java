/*
 * Ticket from the ticket list response, with its instance id, type and nested TicketDetails read
 * by Gson.
 */
package com.weltano.client.android.weltano.purchase.http;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class Ticket implements Serializable {

    @Expose
    @SerializedName("instanceid")
    private String id;

    @Expose
    @SerializedName("tickettype")
    private String type;

    @Expose
    @SerializedName("details")
    private TicketDetails details;

    public TicketDetails getDetails() {
        return details;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
