/*
 * Asks for fine and coarse location together, and treats access as granted only when both are
 * granted.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

public class LocationPermissionHelper {
    /**
     * Reuses a dialog already registered under the tag and shows it only when it is not already
     * added. This way repeated calls do not stack dialogs.
     */
    private void showRationaleDialog(AppCompatActivity activity) {

        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(LocationPermissionDialog.TAG);
        if (fragment == null) {
            fragment = new LocationPermissionDialog();
        }

        if(!fragment.isAdded()) {
            fragment.show(activity.getSupportFragmentManager(), LocationPermissionDialog.TAG);
        }
    }

    public void requestLocationPermission(AppCompatActivity activity) {
        // Android returns true here after an earlier denial that did not choose "don't ask again".
        // In that case the explanation dialog comes first.
        if(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {

            showRationaleDialog(activity);
        } else {
            // 4257 is the request code checked in isLocationGrantedResult
            ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 4257);
        }
    }

    /**
     * Index 0 is fine and index 1 is coarse, following the order of the request arrays. An empty
     * result, as after a cancelled request, gives false.
     */
    public boolean isLocationGrantedResult(int requestCode, int[] grantResults) {
        return requestCode == 4257 && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both must be granted, and one alone gives false.
     */
    public boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

}
