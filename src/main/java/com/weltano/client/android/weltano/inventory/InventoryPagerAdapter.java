/*
 * Feeds the inventory ViewPager one page per InventoryType constant. Each page is titled from the
 * constant's string resource and filled by a TicketInventoryFragment for that type.
 */
package com.weltano.client.android.weltano.inventory;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class InventoryPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    InventoryPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return InventoryType.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles index InventoryType.values() directly, so page order follows declaration order:
        // position 0 is ACTIVE_TICKETS and 1 is TICKET_ARCHIVE.
        final InventoryType type = InventoryType.values()[position];
        return context.getString(type.getTitleRes());
    }

    @Override
    public Fragment getItem(int position) {
        final InventoryType type;
        // Position 0 maps to ACTIVE_TICKETS and every other position to TICKET_ARCHIVE, which
        // matches the titles for the two constants.
        if (position == 0) {
            type = InventoryType.ACTIVE_TICKETS;
        } else {
            type = InventoryType.TICKET_ARCHIVE;
        }
        return TicketInventoryFragment.newInstance(type);
    }
}
