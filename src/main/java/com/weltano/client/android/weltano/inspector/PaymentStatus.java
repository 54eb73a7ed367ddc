/*
 * Payment statuses a plate check can have, each paired with the icon drawn for it. @Keep stops
 * code shrinking from removing or renaming the constants.
 */
package com.weltano.client.android.weltano.inspector;

import androidx.annotation.Keep;

import com.weltano.app.R;

@Keep
public enum PaymentStatus {
    VALIDITY_PAYMENT_PAID(R.drawable.ic_checkmark),
    VALIDITY_NONE(R.drawable.ic_no_ticket),
    VALIDITY_PAYMENT_PENDING(R.drawable.ic_pending),
    VALIDITY_PROBLEM(R.drawable.ic_problem);

    private int imageResource;

    PaymentStatus(int imageRes) {
        imageResource = imageRes;
    }

    public int getImageResource() {
        return imageResource;
    }

    public boolean isReloadable() {
        // Only these two statuses make the reload button visible in the list.
        return VALIDITY_PAYMENT_PENDING.equals(this) || VALIDITY_PROBLEM.equals(this);
    }
}
