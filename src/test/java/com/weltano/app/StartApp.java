package com.weltano.app;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.weltano.client.android.weltano.common.Main;
import com.weltano.client.android.weltano.info.AcceptanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the stand-in back end and the app from its launcher
 * under Robolectric, accepts the two documents as a user would and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Back end: " + Host.boot().url());
        AcceptanceActivity launcher = Robolectric.buildActivity(AcceptanceActivity.class).setup().get();
        show("Launcher", launcher.getWindow().getDecorView());
        Main main = Host.launch().get();
        GoogleMap map = Host.map(main);
        Host.waitFor("car parks on the map", () -> map.getMarkers().size() > 1);
        show("Main", main.getWindow().getDecorView());
        System.out.println("Map camera: " + map.getCameraPosition().target + " zoom " + map.getCameraPosition().zoom);
        for (Marker marker : map.getMarkers()) {
            System.out.println("Pin at " + marker.getPosition());
        }
    }

    private static void show(String title, android.view.View view) {
        System.out.println("=== " + title + " shows:\n" + Host.screen(view));
    }
}
