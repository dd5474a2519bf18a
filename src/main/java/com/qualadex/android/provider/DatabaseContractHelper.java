package com.qualadex.android.provider;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Query parameters and projection helpers for {@link DatabaseContract} URIs.
 */
public class DatabaseContractHelper {

    static final String PARAM_OVERRIDE_USER_ID = "override_user_id";
    static final String PARAM_CALLER_IS_SYNC_ADAPTER = "caller_is_sync_adapter";

    /**
     * Makes the provider act for the given user instead of the active one; a null id leaves the
     * URI as it is.
     */
    public static Uri addOverrideUserId(@NonNull Uri uri, @Nullable String userId) {
        return userId == null ? uri : uri.buildUpon().appendQueryParameter(PARAM_OVERRIDE_USER_ID, userId).build();
    }

    /**
     * Marks a write as made by the sync adapter, so its change notification asks for no upload.
     */
    public static Uri setUriAsCalledFromSyncAdapter(@NonNull Uri uri) {
        return uri.buildUpon().appendQueryParameter(PARAM_CALLER_IS_SYNC_ADAPTER, "true").build();
    }

    /**
     * A first projection column that makes the query SELECT DISTINCT.
     */
    public static String formatQueryDistinctParameter(@NonNull String column) {
        return "DISTINCT " + column;
    }
}
