/*
 * Checks Carpark and its parts, built from JSON through Gson into a CarparkResult just as a server
 * reply would be. The carpark helper supplies a base object and lets each test append fields, and
 * inMinutes makes dates relative to now. The tests cover computed prices and their errors,
 * opening-time transitions, payment filter flags and the mobile payment geofence. They also check
 * that Parcel round trips keep both values and nulls.
 */
package com.weltano.client.android.weltano.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Parcel;

import com.google.gson.Gson;
import com.weltano.client.android.weltano.carpark.CalculatedPriceError;
import com.weltano.client.android.weltano.carpark.CarparkResult;
import com.weltano.client.android.weltano.carpark.DynamicData;
import com.weltano.client.android.weltano.carpark.EntranceDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CarparkTest {

    /** A car park as the server sends it; extra fields are appended to the JSON object. */
    public static Carpark carpark(String fields) {
        // The base has an empty extras list. A test that passes its own extras sends that key
        // twice, and Gson keeps the later value, which is the one the filter test depends on.
        String json = "{\"id\":7,\"title\":\"Test\",\"distance\":100,\"location\":{\"lat\":49.0,\"lng\":12.0},\"extras\":[]"
                + (fields.isEmpty() ? "" : "," + fields) + "}";
        return new Carpark(new Gson().fromJson(json, CarparkResult.class));
    }

    /** The search time moved by the given minutes, in the server's date format. */
    public static String inMinutes(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.MINUTE, minutes);
        // The ROOT locale keeps digits and separators the same on every device. At 10:20 with 45
        // minutes, the result is the date followed by "T11:05".
        return String.format(Locale.ROOT, "%1$tY-%1$tm-%1$tdT%1$tH:%1$tM", calendar);
    }

    @Test
    public void aDurationHasAPriceOnlyWhenTheServerComputedOneWithoutError() {
        Carpark carpark = carpark("\"calculatedPrices\":[{\"duration\":60,\"cost\":250},"
                + "{\"duration\":120,\"error\":{\"code\":3,\"message\":\"failed\"}}]");
        // Only the 60-minute entry, which has a cost, yields a price. The 120-minute entry carries
        // an error instead, and 30 minutes is not in the list at all, so it has neither a price
        // nor an error code.
        assertTrue(carpark.hasPrice(60));
        assertEquals(Integer.valueOf(250), carpark.getPrice(60));
        assertFalse(carpark.hasPrice(120));
        assertEquals(CalculatedPriceError.CALCULATION_FAILED, carpark.getErrorCode(120));
        assertEquals(CalculatedPriceError.CALCULATION_FAILED, carpark.getPriceError(120).getCode());
        assertFalse(carpark.hasPrice(30));
        assertNull(carpark.getPrice(30));
        assertNull(carpark.getErrorCode(30));
    }

    @Test
    public void minutesUntilTheNextTransitionCountFromTheSearchTime() {
        assertEquals(Integer.valueOf(45), carpark("\"isOpen\":true,\"transitionDate\":\"" + inMinutes(45) + "\"")
                .getMinutesUntilTransition(Locale.GERMANY));
        assertEquals(Boolean.TRUE, carpark("\"isOpen\":true").isOpen());
        // Without a transitionDate there is nothing to count to, so the minutes are null. A car
        // park with no isOpen field reports null rather than false, and an unreadable date such as
        // "soon" gives null instead of throwing.
        assertNull(carpark("\"isOpen\":true").getMinutesUntilTransition(Locale.GERMANY));
        assertNull(carpark("").isOpen());
        assertNull(carpark("\"transitionDate\":\"soon\"").getMinutesUntilTransition(Locale.GERMANY));
    }

    @Test
    public void everySetFilterNeedsItsExtra() {
        Carpark carpark = carpark("\"extras\":[{\"type\":\"handicapped_accessible\",\"value\":2},"
                + "{\"type\":\"camera_surveillance\",\"value\":1},{\"type\":\"charging_stations\",\"value\":0}]");
        // All four flags unset matches any car park. This car park meets flags 0 and 3 together,
        // while setting flag 1 or 2 fails, so every set flag must be backed by an extra that the
        // car park satisfies.
        assertTrue(carpark.matchesPaymentFlags(new boolean[] {false, false, false, false}));
        assertTrue(carpark.matchesPaymentFlags(new boolean[] {true, false, false, true}));
        assertFalse(carpark.matchesPaymentFlags(new boolean[] {true, true, false, false}));
        assertFalse(carpark.matchesPaymentFlags(new boolean[] {false, false, true, false}));
    }

    private static Location at(double lat, double lng) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void ticketsAreSoldInsideTheGeofenceOnly() {
        Carpark carpark = carpark("\"mobilePaymentAvailable\":true,\"mobilePaymentGeofence\":{\"lat\":49.0,\"lng\":12.0,\"radius\":200}");
        assertTrue(carpark.isMobilePaymentAvailable());
        // This point is about 111 m north and 73 m east of the centre, about 133 m away. The next
        // point is about 334 m north. The results fit a radius of 200 in metres.
        assertTrue(carpark.isWithinGeofence(at(49.001, 12.001)));
        assertFalse(carpark.isWithinGeofence(at(49.003, 12.0)));
        // A missing location gives false, and so does a car park without a geofence, even at its
        // own centre.
        assertFalse(carpark.isWithinGeofence(null));
        assertFalse(carpark("").isWithinGeofence(at(49.0, 12.0)));
    }

    @Test
    public void aParcelledCarParkKeepsItsDataAndRoutes() {
        Carpark carpark = carpark("\"isOpen\":false,\"calculatedPrices\":[{\"duration\":60,\"cost\":250}],"
                + "\"dynamicData\":{\"freeSpaces\":4,\"predictionValue\":0},\"entranceDetails\":{\"heightAvailable\":true,\"height\":210},"
                + "\"priceRanges\":[{\"type\":\"null\",\"ranges\":[{\"weekday\":[1,2],\"start\":\"08:00\",\"end\":\"18:00\",\"pricesCode\":1,\"prices\":[]}]}],"
                + "\"maxParkingDuration\":\"240\",\"extras\":[{\"type\":\"toilets\",\"value\":1}]");
        // A value set after parsing, rather than taken from JSON, must also survive the parcel.
        carpark.setCarDuration(12);
        Parcel parcel = Parcel.obtain();
        carpark.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is reset to 0 before reading.
        parcel.setDataPosition(0);
        Carpark copy = Carpark.CREATOR.createFromParcel(parcel);
        assertEquals(Boolean.FALSE, copy.isOpen());
        assertEquals(Integer.valueOf(250), copy.getPrice(60));
        assertEquals(Integer.valueOf(4), copy.getFreeSpaces());
        assertEquals(Integer.valueOf(210), copy.getMaxHeight());
        // The duration arrives as the string "240" and comes back as the Integer 240.
        assertEquals(Integer.valueOf(240), copy.getMaxParkDuration());
        assertEquals(Integer.valueOf(12), copy.getCarDuration());
        assertTrue(copy.hasToilets());
        assertEquals(1, copy.getPriceCategories().size());
        // The type "null" is the literal string from the JSON and is kept as text.
        assertEquals("null", copy.getPriceCategories().get(0).getType());
    }

    @Test
    public void countsAndAHeightTheServerLeftOutStayMissingInAParcel() {
        DynamicData dynamicData = new Gson().fromJson("{\"tendency\":\"up\"}", DynamicData.class);
        EntranceDetails entrance = new Gson().fromJson("{\"heightLimitType\":\"none\"}", EntranceDetails.class);
        Parcel parcel = Parcel.obtain();
        dynamicData.writeToParcel(parcel, 0);
        // Both objects share one parcel, so they have to be read back in the order they were
        // written.
        entrance.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DynamicData dynamicCopy = DynamicData.CREATOR.createFromParcel(parcel);
        EntranceDetails entranceCopy = EntranceDetails.CREATOR.createFromParcel(parcel);
        // Counts the server left out stay null after the round trip instead of becoming 0, and a
        // missing heightAvailable comes back as FALSE.
        assertNull(dynamicCopy.getFreeSpaces());
        assertNull(dynamicCopy.getPredictionValue());
        assertEquals("up", dynamicCopy.getTendency());
        assertNull(entranceCopy.getHeight());
        assertEquals(Boolean.FALSE, entranceCopy.getHeightAvailable());
        assertEquals("none", entranceCopy.getHeightLimitType());
    }
}
