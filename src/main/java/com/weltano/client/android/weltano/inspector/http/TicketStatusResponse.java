/*
 * Holds the result of a ticket status lookup. Gson fills status from the JSON key "validity".
 * licensePlate and checkedAt carry no annotations and can be filled through their setters; each
 * field stays null until set.
 */
package com.weltano.client.android.weltano.inspector.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.weltano.client.android.weltano.inspector.PaymentStatus;

public class TicketStatusResponse {

    @SerializedName("validity")
    @Expose
    private PaymentStatus status;
    private String licensePlate;
    private String checkedAt;

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setStatus(PaymentStatus status) {
        this.status = status;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public PaymentStatus getStatus() {
        return status;
    }

    public void setCheckedAt(String checkedAt) {
        this.checkedAt = checkedAt;
    }

    public String getCheckedAt() {
        return checkedAt;
    }

}
