/*
 * Declares writes and live queries on stored tickets; each Flowable re-emits after the tickets
 * table changes.
 */
package com.weltano.client.android.weltano.purchase.db;

import io.reactivex.Flowable;

import java.util.List;

public interface TicketDao {

    void insert(TicketEntity ticketEntity);

    void deleteByRid(String rid);

    Flowable<List<TicketEntity>> getActiveTickets(String customerId, long now);

    Flowable<List<TicketEntity>> getInactiveTickets(String customerId, long now);

}
