/*
 * Shows the assets handed over in the intent's extra bundle in a tabbed pager, below
 * BaseActivity's toolbar and shared setup.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.adapter.ExhibitsPagerAdapter;
import com.qualadex.android.model.BaseAsset;

import java.util.ArrayList;

/**
 * The exhibits of a flashcard ("internal_exhibit", resource id = flashcard id), one tab each.
 */
public class ExhibitTabActivity extends BaseActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_pager;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<BaseAsset> assets = mExtras.getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        ExhibitsPagerAdapter adapter = new ExhibitsPagerAdapter(this, mFragmentManager, mNavigationItemAsset);
        // A missing asset list becomes an empty one, so the adapter never holds null; with zero or
        // one asset, setupTabs hides the tab row.
        adapter.setAssets(assets != null ? assets : new ArrayList<>());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        // This must run after setAdapter, because setupWithViewPager builds the tabs from the
        // pager's adapter.
        setupTabs(findViewById(R.id.tab_layout), viewPager, adapter.getTabCustomView());
    }
}
