/*
 * Tests DirectionsResponse as Gson reads it from a directions reply. getPath decodes the first
 * route's overview polyline into LatLng points, and getDurationMinutes gives the leg's duration in
 * whole minutes. A reply with no routes gives an empty path and 0 minutes.
 */
package com.weltano.client.android.weltano.routing.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

public class DirectionsResponseTest {

    private static DirectionsResponse reply(String json) {
        return new Gson().fromJson(json, DirectionsResponse.class);
    }

    @Test
    public void theFirstRouteGivesItsDecodedLineAndItsDurationInWholeMinutes() {
        DirectionsResponse response = reply("{\"status\":\"OK\",\"routes\":[{"
                + "\"overview_polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"},"
                + "\"legs\":[{\"duration\":{\"value\":61,\"text\":\"1 min\"}}]}]}");
        List<LatLng> path = response.getPath();
        assertEquals(3, path.size());
        double[][] expected = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], path.get(i).latitude, 1e-9);
            assertEquals(expected[i][1], path.get(i).longitude, 1e-9);
        }
        // The leg lasts 61 seconds and gives 2, so a started minute counts as a whole one.
        assertEquals(2, response.getDurationMinutes());
    }

    @Test
    public void noRouteGivesNoLineAndNoMinutes() {
        DirectionsResponse response = reply("{\"status\":\"ZERO_RESULTS\",\"routes\":[]}");
        assertTrue(response.getPath().isEmpty());
        // An empty routes array gives an empty list and 0, not an exception.
        assertEquals(0, response.getDurationMinutes());
    }
}
