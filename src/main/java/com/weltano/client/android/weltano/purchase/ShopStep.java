/*
 * Purchase steps in flow order, each holding the action bar title resource; StepIndicator stores
 * them by name.
 */
package com.weltano.client.android.weltano.purchase;

import com.weltano.app.R;

public enum ShopStep {
    TICKETS(R.string.shop_tickets),
    BILLING_ADDRESS(R.string.shop_billing_address),
    CHECKOUT(R.string.shop_checkout),
    PURCHASE_SUMMARY(R.string.purchase_summary),
    SUMMARY(R.string.shop_summary);

    private final int titleRes;

    ShopStep(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return this.titleRes;
    }
}
