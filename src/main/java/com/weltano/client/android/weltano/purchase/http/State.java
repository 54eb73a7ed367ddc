/*
 * Maps each server booking state string onto a constant carrying an icon, a color and a text
 * resource for display.
 */
package com.weltano.client.android.weltano.purchase.http;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.weltano.app.R;

@Keep
public enum State {

    /**
     * Pairs share resources: initial and pending, approved and paid, payment error and declined.
     */
    @SerializedName("BSTATE_PAYMENT_INITIAL")
    PAYMENT_INITIAL(R.drawable.ic_ticket_pending, R.color.ticket_state_pending, R.string.ticket_state_pending),
    @SerializedName("BSTATE_PAYMENT_PENDING")
    PAYMENT_PENDING(R.drawable.ic_ticket_pending, R.color.ticket_state_pending, R.string.ticket_state_pending),
    @SerializedName("BSTATE_PAYMENT_APPROVED")
    PAYMENT_APPROVED(R.drawable.ic_ticket_ok, R.color.ticket_state_ok, R.string.ticket_state_paid),
    @SerializedName("BSTATE_PAYMENT_PAID")
    PAYMENT_PAID(R.drawable.ic_ticket_ok, R.color.ticket_state_ok, R.string.ticket_state_paid),
    @SerializedName("BSTATE_PAYMENT_ERROR")
    PAYMENT_ERROR(R.drawable.ic_ticket_error, R.color.ticket_state_error, R.string.ticket_state_declined),
    @SerializedName("BSTATE_PAYMENT_DECLINED")
    PAYMENT_DECLINED(R.drawable.ic_ticket_error, R.color.ticket_state_error, R.string.ticket_state_declined),
    /**
     * ERROR has no icon or color resource; getIconResId and getColorResId return -1 for it.
     */
    @SerializedName("BSTATE_ERROR")
    ERROR(-1, -1, R.string.error_something_went_wrong);

    final int iconResId;
    final int colorResId;
    final int textResId;

    State(int iconResId, int colorResId, int textResId) {
        this.iconResId = iconResId;
        this.colorResId = colorResId;
        this.textResId = textResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getColorResId() {
        return colorResId;
    }

    public int getTextResId() {
        return textResId;
    }

    /**
     * True only for ERROR, not for PAYMENT_ERROR or PAYMENT_DECLINED.
     */
    public boolean isError() {
        return ERROR.equals(this);
    }

    public boolean isDeclinedOrPaymentError() {
        return PAYMENT_DECLINED.equals(this) || PAYMENT_ERROR.equals(this);
    }

    /**
     * Only PAYMENT_INITIAL and PAYMENT_PENDING are non-final; the other five constants, ERROR
     * included, are final.
     */
    public boolean isFinal() {
        return !PAYMENT_INITIAL.equals(this) && !PAYMENT_PENDING.equals(this);
    }
}
