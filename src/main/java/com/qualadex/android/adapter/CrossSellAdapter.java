/*
 * Pages a list of cross-sell assets in a ViewPager, inflating one view per page and loading its
 * promotional image with Picasso when a URL is present. updateCrossSells swaps the list. Because
 * getItemPosition answers POSITION_NONE for every page, the pager drops and re-creates all pages
 * on each change. Each page view is its own key: instantiateItem returns the view it added, and
 * isViewFromObject compares by identity.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CrossSellAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One page per cross-sold app, showing its promotional image.
 */
public class CrossSellAdapter extends PagerAdapter {

    private final Context mContext;
    private ArrayList<CrossSellAsset> mCrossSellAssets = new ArrayList<>();

    public CrossSellAdapter(@NonNull Context context) {
        mContext = context;
    }

    public void updateCrossSells(@NonNull ArrayList<CrossSellAsset> crossSellAssets) {
        mCrossSellAssets = crossSellAssets;
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public CrossSellAsset getCrossSellAssetAtPosition(int position) {
        return mCrossSellAssets.get(position);
    }

    @Override
    public int getCount() {
        return mCrossSellAssets.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cross_sell_page, container, false);
        String imageUrl = mCrossSellAssets.get(position).getAppPromotionalImageUrl();
        // An empty or null URL makes no request and leaves the image view as the layout inflated
        // it.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get().load(Utils.getImagePathWithUrlAsDefault(mContext, imageUrl)).into((ImageView) view.findViewById(R.id.image));
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view that instantiateItem returned, so it is removed from the
        // container directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Without POSITION_NONE, notifyDataSetChanged would keep the existing page views and show
        // stale images for replaced assets.
        return POSITION_NONE;
    }
}
