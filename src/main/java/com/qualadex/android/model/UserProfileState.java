package com.qualadex.android.model;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.Map;

/**
 * The user's whole profile as the api has it, {"user_profile":{key: value}}: downloaded as one
 * object (limit 0: no paging) whose entries replace the local {@link UserProfileStateEntry}s, and
 * put back the same way.
 */
@Api(path = "user_profiles", limit = 0)
public class UserProfileState extends Asset {
    @Expose
    public Map<String, String> user_profile;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Not passed in bundles: nothing is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
