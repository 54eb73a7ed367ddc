/*
 * Builds a short toast for a string resource id, drawn with the custom_toast layout in place of
 * the default look. It uses the application from MainApplication as its context, and the caller
 * still has to call show().
 */
package com.weltano.client.android.weltano.common;

import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weltano.app.R;

public class ToastFactory {
    public static Toast makeCustomToast(int id) {
        final String message = MainApplication.getInstance().getString(id);
        final Toast customToast = Toast.makeText(MainApplication.getInstance(), message, Toast.LENGTH_SHORT);
        final LayoutInflater inflater = (LayoutInflater) MainApplication.getInstance().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        final View toastView = inflater.inflate(R.layout.custom_toast, null);
        ((TextView) toastView.findViewById(R.id.message)).setText(message);
        customToast.setView(toastView);
        return customToast;
    }
}
