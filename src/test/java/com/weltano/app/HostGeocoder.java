/*
 * Robolectric shadow of Geocoder that answers from a static list of addresses instead of a
 * service. Host.boot empties the list, and tests add entries built by place(). isPresent reports a
 * geocoder, name lookups match address lines, and coordinate lookups return the single nearest
 * entry.
 */
package com.weltano.app;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The host's geocoder: it knows the places a run sets. */
@Implements(Geocoder.class)
public class HostGeocoder {
    /**
     * Static, so shared by every Geocoder in a run until Host.boot clears it.
     */
    static final List<Address> places = new ArrayList<>();

    static Address place(String line, double lat, double lng, String locality, String subLocality) {
        Address address = new Address(Locale.GERMANY);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setLocality(locality);
        address.setSubLocality(subLocality);
        return address;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : places) {
            // Matches a case-insensitive substring of the first address line, in list order, and
            // stops at maxResults; "arena" would match "Arenastraße 1".
            if (found.size() < maxResults && place.getAddressLine(0).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                found.add(place);
            }
        }
        return found;
    }

    /** The known place nearest to the point. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : places) {
            // Distance is plain degrees via hypot, not metres. Ties keep the earlier place,
            // maxResults is ignored, and an empty list gives an empty result.
            double d = Math.hypot(place.getLatitude() - latitude, place.getLongitude() - longitude);
            if (found.isEmpty() || d < Math.hypot(found.get(0).getLatitude() - latitude, found.get(0).getLongitude() - longitude)) {
                found.clear();
                found.add(place);
            }
        }
        return found;
    }
}
