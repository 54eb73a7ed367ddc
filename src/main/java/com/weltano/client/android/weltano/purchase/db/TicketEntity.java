/*
 * Holds one purchased ticket as read from and written to the tickets table. TicketDaoImpl fills it
 * field by field through the setters when reading and reads it through the getters when binding
 * inserts.
 */
package com.weltano.client.android.weltano.purchase.db;

import com.weltano.client.android.weltano.purchase.http.State;

import java.io.Serializable;

public class TicketEntity implements Serializable {

    /**
     * Primary key: inserting another entity with the same rid replaces the stored row.
     */
    private String rid;

    private String cid;

    /**
     * Stored as its enum ordinal by StateConverter.
     */
    private State state;

    /**
     * Both ticket queries filter on this value; it must be non-null to insert.
     */
    private String customerId;

    /**
     * Start and end bound an inclusive window compared against the caller's now, in the same unit
     * the caller passes.
     */
    private long timestampStart;

    private long timestampEnd;

    /**
     * Amount in minor currency units; for example 250 with a two-decimal currency is 2.50.
     */
    private int valueInCents;

    private String currency;

    /**
     * Stored in the license_plate column.
     */
    private String licensePlate;

    private String name;

    public String getCid() {
        return cid;
    }

    public void setValueInCents(int valueInCents) {
        this.valueInCents = valueInCents;
    }

    public void setTimestampEnd(long timestampEnd) {
        this.timestampEnd = timestampEnd;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCurrency() {
        return currency;
    }

    public void setTimestampStart(long timestampStart) {
        this.timestampStart = timestampStart;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public State getState() {
        return state;
    }

    public long getTimestampEnd() {
        return timestampEnd;
    }

    public long getTimestampStart() {
        return timestampStart;
    }

    public int getValueInCents() {
        return valueInCents;
    }

}
