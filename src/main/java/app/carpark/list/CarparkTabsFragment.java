/*
 * Hosts the two carpark list tabs. Once the activity exists, it finds the pager and tab bar in the
 * activity's views and attaches a CarparkTabsAdapter through the child fragment manager. It then
 * links the tabs to the pages and reports a screen name to the application on each page selection.
 * The pager's adapter is detached again when this fragment's view is destroyed.
 */
package app.carpark.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.weltano.app.R;
import com.weltano.client.android.weltano.common.MainApplication;

public class CarparkTabsFragment extends Fragment {
    public static final String logTag = CarparkTabsFragment.class.getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ViewPager viewPager = getActivity().findViewById(R.id.viewpager);
        // The child fragment manager makes the list fragments children of this fragment.
        viewPager.setAdapter(new CarparkTabsAdapter(getChildFragmentManager(), getActivity()));

        TabLayout tabLayout = getActivity().findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.white));

        // Listen for tab events
        viewPager.addOnPageChangeListener(
            new ViewPager.OnPageChangeListener() {
                // Page selected
                @Override public void onPageSelected(int position) {
                    // Position 0 is the distance tab and any other position is the price tab,
                    // matching CarparkTabsAdapter.getItem.
                    if (position == 0) {
                        ((MainApplication) getActivity().getApplication()).trackScreen("Prices sorted by distance");
                    } else {
                        ((MainApplication) getActivity().getApplication()).trackScreen("Prices sorted by price");
                    }
                }

                @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override public void onPageScrollStateChanged(int state) {
                }
            }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_container, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewPager viewPager = getActivity().findViewById(R.id.viewpager);
        // The pager is looked up in the activity, not in this fragment's view. The adapter set in
        // onActivityCreated is therefore removed explicitly here.
        viewPager.setAdapter(null);
    }
}
