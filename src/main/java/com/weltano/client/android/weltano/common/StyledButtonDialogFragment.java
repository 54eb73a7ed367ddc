/*
 * Base class for dialog fragments whose dialog is an android.app.AlertDialog. It restyles the
 * positive and negative buttons with blue, bold, all-caps 14sp text.
 */
package com.weltano.client.android.weltano.common;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.weltano.app.R;

abstract public class StyledButtonDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        // The buttons exist only once the dialog is shown, hence onStart. getButton returns null
        // for a button the dialog does not have.
        Button b = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        if (b != null) {
            b.setTextColor(getResources().getColor(R.color.blue_500));
            b.setAllCaps(true);
            b.setTypeface(null, Typeface.BOLD);
            b.setTextSize(14f);
        }
        b = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
        if (b != null) {
            b.setTextColor(getResources().getColor(R.color.blue_500));
            b.setAllCaps(true);
            b.setTypeface(null, Typeface.BOLD);
            b.setTextSize(14f);
        }
    }
}
