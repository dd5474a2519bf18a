/*
 * Loads one web page asset by id through the content resolver and keeps it, so that later starts
 * skip the query.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.WebPageAsset;

/**
 * Loads one web page by id.
 */
public class WebPageAssetLoader extends AsyncTaskLoader<WebPageAsset> {

    private final String mWebPageId;

    private WebPageAsset mData;

    public WebPageAssetLoader(@NonNull Context context, @NonNull String webPageId) {
        super(context);
        mWebPageId = webPageId;
    }

    @Override
    protected void onStartLoading() {
        // Loads only while nothing is kept; a null result from an earlier load also loads again.
        if (mData == null) {
            forceLoad();
        }
    }

    @Override
    public WebPageAsset loadInBackground() {
        mData = AssetHelper.loadWebPage(getContext().getContentResolver(), mWebPageId);
        return mData;
    }
}
