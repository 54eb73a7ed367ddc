/*
 * Checks how Main asks for location permission under Robolectric. Setup boots the app's
 * environment and denies both location permissions, so launching Main makes it request them. grant
 * plays the system's answer: it grants both and calls onRequestPermissionsResult directly. The
 * tests then expect the map to centre on Host.LAT/Host.LNG, either right away or after the
 * rationale dialog's positive button.
 */
package com.weltano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.weltano.client.android.weltano.common.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationPermissionTest {
    /**
     * Fine and coarse location are denied and granted together, which matches the two grant
     * results that grant passes back.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Before
    public void boot() throws Exception {
        Host.boot();
        // Denying both before each launch makes Main find the permissions missing and ask for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
    }

    private static void grant(Main main, ShadowActivity.PermissionsRequest request) {
        // Asserts the request code that Main used, so a request made under any other code is not
        // answered as this one.
        assertEquals(4257, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Robolectric does not deliver the result on its own. The callback is therefore called by
        // hand, with the request's own permissions and a grant for each.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Host.settle();
    }

    @Test
    public void theGrantedPermissionCentresTheMapOnTheDevice() {
        Main main = Host.launch().get();
        GoogleMap map = Host.map(main);
        grant(main, shadowOf(main).getLastRequestedPermission());
        assertEquals(new LatLng(Host.LAT, Host.LNG), map.getCameraPosition().target);
        assertEquals(true, map.isMyLocationEnabled());
    }

    @Test
    public void theRationaleComesBeforeTheRequestWhenTheSystemAsksForIt() {
        // With the rationale flag set for fine location, Main must show its rationale dialog first
        // and ask for the permissions only after the positive button is clicked.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Main main = Host.launch().get();
        DialogFragment rationale = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("location permission dialog");
        assertNotNull(rationale);
        ((AlertDialog) rationale.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        grant(main, shadowOf(main).getLastRequestedPermission());
        assertEquals(new LatLng(Host.LAT, Host.LNG), Host.map(main).getCameraPosition().target);
    }
}
