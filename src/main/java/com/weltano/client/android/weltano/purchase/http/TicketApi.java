/*
 * Fetches the tickets for a parking lot through TicketService, stamping each request with the
 * current time.
 */
package com.weltano.client.android.weltano.purchase.http;

import app.security.ApiClient;

import java.util.List;

import retrofit2.Call;

public class TicketApi extends ApiClient {

    private final TicketService ticketService;

    public TicketApi() {
        super();
        ticketService = retrofit.create(TicketService.class);
    }

    public Call<List<Ticket>> getTickets(String parkinglotId) {
        // Whole seconds, truncated: 12,345 ms gives 12.
        final long timestamp = System.currentTimeMillis() / 1000; // Current timestamp in seconds.
        return ticketService.getTicketsForParkingLot(parkinglotId, timestamp);
    }
}
