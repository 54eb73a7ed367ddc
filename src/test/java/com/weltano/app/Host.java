package com.weltano.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.regions.Regions;
import com.google.android.material.navigation.NavigationView;
import com.weltano.client.android.weltano.auth.AuthenticationActivity;
import com.weltano.client.android.weltano.common.Main;
import com.weltano.client.android.weltano.info.AcceptanceActivity;
import com.weltano.client.android.weltano.inspector.InspectorActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.carpark.map.CarParkMapFragment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part of a run: the stand-in back end, the device's location and network, starting
 * the activities and services the app asks for, and reading what the screen shows.
 */
public final class Host {
    public static final double LAT = 49.0134;
    public static final double LNG = 12.1016;
    private static StandInServer server;

    private Host() {
    }

    /** The app's process ends: what it held in memory is gone, what it stored stays. */
    public static void forgetSessions() {
        forget("com.weltano.client.android.weltano.auth.CognitoAuthManager", "enduserInstance");
        forget("com.weltano.client.android.weltano.auth.CognitoAuthManager", "inspectorInstance");
    }

    /** A fresh device: the app's singletons forgotten, the back end up, located in the town. */
    public static StandInServer boot() throws IOException {
        forget("com.weltano.client.android.weltano.common.SearchState", "instance");
        forget("com.weltano.client.android.weltano.common.TileManager", "instance");
        forget("com.weltano.client.android.weltano.common.RequestQueueHolder", "instance");
        forget("com.weltano.client.android.weltano.auth.CognitoAuthManager", "enduserInstance");
        forget("com.weltano.client.android.weltano.auth.CognitoAuthManager", "inspectorInstance");
        forget("com.weltano.client.android.weltano.purchase.db.TicketDB", "instance");
        forget("com.weltano.client.android.weltano.search.Search", "savedQuery");
        HostGeocoder.places.clear();
        if (server != null) {
            server.stop();
        }
        server = StandInServer.start(0);
        server.pointAppHere();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locate(LAT, LNG);
        return server;
    }

    private static void forget(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's last location. */
    public static void locate(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main thread until the condition holds; network answers come from other threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets pending work of the main thread and the network settle. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher, as the user taps it, accepting each document it shows; returns Main. */
    public static ActivityController<Main> launch() {
        AcceptanceActivity acceptance = Robolectric.buildActivity(AcceptanceActivity.class).setup().get();
        while (!acceptance.isFinishing()) {
            ((CheckBox) acceptance.findViewById(R.id.cb_accept)).setChecked(true);
            acceptance.findViewById(R.id.btn_accept).performClick();
        }
        return next(acceptance, Main.class);
    }

    /** Starts the activity the given one asked for last, as the system would. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("Expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller;
    }

    /** An app on the device that opens http links, as a maps app does. */
    public static void installMapsApp() {
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapsActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, filter);
    }

    /** The activity goes behind another one (true) or comes back to the front (false). */
    public static void cover(ActivityController<?> activity, boolean covered) {
        if (covered) {
            activity.pause().stop();
        } else {
            activity.restart().resume();
        }
        settle();
    }

    /** An account the sign-in service already holds. */
    public static void createUser(String email, String password) {
        Application app = RuntimeEnvironment.getApplication();
        new CognitoUserPool(app, app.getString(R.string.cognito_user_pool_id), app.getString(R.string.cognito_client_id),
                app.getString(R.string.cognito_client_secret), Regions.EU_CENTRAL_1)
                .signUp(email, password, new CognitoUserAttributes(), null, new SignUpHandler() {
                    @Override
                    public void onSuccess(CognitoUser user, boolean confirmed, CognitoUserCodeDeliveryDetails details) {
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        throw new IllegalStateException(exception);
                    }
                });
    }

    /** Types into a text field of the activity. */
    public static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    /** Taps a drawer item of the screen's navigation view. */
    public static void drawer(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        settle();
    }

    /** Signs in from Main's drawer as the user would, and returns to Main. */
    public static void signIn(ActivityController<Main> main, String email, String password) {
        drawer(main.get(), R.id.nav_login);
        ActivityController<AuthenticationActivity> auth = next(main.get(), AuthenticationActivity.class);
        cover(main, true);
        type(auth.get(), R.id.edit_email, email);
        type(auth.get(), R.id.edit_password, password);
        auth.get().findViewById(R.id.btn_login).performClick();
        waitFor("the sign-in", () -> auth.get().isFinishing());
        auth.pause().stop().destroy();
        cover(main, false);
    }

    /**
     * Five quick taps on the drawer's header open the inspector mode, which asks for a sign-in; an
     * account the administrator made sets its own password at the first one.
     */
    public static ActivityController<InspectorActivity> inspector(ActivityController<Main> main) {
        System.setProperty("cognito.users." + main.get().getString(R.string.cognito_inspector_pool_id), "kontrolle:Temp-Pass-1");
        View switcher = ((NavigationView) main.get().findViewById(R.id.navigationView)).getHeaderView(0).findViewById(R.id.mode_switcher_View);
        for (int i = 0; i < 5; i++) {
            switcher.performClick();
        }
        ActivityController<InspectorActivity> inspector = next(main.get(), InspectorActivity.class);
        ActivityController<AuthenticationActivity> auth = next(inspector.get(), AuthenticationActivity.class);
        cover(inspector, true);
        type(auth.get(), R.id.edit_email, "kontrolle");
        type(auth.get(), R.id.edit_password, "Temp-Pass-1");
        auth.get().findViewById(R.id.btn_login).performClick();
        waitFor("the new password form", () -> auth.get().findViewById(R.id.btn_save_password).getVisibility() == View.VISIBLE);
        type(auth.get(), R.id.edit_new_password, "Inspect-2024");
        type(auth.get(), R.id.edit_repeat_new_password, "Inspect-2024");
        auth.get().findViewById(R.id.btn_save_password).performClick();
        waitFor("the sign-in", () -> auth.get().isFinishing());
        // CLEAR_TOP: the waiting inspector screen gives way to the one the sign-in opens.
        inspector.destroy();
        ActivityController<InspectorActivity> signedIn = next(auth.get(), InspectorActivity.class);
        auth.pause().stop().destroy();
        return signedIn;
    }

    /** Runs the services the app started, in order, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<IntentService> type = (Class<IntentService>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildIntentService(type, intent).create().handleIntent();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            settle();
        }
    }

    /** The map of the main screen's map fragment. */
    public static GoogleMap map(Main main) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(CarParkMapFragment.TAG);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        settle();
        return map[0];
    }

    /** The pin drawn at a car park's position. */
    public static Marker pin(GoogleMap map, double lat, double lng) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition().equals(new LatLng(lat, lng))) {
                return marker;
            }
        }
        return null;
    }

    /** A list's row as the screen lays it out, to tap what it holds. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What each row of a list shows, its texts joined by spaces, all rows bound. */
    @SuppressWarnings("unchecked")
    public static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(screen(holder.itemView).trim().replace('\n', ' '));
        }
        return rows;
    }

    /** What a view tree shows: the visible texts and button labels, one per line. */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageButton && view.getContentDescription() != null) {
            out.append('[').append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            for (String row : rows((RecyclerView) view)) {
                out.append(row).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
