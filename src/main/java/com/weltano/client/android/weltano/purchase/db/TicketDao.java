package com.weltano.client.android.weltano.purchase.db;

import e.a.h;

import java.util.List;

public interface TicketDao {

    void insert(TicketEntity ticketEntity);

    void deleteByRid(String rid);

    /**
     * now is compared directly with timestamp_start and timestamp_end, so it must use their unit.
     */
    h<List<TicketEntity>> getActiveTickets(String customerId, long now);

    h<List<TicketEntity>> getInactiveTickets(String customerId, long now);

}
