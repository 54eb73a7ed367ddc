/*
 * Explains that location permission was denied. OK asks again for fine and coarse location, and
 * Cancel only closes the dialog.
 */
package app.location;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.weltano.app.R;
import com.weltano.client.android.weltano.common.CustomDialogBuilder;
import com.weltano.client.android.weltano.common.StyledButtonDialogFragment;

public class LocationPermissionDialog extends StyledButtonDialogFragment {

    /**
     * LocationPermissionHelper uses this as the fragment tag to find a dialog that is already
     * showing.
     */
    static String TAG = "location permission dialog";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
        builder.setTitleColor(getResources().getColor(R.color.body_text_1));
        builder.setTitleResource(R.string.location_permission_denied_title);
        builder.setMessageResource(R.string.location_permission_denied);
        builder.setPositiveButton(getString(R.string.ok_button_text),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Uses the same request code 4257 that
                        // LocationPermissionHelper.isLocationGrantedResult checks, so the
                        // activity's result handler treats both requests alike.
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                4257);
                    }
                });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // Keeps the fragment across configuration changes.
        setRetainInstance(true);

        return builder.create();
    }
}
