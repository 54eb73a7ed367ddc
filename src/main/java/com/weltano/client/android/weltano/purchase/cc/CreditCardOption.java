/*
 * Holds one selectable row of the checkout list: whether it is a stored card or a new card entry,
 * the truncated PAN shown as its subtitle, and a mutable selected flag that both the adapter's
 * click handler and the fragment set. The type also supplies the string resource used as the row
 * title.
 */
package com.weltano.client.android.weltano.purchase.cc;

import com.weltano.app.R;

public class CreditCardOption {
    public enum CreditCardOptionType {
        EXISTING(R.string.shop_cc_use_existing_card),
        NEW(R.string.shop_cc_use_new_card);

        private int labelResId;

        CreditCardOptionType(int labelResId) {
            this.labelResId = labelResId;
        }

        public int getLabelResId() {
            return labelResId;
        }
    }
    private final CreditCardOptionType type;

    private final String truncatedCardPan;
    private boolean selected = false;

    CreditCardOption(CreditCardOptionType type, String truncatedCardPan) {
        this.type = type;
        this.truncatedCardPan = truncatedCardPan;
    }

    public String getTruncatedCardPan() {
        return truncatedCardPan;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public CreditCardOptionType getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }
}
