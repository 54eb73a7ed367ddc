/*
 * Exercises Main's map screen against a local server under Robolectric. It covers the pins drawn
 * for the visible area, the card of a tapped pin, the list tabs, filters, the duration choice, the
 * location button and the network-failure toasts. Setup launches Main and waits until the map
 * holds five markers, so every test starts from the same loaded view. Most steps change the UI and
 * then call Host.settle or Host.waitFor before reading views, because loading and routing finish
 * asynchronously. banner returns the notification text only while it is really shown, and list
 * switches the pager before reaching a tab's ListView.
 */
package com.weltano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.weltano.client.android.weltano.common.Carpark;
import com.weltano.client.android.weltano.common.Main;
import com.weltano.client.android.weltano.detail.Detail;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.weltano.client.android.weltano.common.DurationPickerDialogFragment;
import com.weltano.client.android.weltano.common.FilterDialogFragment;
import com.weltano.client.android.weltano.common.SearchState;

import app.carpark.list.CarparkTabsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private StandInServer server;
    private Main main;
    private GoogleMap map;

    @Before
    public void start() throws Exception {
        server = Host.boot();
        main = Host.launch().get();
        map = Host.map(main);
        // Five markers is the loaded state the tests count from; asserting any earlier could see
        // fewer.
        Host.waitFor("pins", () -> map.getMarkers().size() == 5);
    }

    private String banner() {
        View banner = main.findViewById(R.id.notification);
        // A banner that is hidden, or scaled down to zero width, counts as absent, so both are
        // checked and "" is returned for no banner.
        return banner.getVisibility() == View.VISIBLE && banner.getScaleX() > 0
                ? ((TextView) main.findViewById(R.id.notification_message)).getText().toString() : "";
    }

    @Test
    public void carParksOfTheVisibleTilesShowAsPinsAndFollowTheMap() {
        assertEquals(new LatLng(Host.LAT, Host.LNG), map.getCameraPosition().target);
        assertNotNull(Host.pin(map, 49.0150, 12.1080));
        assertNotNull(Host.pin(map, 49.0070, 12.1110));

        // At zoom 13 over an area far from the loaded pins, only one marker remains and the banner
        // reports no coverage. At zoom 10 on the same spot, the banner shows the zoom-too-low text
        // instead.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.2, 11.2), 13f));
        Host.waitFor("the far pins dropped", () -> map.getMarkers().size() == 1);
        // The marker count drops before the banner text is updated, so a settle follows the wait.
        Host.settle();
        assertEquals(main.getString(R.string.no_coverage), banner());

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.2, 11.2), 10f));
        Host.settle();
        assertEquals(main.getString(R.string.zoom_too_low), banner());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void aTappedPinShowsItsCardWithBothRoutes() {
        Marker arena = Host.pin(map, 49.0150, 12.1080);
        map.tapMarker(arena);
        // Routes load asynchronously. The card is read only once both polylines exist and the
        // walking distance text has been filled.
        Host.waitFor("both routes", () -> map.getPolylines().size() == 2 && !text(R.id.distance_walk).isEmpty());
        assertEquals("Arena Garage", text(R.id.title));
        assertEquals(main.getString(R.string.open_hint), text(R.id.text1));
        // A translation of 0 means the card is fully in view; the positive value checked after the
        // map tap means it has slid away.
        assertEquals(0f, main.findViewById(R.id.card).getTranslationY(), 0f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.buy_button).getVisibility());
        assertEquals("2 min", text(R.id.distance_car));
        assertTrue(main.findViewById(R.id.purchaseInactive).getVisibility() == View.VISIBLE);

        // With a maps app installed, the navigation button starts a chooser. The route intent sits
        // inside it as EXTRA_INTENT, running from the device position to the pin, with both given
        // to six decimals.
        Host.installMapsApp();
        main.findViewById(R.id.navigation).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent route = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://maps.google.com/maps?saddr=49.013400,12.101600&daddr=49.015000,12.108000", route.getDataString());

        main.findViewById(R.id.card).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
        // The Arena pin's car park has id "1" and reaches the detail screen as a parcel under
        // EXTRA_CARPARK.
        assertEquals("1", ((Carpark) detail.getParcelableExtra("EXTRA_CARPARK")).getId());

        // Tapping empty map must clear both routes and move the card out of view.
        map.tapMap(new LatLng(49.0, 12.0));
        Host.settle();
        assertTrue(map.getPolylines().isEmpty());
        assertTrue(main.findViewById(R.id.card).getTranslationY() > 0);
    }

    @Test
    public void theCardOfAnUnpricedCarParkShowsNoFeaturesOfTheOneBefore() {
        map.tapMarker(Host.pin(map, 49.0150, 12.1080));
        Host.settle();
        RecyclerView features = main.findViewById(R.id.rv_extras);
        // The Arena card fills six feature rows. The next card belongs to a car park without
        // prices and must not keep them, so its adapter may be null or empty.
        assertEquals(6, features.getAdapter().getItemCount());

        map.tapMarker(Host.pin(map, 49.0070, 12.1110));
        Host.settle();
        assertEquals("Hospital Car Park", text(R.id.title));
        assertTrue(features.getAdapter() == null || features.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aFilterSetAndClearedTwiceWhilePinsDrawLeavesOnePinEach() {
        // Each filter change is made before the previous one has settled, so pins are still being
        // drawn. After settling, all five pins must be present once each.
        boolean[] disabledSpaces = {true, false, false, false};
        for (int i = 0; i < 2; i++) {
            SearchState.getInstance().setPaymentFlags(disabledSpaces);
            SearchState.getInstance().setPaymentFlags(new boolean[4]);
        }
        Host.settle();
        assertEquals(5, map.getMarkers().size());
    }

    private ListView list(int page) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Switching the page first makes the pager create that tab's fragment. The child fragment
        // at the same index is then taken as that tab.
        pager.setCurrentItem(page);
        Host.settle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(CarparkTabsFragment.logTag)
                .getChildFragmentManager().getFragments().get(page);
        return fragment.getView().findViewById(R.id.list);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are Carpark objects, so each row's title is read from the item
            // itself rather than from a laid-out view.
            titles.add(((Carpark) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void theListShowsTheSameCarParksByDistanceAndByPrice() {
        // The list button toggles the tabs fragment: the first click shows it, and the second
        // click at the end must hide it again.
        main.findViewById(R.id.list_button).performClick();
        Host.settle();
        ListView byDistance = list(0);
        // By distance, all four car parks are listed in order. By price, only the first two are
        // fixed, plus a total of four rows.
        assertEquals(Arrays.asList("Station Park and Ride", "Arena Garage", "Old Town Car Park", "Hospital Car Park"), titles(byDistance));
        ListView byPrice = list(1);
        assertEquals(Arrays.asList("Station Park and Ride", "Arena Garage"), titles(byPrice).subList(0, 2));
        assertEquals(4, byPrice.getAdapter().getCount());

        // getView with a null convertView builds a fresh row, so its text is read straight from
        // the adapter without the list laying it out.
        View hospital = byDistance.getAdapter().getView(3, null, byDistance);
        assertEquals(main.getString(R.string.no_prices_hint), ((TextView) hospital.findViewById(R.id.text1)).getText().toString());

        View row = byDistance.getAdapter().getView(1, null, byDistance);
        assertEquals("Arena Garage", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Clicking position 1, with id 1, must open the detail screen for the Arena car park,
        // whose id is "1".
        byDistance.performItemClick(row, 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("1", ((Carpark) detail.getParcelableExtra("EXTRA_CARPARK")).getId());

        main.findViewById(R.id.list_button).performClick();
        Host.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(CarparkTabsFragment.logTag).isHidden());
    }

    @Test
    public void filtersHidePinsAndRowsWithoutTheExtraAndCountOnTheBadge() {
        main.findViewById(R.id.filter_button).performClick();
        Host.settle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(FilterDialogFragment.TAG);
        ViewGroup rows = dialog.getDialog().findViewById(R.id.customPanel);
        assertEquals(4, rows.getChildCount());
        // Tapping the first filter row and cancelling the dialog applies the filter. The badge
        // must show one active filter, the map must keep two markers including Arena, and the list
        // must show only Arena.
        rows.getChildAt(0).performClick();
        dialog.getDialog().cancel();
        Host.settle();
        assertEquals("1", text(R.id.filter_badge_text));
        assertEquals(2, map.getMarkers().size());
        assertNotNull(Host.pin(map, 49.0150, 12.1080));

        main.findViewById(R.id.list_button).performClick();
        Host.settle();
        assertEquals(Arrays.asList("Arena Garage"), titles(list(0)));
    }

    @Test
    public void theChosenDurationPricesRowsAndNamesTheToolbarButton() {
        main.findViewById(R.id.list_button).performClick();
        Host.settle();
        ListView byDistance = list(0);
        View row = byDistance.getAdapter().getView(1, null, byDistance);
        // Only the leading characters of the price are compared, so whatever follows the number is
        // ignored: "2" before the change, and "12" after choosing the fifth row, which is labelled
        // "1 day".
        assertEquals("2", ((TextView) row.findViewById(R.id.price1)).getText().toString().substring(0, 1));

        main.findViewById(R.id.time_selector).performClick();
        Host.settle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(DurationPickerDialogFragment.TAG);
        ViewGroup rows = dialog.getDialog().findViewById(R.id.customPanel);
        rows.getChildAt(4).performClick();
        Host.settle();
        // Choosing a row closes the dialog; any of these three states counts as closed, depending
        // on how far the dismissal has got.
        assertTrue(dialog.isRemoving() || dialog.getDialog() == null || !dialog.getDialog().isShowing());
        assertEquals("1 day", text(R.id.time_selector_text));
        row = byDistance.getAdapter().getView(1, null, byDistance);
        assertEquals("12", ((TextView) row.findViewById(R.id.price1)).getText().toString().substring(0, 2));
    }

    @Test
    public void theLocationButtonRecentresTheMapOnTheDevice() {
        // The camera is moved away first, so the button's recentring to Host.LAT/Host.LNG is
        // visible as a change.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(49.05, 12.2), 13f));
        Host.settle();
        main.findViewById(R.id.my_location_button).performClick();
        Host.settle();
        assertEquals(new LatLng(Host.LAT, Host.LNG), map.getCameraPosition().target);
    }

    @Test
    public void withoutNetworkNoCarParksAreAskedForAndTheToastSaysSo() {
        ShadowToast.reset();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as no connection. Moving to an unloaded area then gives the
        // connectivity toast and no new pins, leaving one marker.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(49.2, 12.4), 13f));
        Host.settle();
        assertEquals(main.getString(R.string.error_connectivity), ShadowToast.getTextOfLatestToast());
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void withTheBackEndDownTheNetworkToastShows() {
        ShadowToast.reset();
        // With the server stopped, the request fails with the network toast, which differs from
        // the connectivity toast. The failure arrives later, so the toast is polled.
        server.stop();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(49.2, 12.4), 13f));
        Host.waitFor("the network toast", () -> main.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
    }
}
