/*
 * Drives the search screen of the app under Robolectric, from the toolbar text of Main through the
 * suggestion list to the map. The setup registers three geocoder places before Main launches, so
 * the first place name in the toolbar and every suggestion come from them. The helpers read the
 * Search list by building each row's view, tap rows by position and reach the query field through
 * the toolbar menu. The tests then check the camera target, the marker held by the SearchState
 * singleton, the toolbar text and the history rows shown when Search opens again.
 */
package com.weltano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.weltano.client.android.weltano.common.Main;
import com.weltano.client.android.weltano.common.SearchState;
import com.weltano.client.android.weltano.search.Search;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private Main main;
    private GoogleMap map;

    @Before
    public void start() throws Exception {
        Host.boot();
        // Each place carries a title, latitude, longitude, city and district, and the toolbar
        // shows district then city. Domplatz matches the "Innenstadt, Regensburg" that the third
        // test reads right after start.
        HostGeocoder.places.add(HostGeocoder.place("Arena, Regensburg", 49.0150, 12.1075, "Regensburg", "Ostenviertel"));
        HostGeocoder.places.add(HostGeocoder.place("Arnulfsplatz, Regensburg", 49.0190, 12.0900, "Regensburg", "Altstadt"));
        HostGeocoder.places.add(HostGeocoder.place("Domplatz, Regensburg", 49.0134, 12.1016, "Regensburg", "Innenstadt"));
        main = Host.launch().get();
        map = Host.map(main);
        Host.runServices();
    }

    /**
     * Clicking the toolbar text starts Search, and Host.next hands back that started activity so
     * the tests can act on it.
     */
    private Search openSearch() {
        main.findViewById(R.id.toolbar_text).performClick();
        return Host.next(main, Search.class).get();
    }

    private static List<String> rows(Search search) {
        ListView list = search.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh with no recycled view. Its text is trimmed and line
            // breaks become '|', so a title above a city reads as "Arena|Regensburg".
            rows.add(Host.screen(list.getAdapter().getView(i, null, list)).trim().replace('\n', '|'));
        }
        return rows;
    }

    private static void tap(Search search, int row) {
        ListView list = search.findViewById(R.id.list);
        // The row index also serves as the item id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static SearchView field(Search search) {
        Menu menu = ((Toolbar) search.findViewById(R.id.toolbar)).getMenu();
        // The query field is the action view of the search item in the Search toolbar menu, not a
        // view in the layout.
        return (SearchView) menu.findItem(R.id.search).getActionView();
    }

    private String toolbar() {
        return ((TextView) main.findViewById(R.id.toolbar_text)).getText().toString();
    }

    @Test
    public void aChosenSuggestionMovesTheMapAndIsRemembered() {
        Search search = openSearch();
        assertEquals(List.of("Current location"), rows(search));

        // Passing false only changes the text and does not submit it. "ar" matches Arena and
        // Arnulfsplatz but not Domplatz, hence two rows.
        field(search).setQuery("ar", false);
        Host.waitFor("suggestions", () -> rows(search).size() == 2);
        assertEquals(List.of("Arena|Regensburg", "Arnulfsplatz|Regensburg"), rows(search));
        field(search).setQuery("arena", false);
        // Waiting for a single row makes sure the "arena" results have replaced the two-row list
        // before row 0 is tapped.
        Host.waitFor("the newer suggestions", () -> rows(search).size() == 1);

        tap(search, 0);
        assertTrue(search.isFinishing());
        // The map move and the marker update are only checked after the pending services have run.
        Host.runServices();
        assertEquals(new LatLng(49.0150, 12.1075), map.getCameraPosition().target);
        assertEquals(new LatLng(49.0150, 12.1075), SearchState.getInstance().getMarkerPosition());
        assertEquals("Arena, Regensburg", toolbar());

        Search again = openSearch();
        // Reopening lists the current-location row, then a divider row with the clear button, then
        // the place chosen before.
        assertEquals(List.of("Current location", "Clear history", "Arena|Regensburg"), rows(again));
    }

    @Test
    public void anUnknownPlaceGivesTheGeocodingErrorAndANoResultRow() {
        Search search = openSearch();
        field(search).setQuery("Atlantis", false);
        Host.waitFor("the no-result row", () -> rows(search).contains(main.getString(R.string.search_no_result)));
        // Submitting with true is what raises the geocoding error toast; the no-result row before
        // it comes from typing alone.
        field(search).setQuery("Atlantis", true);
        Host.runServices();
        assertEquals(main.getString(R.string.error_geocoding_service), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCurrentLocationRowNamesTheDevicesPlaceInTheToolbar() {
        assertEquals("Innenstadt, Regensburg", toolbar());
        Search search = openSearch();
        // The device is put at the Arena coordinates, so tapping row 0, "Current location", names
        // Ostenviertel in the toolbar.
        Host.locate(49.0150, 12.1075);
        tap(search, 0);
        Host.runServices();
        assertEquals("Ostenviertel, Regensburg", toolbar());
        assertEquals(new LatLng(49.0150, 12.1075), SearchState.getInstance().getMarkerPosition());
        assertEquals(new LatLng(49.0150, 12.1075), map.getCameraPosition().target);
    }

    @Test
    public void theDividersButtonClearsTheHistory() {
        Search search = openSearch();
        // Submitting the query is enough to store it in the history, so reopening shows three
        // rows.
        field(search).setQuery("Domplatz", true);
        Search again = openSearch();
        assertEquals(3, rows(again).size());
        ListView list = again.findViewById(R.id.list);
        // Index 1 is the divider row that carries the clear button.
        View divider = list.getAdapter().getView(1, null, list);
        divider.findViewById(R.id.button).performClick();
        assertEquals(List.of("Current location"), rows(again));
    }
}
