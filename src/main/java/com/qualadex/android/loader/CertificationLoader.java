/*
 * Fetches a single certification through AssetHelper on the loader's background thread and caches
 * it in mData, so later starts skip the query.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.CertificationAsset;

/**
 * Loads one certification by id (null when there is none).
 */
public class CertificationLoader extends AsyncTaskLoader<CertificationAsset> {

    private final int mCertificationId;

    /**
     * Cached result; it stays null when no certification matched the id, in which case every start
     * queries again.
     */
    private CertificationAsset mData;

    public CertificationLoader(@NonNull Context context, int certificationId) {
        super(context);
        mCertificationId = certificationId;
    }

    @Override
    protected void onStartLoading() {
        if (mData == null) {
            forceLoad();
        }
    }

    @Override
    public CertificationAsset loadInBackground() {
        mData = AssetHelper.loadCertification(getContext().getContentResolver(), mCertificationId);
        return mData;
    }
}
