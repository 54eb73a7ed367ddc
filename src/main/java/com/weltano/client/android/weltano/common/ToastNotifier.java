/*
 * Keeps three prebuilt custom toasts, for network, connectivity and server errors. It shows each
 * one only when it is not already on screen.
 */
package com.weltano.client.android.weltano.common;

import android.view.View;
import android.widget.Toast;

import com.weltano.app.R;

class ToastNotifier {
    private Toast networkToast;
    private Toast connectivityToast;
    private Toast serverToast;

    ToastNotifier() {
        // Each toast is built once and reused, so the visibility check in showIfNotVisible looks
        // at the same view each time.
        createToasts();
    }

    private void showIfNotVisible(Toast toast) {
        View view = toast.getView();
        // Show the toast only if its view is not already visible.
        if (view.getWindowVisibility() != View.VISIBLE) {
            toast.show();
        }
    }

    private void createToasts() {
        connectivityToast = ToastFactory.makeCustomToast(R.string.error_connectivity);
        serverToast = ToastFactory.makeCustomToast(R.string.error_server);
        networkToast = ToastFactory.makeCustomToast(R.string.error_network);
    }

    public void showNetworkError() {
        showIfNotVisible(networkToast);
    }

    public void showConnectivityError() {
        showIfNotVisible(connectivityToast);
    }

    public void showServerError() {
        showIfNotVisible(serverToast);
    }
}
