/*
 * Checks the carpark list order by sorting carparks built from JSON fragments and comparing their
 * titles. The price test fixes a full rank order. Priced carparks come first, ordered by cost.
 * After them come unknown opening hours, a price error with code 3, a carpark opening in 20
 * minutes, a price error with code 1 and finally one that opens in 600 minutes. The second test
 * covers ties: under PRICE equal costs are ordered by distance, and under DISTANCE equal distances
 * are ordered by cost.
 */
package app.carpark.list;

import static org.junit.Assert.assertEquals;

import com.weltano.client.android.weltano.common.Carpark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.weltano.client.android.weltano.common.CarparkTest.carpark;
import static com.weltano.client.android.weltano.common.CarparkTest.inMinutes;

@RunWith(RobolectricTestRunner.class)
public class SortComparatorTest {

    /**
     * Joins title, distance and any extra fields into the JSON body; an empty fields string adds
     * no comma, so no comma is left dangling.
     */
    private static Carpark named(String title, int distance, String fields) {
        return carpark("\"title\":\"" + title + "\",\"distance\":" + distance + (fields.isEmpty() ? "" : "," + fields));
    }

    /**
     * Returns titles rather than carparks so a failed assertEquals prints a readable order.
     */
    private static List<String> sorted(SortComparator.SortOrder order, Carpark... carparks) {
        List<Carpark> list = new ArrayList<>(Arrays.asList(carparks));
        list.sort(new SortComparator(RuntimeEnvironment.getApplication(), order));
        List<String> titles = new ArrayList<>();
        for (Carpark carpark : list) {
            titles.add(carpark.getTitle());
        }
        return titles;
    }

    @Test
    public void byPricePricedComeFirstThenTheUnpricedInTheirRankOrder() {
        // cheap is 900 away against 100 for dear, yet sorts first, because under PRICE a cost of
        // 100 against 900 decides before distance.
        Carpark cheap = named("cheap", 900, "\"isOpen\":true,\"calculatedPrices\":[{\"duration\":60,\"cost\":100}]");
        Carpark dear = named("dear", 100, "\"isOpen\":true,\"calculatedPrices\":[{\"duration\":60,\"cost\":900}]");
        Carpark unknownHours = named("unknown hours", 100, "");
        Carpark failed = named("failed", 100, "\"isOpen\":true,\"calculatedPrices\":[{\"duration\":60,\"error\":{\"code\":3}}]");
        Carpark opensSoon = named("opens soon", 100, "\"isOpen\":false,\"transitionDate\":\"" + inMinutes(20) + "\"");
        Carpark tooLong = named("too long", 100, "\"isOpen\":true,\"calculatedPrices\":[{\"duration\":60,\"error\":{\"code\":1}}]");
        Carpark closed = named("closed", 100, "\"isOpen\":false,\"transitionDate\":\"" + inMinutes(600) + "\"");
        // The input is given in reverse of the expected order, so a comparator that left the list
        // as it was would fail.
        assertEquals(Arrays.asList("cheap", "dear", "unknown hours", "failed", "opens soon", "too long", "closed"),
                sorted(SortComparator.SortOrder.PRICE, closed, tooLong, opensSoon, failed, unknownHours, dear, cheap));
    }

    @Test
    public void equalRanksAreOrderedByDistanceAndEqualDistancesByPrice() {
        Carpark near = named("near", 100, "\"isOpen\":true,\"calculatedPrices\":[{\"duration\":60,\"cost\":300}]");
        Carpark far = named("far", 500, "\"isOpen\":true,\"calculatedPrices\":[{\"duration\":60,\"cost\":300}]");
        Carpark nearCheap = named("near cheap", 100, "\"isOpen\":true,\"calculatedPrices\":[{\"duration\":60,\"cost\":200}]");
        // near and far both cost 300, so distance decides.
        assertEquals(Arrays.asList("near", "far"), sorted(SortComparator.SortOrder.PRICE, far, near));
        // near and near cheap are both 100 away, so the cost of 200 puts near cheap first.
        assertEquals(Arrays.asList("near cheap", "near", "far"), sorted(SortComparator.SortOrder.DISTANCE, far, near, nearCheap));
    }
}
