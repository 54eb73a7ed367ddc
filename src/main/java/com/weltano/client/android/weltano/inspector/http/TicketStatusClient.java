/*
 * Builds a LookUpService from the inherited retrofit instance and wraps its single call, adding
 * the "Bearer " prefix to the token and fixing the parking-lot path segment to "1".
 */
package com.weltano.client.android.weltano.inspector.http;

import app.security.ApiClient;

import retrofit2.Call;

public class TicketStatusClient extends ApiClient {

    private final LookUpService lookUpService;

    public TicketStatusClient() {
        lookUpService = retrofit.create(LookUpService.class);
    }

    public Call<TicketStatusResponse> fetchTicketStatus(String token, String licensePlate) {
        return lookUpService.getTicketStatus("Bearer " + token, "1", licensePlate);
    }

}
