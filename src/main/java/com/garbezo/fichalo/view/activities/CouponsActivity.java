/*
 * Puts three coupon fragments in a ViewPager whose tab titles come from a parallel array.
 * getUserKey exposes the "user_key" extra so that code holding this activity can tell which client
 * is being viewed.
 */
package com.garbezo.fichalo.view.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.garbezo.fichalo.R;
import com.garbezo.fichalo.view.fragments.ActiveCouponsFragment;
import com.garbezo.fichalo.view.fragments.ExpiredCouponsFragment;
import com.garbezo.fichalo.view.fragments.FinishedCouponsFragment;

/**
 * Tabs of active, expired and finished coupons: the client's from the signed-in company when a
 * "user_key" is passed, else the signed-in user's own.
 */
public class CouponsActivity extends BaseActivity {

    public static final String EXTRA_USER_KEY = "user_key";

    private static final String[] TAB_TITLES = {"Activos", "Caducados", "Finalizados"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Enable up navigation
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The instances are created once in each onCreate and are served by index. TAB_TITLES must
        // keep the same order and length, because getPageTitle indexes it with the same position.
        final Fragment[] fragments = {new ActiveCouponsFragment(), new ExpiredCouponsFragment(), new FinishedCouponsFragment()};
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Builds one tab for each adapter page, labelled with getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    public String getUserKey() {
        // Returns null when the intent carries no such extra, which is the case when the signed-in
        // user is viewing their own coupons.
        return getIntent().getStringExtra(EXTRA_USER_KEY);
    }
}
