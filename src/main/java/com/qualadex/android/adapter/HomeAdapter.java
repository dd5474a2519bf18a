package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.fragment.TabbedFragment;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.lang.ref.SoftReference;

/**
 * Adapter for Home. Provides a fragment, icon and title for each navigation tab.
 */
public class HomeAdapter extends BasePagerAdapter {
    // Use SoftReferences to make the GC's life easier
    private SparseArray<SoftReference<Fragment>> mTabbedFragments;

    /**
     * Only constructor for HomeAdapter
     *
     * @param context         Context to use
     * @param fragmentManager FragmentManager to use
     */
    public HomeAdapter(@NonNull Context context,
                       @NonNull FragmentManager fragmentManager,
                       @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, fragmentManager, navigationItemAsset);
        Debug.v();
        mTabbedFragments = new SparseArray<>();
    }

    /**
     * Returns the cached fragment for the position, or creates and caches a new one.
     *
     * @param position position in the page list
     * @return Instantiated fragment at the child position
     */
    @Override
    public Fragment getItem(int position) {
        Debug.v(position);

        Fragment fragment;
        // Soft references let cached fragments be reclaimed under memory pressure. When one has
        // been cleared, a fresh fragment is built and cached, so repeated calls can return
        // different instances.
        SoftReference<Fragment> tabReference = mTabbedFragments.get(position);
        if (tabReference == null || tabReference.get() == null) {
            NavigationItemAsset navigationItemAsset = (NavigationItemAsset) getAssets().get(position);
            if (NavigationDestination.isNavigationItemSupportedInsideTab(navigationItemAsset.getNavigationDestination())) {
                fragment = TabbedFragment.newInstance(navigationItemAsset);
            } else {
                // A blank Fragment stands in for destinations that cannot be shown inside a tab.
                fragment = new Fragment();
            }
            mTabbedFragments.put(position, new SoftReference<>(fragment));
        } else {
            fragment = tabReference.get();
        }

        // DEBUG
        Debug.v("fragment: %s", fragment);

        return fragment;
    }

    @Override
    @Nullable
    public Drawable getPageDrawable(int position, boolean isActiveTab) {
        NavigationItemAsset navigationItemAsset = (NavigationItemAsset) getAssets().get(position);

        // Get the icon for the tab's state
        int pageIconID;
        // The active icon is used only on the active tab and only when its ID is non-zero.
        // Otherwise the normal icon is used.
        if (isActiveTab && navigationItemAsset.getActiveNavigationIconId() != 0) {
            pageIconID = getPageIcon(navigationItemAsset.getActiveNavigationIconId());
        } else {
            pageIconID = getPageIcon(navigationItemAsset.getNavigationIconId());
        }

        // Fall back to default if dynamic loading fails
        if (pageIconID == 0) {
            pageIconID = R.drawable.icon_btn_default;
        }

        // Apply it to a new drawable
        Drawable icon = ContextCompat.getDrawable(mContext, pageIconID);
        if (icon != null) {
            // mutate() keeps the color filter from tinting other drawables loaded from the same
            // resource.
            icon.mutate();
            icon.setColorFilter(
                    new PorterDuffColorFilter(
                            ContextCompat.getColor(mContext, R.color.text_tertiary),
                            PorterDuff.Mode.SRC_ATOP));
        }
        return icon;
    }

    /**
     * Convenience method to look up the drawable resource named "nav_icon_" + resId.
     *
     * @param resId icon ID from the navigation item
     * @return the drawable resource ID for that name
     */
    public int getPageIcon(int resId) {
        // For example, resId 12 looks up the drawable named "nav_icon_12".
        return Utils.getResourceDrawableFromString(mContext, "nav_icon_" + resId);
    }

    @Override
    public CharSequence getPageTitle(int position, boolean isActiveTab) {
        NavigationItemAsset navigationItemAsset = (NavigationItemAsset) getAssets().get(position);

        // The active name is used only on the active tab and when it is non-empty. Otherwise the
        // regular name is used.
        if (isActiveTab && !TextUtils.isEmpty(navigationItemAsset.getActiveName())) {
            return navigationItemAsset.getActiveName();
        } else {
            return navigationItemAsset.getName();
        }
    }

    @Override
    public int getTabCustomView() {
        return R.layout.tab_item_view_home;
    }
}
