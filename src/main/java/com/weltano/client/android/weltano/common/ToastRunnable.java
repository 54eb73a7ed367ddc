/*
 * Builds a fresh custom toast from the stored string resource each time it runs, then shows it.
 */
package com.weltano.client.android.weltano.common;

import android.widget.Toast;

public class ToastRunnable implements Runnable {
    private final int resId;

    public ToastRunnable(int resId) {
        super();
        this.resId = resId;
    }

    @Override
    public void run() {
        Toast toast = ToastFactory.makeCustomToast(resId);
        toast.show();
    }
}
