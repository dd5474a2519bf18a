package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;

/**
 * Default host of a destination: FragmentFactory's fragment for the navigation item in
 * R.id.container. A destination without a fragment (e.g. "login", "share") closes it again.
 */
public class ViewActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = mNavigationItemAsset != null ? FragmentFactory.getFragment(this, mNavigationItemAsset) : null;
            if (fragment == null) {
                Debug.w("No fragment for %s", mNavigationItemAsset);
                finish();
                return;
            }
            FragmentFactory.commitFragment(mFragmentManager, fragment);
        }
    }
}
