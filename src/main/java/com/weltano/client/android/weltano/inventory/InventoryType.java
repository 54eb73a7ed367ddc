/*
 * Lists the two inventory pages, each with the string resource of its tab title; the ordinals
 * serve as page positions and as fragment arguments.
 */
package com.weltano.client.android.weltano.inventory;

import com.weltano.app.R;

enum InventoryType {

    ACTIVE_TICKETS(R.string.inventory_active_tickets),
    TICKET_ARCHIVE(R.string.inventory_ticket_archive);

    private final int titleRes;

    InventoryType(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
