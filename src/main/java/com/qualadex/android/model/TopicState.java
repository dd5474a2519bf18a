/*
 * Carries the user's status for one topic between a content-provider row and ContentValues. The
 * Cursor constructor fills every stored field except synced, which only setSynced changes before
 * getContentValues writes it. writeToParcel writes nothing, so a parcel carries no topic state.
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
 * The user's status of a topic (e.g. "viewed"). synced is not read back from a row.
 */
@Api(path = "topic_states")
public class TopicState extends BaseState {
    private int id;
    @Expose
    private int topic_id;
    @Expose
    private String status;
    @Expose
    private long mobile_created_at;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;
    @Expose
    private boolean deleted;
    /**
     * Not exposed and not read from the row; false until setSynced is called, and written as 1 or
     * 0.
     */
    private boolean synced;

    /**
     * Columns are looked up by name; this is the only constructor, so every instance comes from a
     * row.
     */
    public TopicState(@NonNull Cursor cursor) {
        id = BaseAsset.readInt(cursor, "_id");
        topic_id = BaseAsset.readInt(cursor, "topic_id");
        status = BaseAsset.readString(cursor, "status");
        mobile_created_at = BaseAsset.readLong(cursor, "mobile_created_at");
        created_at = BaseAsset.readLong(cursor, "created_at");
        updated_at = BaseAsset.readLong(cursor, "updated_at");
        deleted = BaseAsset.readBoolean(cursor, "deleted");
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public long getMobileCreatedAt() {
        return mobile_created_at;
    }

    @Override
    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.TopicStates.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("topic_id", topic_id);
        values.put("status", status);
        values.put("mobile_created_at", mobile_created_at);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        // Booleans are stored as integer 1 or 0.
        values.put("deleted", deleted ? 1 : 0);
        values.put("synced", synced ? 1 : 0);
        return values;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    /**
     * Not passed in bundles: nothing is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
