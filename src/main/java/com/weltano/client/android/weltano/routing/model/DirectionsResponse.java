/*
 * Gson model of a directions reply that reads only the first route. getDurationMinutes uses the
 * duration of that route's first leg, and getPath decodes its overview polyline into LatLng
 * points. Both return an empty result, zero or an empty list, when the routes list is empty.
 */
package com.weltano.client.android.weltano.routing.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DirectionsResponse
{
    @SerializedName("routes")
    @Expose
    private List<Route> routes = null;

    @SerializedName("status")
    @Expose
    private String status;

    public int getDurationMinutes()
    {
        if( routes.isEmpty() )
        {
            return 0;
        }

        Route firstRoute = routes.get(0);
        List<Leg> legs = firstRoute.getLegs();
        if( legs.isEmpty() )
        {
            return 0;
        }

        Leg mainLeg = legs.get(0);
        // The leg duration is in seconds and is rounded up to whole minutes: 125 s gives 125 / 60
        // = 2.08, which ceils to 3. An empty legs list gives 0.
        return (int)Math.ceil(mainLeg.getDuration().getValue().intValue() / 60d);
    }

    public List<LatLng> getPath()
    {
        if( routes.isEmpty() )
        {
            return new ArrayList<>();
        }

        Route firstRoute = routes.get(0);
        EncodedPolyline overview = firstRoute.getOverviewPolyline();
        String encodedPolyline = overview.getPoints();

        return decodePolyline(encodedPolyline);
    }

    private List<LatLng> decodePolyline(String encoded)
    {
        // Decodes an encoded polyline string into coordinates
        int len = encoded.length();
        List<LatLng> path = new ArrayList<>();
        int index = 0;
        int lat = 0, lng = 0;

        // Each point is two variable-length numbers, latitude then longitude. Each character adds
        // a 5-bit chunk at the next shift, a character at or above the continuation threshold
        // means more chunks follow, and the low bit of the result selects negation.
        while (index < len)
        {
            int result = 1;
            int shift = 0;
            int b;
            do
            {
                b = encoded.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            result = 1;
            shift = 0;
            do
            {
                b = encoded.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            // Decoded numbers are deltas added to the running lat and lng and scaled by 1e-5 to
            // degrees, so every point depends on all the points before it.
            path.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }

        return path;
    }
}
