package com.weltano.client.android.weltano.common;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.weltano.client.android.weltano.carpark.CarparkClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the requests to the car park service: Volley requests go through the shared queue and
 * carry the service's Authorization header.
 */
public class ApiRequests {
    private final Context context;

    ApiRequests(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    void enqueue(Request<?> request) {
        RequestQueueHolder.getInstance(context).add(request);
    }

    void cancel(Object tag) {
        RequestQueueHolder.getInstance(context).cancel(tag);
    }

    /**
     * A JSON POST to getEndpoint(); the body comes from the JsonBodyProvider.
     */
    class PostRequest extends JsonObjectRequest {
        private final Map<String, String> headers = new HashMap<>();

        PostRequest(JsonBodyProvider body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Method.POST, null, body.getBody(), listener, errorListener);
        }

        /**
         * The service's base URL without its trailing slash.
         */
        String getEndpoint() {
            String baseUrl = CarparkClient.getBaseUrl();
            return baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        }

        void addAuthHeader() {
            headers.put("Authorization", CarparkClient.getUserIdentifier(context));
        }

        @Override
        public String getUrl() {
            return getEndpoint();
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }
    }

    abstract static class JsonBodyProvider {
        abstract JSONObject getBody();
    }
}
