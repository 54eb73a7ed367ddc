/*
 * Checks the start path. After the back end is booted, Main comes up with the drawer showing the
 * login and my-tickets items. A second launch of AcceptanceActivity then finishes at once and
 * names Main as the next activity, so a user who has gone through the launch is sent straight to
 * the map screen.
 */
package com.weltano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import com.google.android.material.navigation.NavigationView;
import com.weltano.client.android.weltano.common.Main;
import com.weltano.client.android.weltano.info.AcceptanceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void boot() throws Exception {
        Host.boot();
    }

    @Test
    public void launcherLeadsThroughBothDocumentsToTheMap() {
        Main main = Host.launch().get();
        String screen = Host.screen(main.getWindow().getDecorView());
        System.out.println(screen);
        Menu drawer = ((NavigationView) main.findViewById(R.id.navigationView)).getMenu();
        assertTrue(drawer.findItem(R.id.nav_login).isVisible());
        assertTrue(drawer.findItem(R.id.nav_my_tickets).isVisible());

        // This launcher is built after Host.launch, so it sees the state the first launch left
        // behind.
        AcceptanceActivity again = Robolectric.buildActivity(AcceptanceActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(Main.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
