/*
 * Shows the ticket inventory as swipeable tabs. onCreate inflates the layout and installs the
 * toolbar as the action bar with an up arrow. It then builds the ViewPager with an
 * InventoryPagerAdapter and links the TabLayout to it, and the tabs take their titles from that
 * adapter.
 */
package com.weltano.client.android.weltano.inventory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.weltano.app.R;

public class InventoryActivity extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, InventoryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory);
        setupToolbar();
        // The pager gets its adapter before setupTabs links the TabLayout, so the tabs are built
        // from the adapter's page titles right away.
        setupTabs(setupViewPager());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private ViewPager setupViewPager() {
        final ViewPager viewPager = findViewById(R.id.inventory_viewpager);
        viewPager.setAdapter(new InventoryPagerAdapter(this, getSupportFragmentManager()));
        return viewPager;
    }

    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, so the up arrow is enabled only when an action bar
        // exists.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupTabs(ViewPager viewPager) {
        final TabLayout tabLayout = findViewById(R.id.inventory_tabs);
        tabLayout.setupWithViewPager(viewPager);
    }
}
