/*
 * Abstract base for the tab pagers built on FragmentStatePagerAdapter. It holds the current list
 * of Parcelable assets, whose size is the page count, along with the context and navigation item
 * that subclasses read. Subclasses supply each page's title for the active and inactive tab states
 * and the tab layout, and may add an icon. setAssets swaps the list and tells the pager to
 * recount.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Base of the tab pagers: one page per asset, with a title, an optional icon and the layout of
 * the tab views (android:id/text1 and android:id/icon) for each page.
 */
public abstract class BasePagerAdapter extends FragmentStatePagerAdapter {
    Context mContext;
    NavigationItemAsset mNavigationItemAsset;
    /**
     * Starts empty, so getCount returns 0 until setAssets is called.
     */
    private ArrayList<? extends Parcelable> mAssets = new ArrayList<>();

    BasePagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager,
                     @NonNull NavigationItemAsset navigationItemAsset) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page in view is resumed; the other
        // kept pages stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
    }

    public ArrayList<? extends Parcelable> getAssets() {
        return mAssets;
    }

    public void setAssets(@NonNull ArrayList<? extends Parcelable> assets) {
        mAssets = assets;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAssets.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The pager's own title request is answered with the inactive-tab title.
        return getPageTitle(position, false);
    }

    public abstract CharSequence getPageTitle(int position, boolean isActiveTab);

    @Nullable
    public Drawable getPageDrawable(int position, boolean isActiveTab) {
        // No icon for any page unless a subclass overrides this.
        return null;
    }

    @LayoutRes
    public abstract int getTabCustomView();
}
