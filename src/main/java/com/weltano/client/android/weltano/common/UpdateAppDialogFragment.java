package com.weltano.client.android.weltano.common;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weltano.app.R;

/**
 * Update prompt that back presses and outside taps cannot close. Its only button opens the store
 * listing through a market: URI, where a store is installed.
 */
public class UpdateAppDialogFragment extends StyledButtonDialogFragment {
    public static final String TAG = UpdateAppDialogFragment.class.getSimpleName();

    public static void show(FragmentManager fragmentManager) {
        DialogFragment updateAppDialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(TAG);
        if (updateAppDialogFragment == null) {
            updateAppDialogFragment = new UpdateAppDialogFragment();
        }
        // Only a fragment not yet added is added under TAG, so repeated calls add it once.
        if (! updateAppDialogFragment.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(updateAppDialogFragment, TAG);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
        builder.setTitleColor(getResources().getColor(R.color.body_text_1));
        builder.setTitle(R.string.update_title);
        builder.setMessage(R.string.update_message);
        builder.setPositiveButton(R.string.update_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.example.app")));
                } catch (ActivityNotFoundException e) {
                    // no app store on the device
                }
            }
        });
        // The fragment's flag, which DialogFragment sets on its dialog over the builder's.
        setCancelable(false);
        return builder.create();
    }
}
