/*
 * Reads the cross-sell list once through AssetHelper on the loader's background thread and keeps
 * it in mData, so onStartLoading triggers a load only while nothing is cached.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.CrossSellAsset;

import java.util.ArrayList;

/**
 * Loads the cross-sell apps.
 */
public class CrossSellsLoader extends AsyncTaskLoader<ArrayList<CrossSellAsset>> {

    private ArrayList<CrossSellAsset> mData;

    public CrossSellsLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // A null list from AssetHelper leaves the cache empty, so the next start loads again.
        if (mData == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<CrossSellAsset> loadInBackground() {
        mData = AssetHelper.loadCrossSellAssets(getContext().getContentResolver());
        return mData;
    }
}
