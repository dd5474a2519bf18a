package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.R;
import com.qualadex.android.model.BaseAsset;

import java.util.HashMap;

/**
 * Base of the pages of a ViewPagerActivity that load their asset: the asset ("key_id"), whether
 * pages come before and after it ("key_nav_previous", "key_nav_next"), moves to those pages (the
 * flip button moves forward and closes the pager on the last page) and analytics properties.
 */
public abstract class BasePagerLoaderFragment extends BaseFragment {
    BaseAsset mAsset;
    boolean bHasPrevious;
    boolean bHasNext;
    final HashMap<String, String> mAnalyticsProperties = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = requireArguments();
        mAsset = arguments.getParcelable("key_id");
        bHasPrevious = arguments.getBoolean("key_nav_previous");
        bHasNext = arguments.getBoolean("key_nav_next");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_previous) {
            previousModel();
        } else if (view.getId() == R.id.lbl_flip) {
            nextModel();
        }
    }

    void addAnalyticsProperty(@StringRes int property, @Nullable String value) {
        mAnalyticsProperties.put(getString(property), value);
    }

    /**
     * Shows the next page, or closes the pager after the last one.
     */
    void nextModel() {
        if (bHasNext) {
            movePage(1);
        } else {
            requireActivity().finish();
        }
    }

    void previousModel() {
        if (bHasPrevious) {
            movePage(-1);
        }
    }

    private void movePage(int offset) {
        ViewParent parent = mView.getParent();
        if (parent instanceof ViewPager) {
            ViewPager viewPager = (ViewPager) parent;
            viewPager.setCurrentItem(viewPager.getCurrentItem() + offset);
        }
    }
}
