/*
 * Fetches a single mnemonic in the background and keeps it in mData, so a later start does not
 * load it again.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.MnemonicAsset;

/**
 * Loads one mnemonic by id, with its images and subtopics.
 */
public class MnemonicAssetLoader extends AsyncTaskLoader<MnemonicAsset> {

    private final String mMnemonicId;

    /**
     * Holds the last result. If loadMnemonic returned null, it stays null and the next start loads
     * again.
     */
    private MnemonicAsset mData;

    public MnemonicAssetLoader(@NonNull Context context, @NonNull String mnemonicId) {
        super(context);
        mMnemonicId = mnemonicId;
    }

    @Override
    protected void onStartLoading() {
        // Loads only while nothing has been loaded yet.
        if (mData == null) {
            forceLoad();
        }
    }

    @Override
    public MnemonicAsset loadInBackground() {
        mData = AssetHelper.loadMnemonic(getContext().getContentResolver(), mMnemonicId);
        return mData;
    }
}
