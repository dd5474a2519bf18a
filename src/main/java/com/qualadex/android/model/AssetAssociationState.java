/*
 * Records one user's view or dismissal of an asset association as a local row for the sync code
 * that works on BaseState. A new record is built with the no-argument constructor and setters. A
 * stored one comes back through the Cursor constructor. getContentValues turns either kind into
 * columns for the AssetAssociationStates uri. Only the association id, state and timestamp are
 * marked @Expose for Gson; the local row key and the synced flag are not.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Whether the user viewed or dismissed an asset association, and when (timestamp, epoch ms, is
 * its creation time). synced is not read back from a row.
 */
@Api(path = "asset_association_states")
public class AssetAssociationState extends BaseState {
    /**
     * Local row key, set only from the "_id" column; it is 0 on a record built with setters.
     */
    private int id;
    @Expose
    private int asset_association_id;
    @Expose
    private String state;
    @Expose
    private long timestamp;
    private boolean synced;

    public AssetAssociationState() {
    }

    /**
     * Columns missing from the projection come back as 0 or null through the BaseAsset readers.
     */
    public AssetAssociationState(@NonNull Cursor cursor) {
        id = BaseAsset.readInt(cursor, "_id");
        asset_association_id = BaseAsset.readInt(cursor, "asset_association_id");
        state = BaseAsset.readString(cursor, "state");
        timestamp = BaseAsset.readLong(cursor, "timestamp");
    }

    @Override
    public int getId() {
        return id;
    }

    public void setAssetAssociationId(int assetAssociationId) {
        this.asset_association_id = assetAssociationId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public long getMobileCreatedAt() {
        return timestamp;
    }

    @Override
    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AssetAssociationStates.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // "_id" is left out so the provider picks the key on insert; synced is stored as 1 or 0.
        ContentValues values = new ContentValues();
        values.put("asset_association_id", asset_association_id);
        values.put("state", state);
        values.put("timestamp", timestamp);
        values.put("synced", synced ? 1 : 0);
        return values;
    }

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
