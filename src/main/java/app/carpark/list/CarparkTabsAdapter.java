/*
 * Supplies the pager with two CarparkListFragment pages, position 0 sorted by distance and
 * position 1 by price. Each page takes its title from the tab_headings string array at the same
 * position.
 */
package app.carpark.list;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.weltano.app.R;

class CarparkTabsAdapter extends FragmentPagerAdapter {

    private final Context context;

    /* package */
    CarparkTabsAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public int getCount() {
        // getItem maps only positions 0 and 1 to a fragment; this count must stay in step with it and
        // with R.array.tab_headings.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the resource array directly, so the array needs at least as many entries as
        // getCount returns.
        return this.context.getResources().getStringArray(R.array.tab_headings)[position];
    }

    @Override
    public Fragment getItem(int position)
    {
        // Any position outside the switch leaves order null, and no fragment is returned for it.
        SortComparator.SortOrder order = null;

        switch (position) {
            case 0:
                order = SortComparator.SortOrder.DISTANCE;
                break;
            case 1:
                order = SortComparator.SortOrder.PRICE;
                break;
        }

        return order != null ? CarparkListFragment.newInstance(order) : null;
    }
}
