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

    public UserCertificationLoader(@NonNull Context context, int userCertificationId) {
        super(context);
        mUserCertificationId = userCertificationId;
    }

    /**
     * Loads again on every start: answers given on another screen change the state.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public UserCertificationAsset loadInBackground() {
        return AssetHelper.loadUserCertification(getContext(), mUserCertificationId, true, true);
    }
}
