package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.UserCertificationAsset;

/**
 * Loads one of the user's certifications by id, with its delivered questions and its state.
 */
public class UserCertificationLoader extends AsyncTaskLoader<UserCertificationAsset> {

    private final int mUserCertificationId;

    private UserCertificationAsset mData;

    public UserCertificationLoader(@NonNull Context context, int userCertificationId) {
        super(context);
        mUserCertificationId = userCertificationId;
    }

    @Override
    protected void onStartLoading() {
        if (mData == null) {
            forceLoad();
        }
    }

    @Override
    public UserCertificationAsset loadInBackground() {
        mData = AssetHelper.loadUserCertification(getContext(), mUserCertificationId, true, true);
        return mData;
    }
}
