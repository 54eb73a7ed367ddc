/*
 * Robolectric tests of the car park detail screen, driven as a user would. Before each test the
 * host is booted (app singletons cleared, back end started, location set) and Main is launched
 * through the acceptance screens. Each test then opens Detail by tapping a map pin and the card it
 * shows, waits for network answers where needed, and reads texts and list rows from the screen.
 * The main controller is shared within a test, and Detail's intents are taken from it or from
 * Detail.
 */
package com.weltano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.weltano.client.android.weltano.common.Main;
import com.weltano.client.android.weltano.detail.Detail;
import com.weltano.client.android.weltano.auth.AuthenticationActivity;
import com.weltano.client.android.weltano.purchase.ShopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * Built anew before each test; open() taps its map and card, and Host.next takes Detail's
     * intent from it, so it must be the activity that started Detail.
     */
    private ActivityController<Main> main;

    @Before
    public void start() throws Exception {
        // boot must run before launch, because it clears the singletons and sets the location and
        // permissions that Main reads when it is created.
        Host.boot();
        main = Host.launch();
    }

    /** Opens Detail as the app does: from the card of the tapped pin. */
    private Detail open(double lat, double lng) {
        GoogleMap map = Host.map(main.get());
        // Pins arrive with network answers on other threads, so this polls with a timeout instead
        // of settling once.
        Host.waitFor("pins", () -> Host.pin(map, lat, lng) != null);
        map.tapMarker(Host.pin(map, lat, lng));
        Host.settle();
        // The card was filled by the marker tap; its click starts Detail, which Host.next picks up
        // as Main's last started activity.
        main.get().findViewById(R.id.card).performClick();
        return Host.next(main.get(), Detail.class).get();
    }

    private static String text(Detail detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * The trailing "|" ends every row, so a check like startsWith("Cash Coins, Notes|") matches a
     * whole first row; for example, rows "Standard" and "RESIDENT" give "Standard|RESIDENT|".
     */
    private static String rows(Detail detail, int list) {
        return String.join("|", Host.rows(detail.findViewById(list))) + "|";
    }

    @Test
    public void theDetailShowsTheCarParksDataPricesAndRoutes() {
        Detail detail = open(49.0150, 12.1080);
        // The routes load after the car park data; once the walking distance shows, the car
        // distance is read as well.
        Host.waitFor("the routes", () -> detail.findViewById(R.id.distance_walk).isShown());
        assertEquals("Arena Garage", text(detail, R.id.title));
        assertEquals(detail.getString(R.string.open_hint), text(detail, R.id.text1));
        assertEquals("42 of 300 spaces free", text(detail, R.id.free_spaces));
        assertEquals("2 min", text(detail, R.id.distance_car));
        assertEquals("€", text(detail, R.id.icon_price_ranges));
        // Host.rows binds every row and joins each row's texts with spaces, so one entry holds a
        // range's label, duration and price together.
        assertTrue(rows(detail, R.id.rv_price_ranges).contains("First 1 hour 2.00€"));
        assertTrue(rows(detail, R.id.rv_price_ranges).contains("Every further 1 hour 1.50€"));
        assertTrue(rows(detail, R.id.rv_price_ranges).contains("Maximum 1 day 12.00€"));
        assertEquals("2.10m", text(detail, R.id.height_limitation_value));
        assertEquals("Maximum parking duration: 1 day", text(detail, R.id.max_park_duration).trim());
        assertEquals(detail.getString(R.string.drive_out_hint), text(detail, R.id.no_drive_out));
        assertTrue(rows(detail, R.id.payment_methods).startsWith("Cash Coins, Notes|"));
        assertEquals("Arenastraße 1", text(detail, R.id.address_street));
        assertEquals("93053 Regensburg", text(detail, R.id.address_city));
        assertEquals("City Parking GmbH", text(detail, R.id.company));
        assertEquals("parking.example", text(detail, R.id.attribution));
        assertEquals("https://parking.example/arena", text(detail, R.id.url));

        RecyclerView extras = detail.findViewById(R.id.rv_extras);
        // The adapter counts six extras before the toggle; after it, the bound rows contain the
        // checked text.
        assertEquals(6, extras.getAdapter().getItemCount());
        detail.findViewById(R.id.iv_extras_toggle).performClick();
        Host.settle();
        assertTrue(rows(detail, R.id.rv_extras).contains("6 Women parking"));

        // Detail's map sits in a child fragment of the fragment tagged Map.TAG; getMapAsync
        // answers through a callback, so settle runs it before map[0] is read, and the array lets
        // the lambda store it.
        SupportMapFragment mapFragment = (SupportMapFragment) detail.getSupportFragmentManager()
                .findFragmentByTag(com.weltano.client.android.weltano.detail.Map.TAG).getChildFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        Host.settle();
        // There is only the car park's own marker, at the coordinates open() tapped.
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(new LatLng(49.0150, 12.1080), map[0].getMarkers().get(0).getPosition());
    }

    @Test
    public void aChosenPriceCategoryShowsItsPricesAndStaysWhenItsRowIsTapped() {
        Detail detail = open(49.0150, 12.1080);
        RecyclerView categories = detail.findViewById(R.id.rv_price_category);
        detail.findViewById(R.id.iv_price_category_toggle).performClick();
        Host.settle();
        // Expanded, the list shows every category. Choosing row 1 collapses it to the choice and
        // switches the prices to that category.
        assertEquals("Standard|RESIDENT|", rows(detail, R.id.rv_price_category));
        Host.row(categories, 1).performClick();
        Host.settle();
        assertEquals("RESIDENT|", rows(detail, R.id.rv_price_category));
        assertTrue(rows(detail, R.id.rv_price_ranges).contains("First 1 hour 1.00€"));

        // Row 0 is now the chosen RESIDENT row, so tapping it keeps both the choice and its
        // prices.
        Host.row(categories, 0).performClick();
        Host.settle();
        assertEquals("RESIDENT|", rows(detail, R.id.rv_price_category));
        assertTrue(rows(detail, R.id.rv_price_ranges).contains("First 1 hour 1.00€"));
    }

    @Test
    public void withoutACarParkTheDetailClosesAtOnce() {
        // When built with no intent extras, Detail finishes already in onCreate.
        assertTrue(Robolectric.buildActivity(Detail.class).create().get().isFinishing());
    }

    @Test
    public void openingTimesStartWithTodayAndExpand() {
        // A different car park. Collapsed, the opening times show one row; the toggle expands them
        // to six.
        Detail detail = open(49.0190, 12.0960);
        RecyclerView times = detail.findViewById(R.id.rv_opening_times);
        assertTrue(times.getAdapter().getItemCount() == 1);
        detail.findViewById(R.id.iv_opening_times_toggle).performClick();
        Host.settle();
        assertEquals(6, times.getAdapter().getItemCount());
        assertTrue(rows(detail, R.id.rv_opening_times).contains("07:00 - 20:00"));
    }

    @Test
    public void theNavigationButtonRoutesFromTheDeviceToTheCarPark() {
        Detail detail = open(49.0150, 12.1080);
        // Without an app that handles http VIEW intents, nothing could receive the route. The
        // started intent carries the route in Intent.EXTRA_INTENT.
        Host.installMapsApp();
        detail.findViewById(R.id.navigation).performClick();
        Intent route = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // saddr is the location boot sets (Host.LAT, Host.LNG); daddr is the car park, printed as
        // Java doubles, so 49.0150 becomes 49.015.
        assertEquals("http://maps.google.com/maps?saddr=49.0134,12.1016&daddr=49.015,12.108", route.getDataString());
    }

    @Test
    public void buyingNeedsASignedInUserInsideTheGeofence() {
        Detail detail = open(49.0150, 12.1080);
        // First tap, with no user signed in, gives the sign-in gate.
        detail.findViewById(R.id.purchaseInactive).performClick();
        Host.settle();
        assertNotNull("the sign-in gate", detail.getSupportFragmentManager().findFragmentByTag("sign in gate dialog"));

        // Second tap: signed in, but still at boot's location away from the car park, so the
        // location requirement dialog shows.
        Host.createUser("anna@example.org", "Secret-123");
        Host.signIn(main, "anna@example.org", "Secret-123");
        detail.findViewById(R.id.purchaseInactive).performClick();
        Host.settle();
        AlertDialog requirements = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.shop_requirements_location),
                ((TextView) requirements.findViewById(android.R.id.message)).getText().toString());

        // Third tap: about 0.0001° from the car park, the shop starts with the car park's id as a
        // string extra.
        Host.locate(49.0151, 12.1081);
        detail.findViewById(R.id.purchaseInactive).performClick();
        Intent shop = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("carpark_id"));
    }

    @Test
    public void theSignInGateAndTheStartLoginExtraLeadToTheLogin() {
        Detail detail = open(49.0150, 12.1080);
        detail.findViewById(R.id.purchaseInactive).performClick();
        Host.settle();
        // The gate's dialog is a framework AlertDialog, not the appcompat one read at the earlier
        // check, hence the other cast.
        androidx.fragment.app.DialogFragment gate = (androidx.fragment.app.DialogFragment)
                detail.getSupportFragmentManager().findFragmentByTag("sign in gate dialog");
        ((android.app.AlertDialog) gate.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Main reads the start_login extra; the pause and resume let it act, and Host.next asserts
        // that the login was started.
        Intent login = new Intent(detail, Main.class).putExtra("start_login", true);
        main.get().onNewIntent(login);
        main.pause().resume();
        Host.next(main.get(), AuthenticationActivity.class);
    }

    @Test
    public void upBackAndADownwardFlingCloseTheDetail() {
        Detail detail = open(49.0150, 12.1080);
        // Each way gets its own Detail, because the previous one is finishing.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());

        Detail second = open(49.0150, 12.1080);
        second.onBackPressed();
        assertTrue(second.isFinishing());

        Detail third = open(49.0150, 12.1080);
        View scroll = third.findViewById(R.id.scroll_view);
        // Four events 10 ms apart, with y going from 100 to 400: down, two moves, then up, a fast
        // downward swipe of 300 px in 30 ms.
        long now = SystemClock.uptimeMillis();
        int[] ys = {100, 200, 300, 400};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, action, 100, ys[i], 0));
        }
        assertTrue(third.isFinishing());
    }
}
