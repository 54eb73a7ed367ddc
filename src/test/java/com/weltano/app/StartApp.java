package com.weltano.app;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.weltano.client.android.weltano.common.Main;
import com.weltano.client.android.weltano.info.AcceptanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.carpark.map.CarParkMapFragment;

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
        Main main = Host.launch();
        Host.waitFor("car parks on the map", () -> !map(main).getMarkers().isEmpty());
        show("Main", main.getWindow().getDecorView());
        GoogleMap map = map(main);
        System.out.println("Map camera: " + map.getCameraPosition().target + " zoom " + map.getCameraPosition().zoom);
        for (Marker marker : map.getMarkers()) {
            System.out.println("Pin at " + marker.getPosition());
        }
    }

    static GoogleMap map(Main main) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(CarParkMapFragment.TAG);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Host.settle();
        return map[0];
    }

    private static void show(String title, android.view.View view) {
        System.out.println("=== " + title + " shows:\n" + Host.screen(view));
    }
}
