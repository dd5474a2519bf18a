package com.qualadex.android.model;

import android.database.Cursor;

import androidx.annotation.NonNull;

/**
 * The sync_history row of one content model class (keyed by its simple class name): when it was
 * last downloaded and whether its download goes first.
 */
public class SyncHistoryItem {
    public String asset_uri;
    public long updated_at;
    public boolean priority;

    /**
     * A class that was never downloaded.
     */
    public SyncHistoryItem(@NonNull String assetType) {
        asset_uri = assetType;
    }

    public SyncHistoryItem(@NonNull Cursor cursor) {
        asset_uri = BaseAsset.readString(cursor, "asset_uri");
        updated_at = BaseAsset.readLong(cursor, "updated_at");
        priority = BaseAsset.readBoolean(cursor, "priority");
    }
}
