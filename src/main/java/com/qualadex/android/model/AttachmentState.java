/*
 * Rebuilds a user's attachment playback from a cursor row and writes it back through
 * getContentValues to the AttachmentStates uri. The row may hold AttachmentAsset's
 * PROJECTION_WITH_STATE columns, or the attachments_ aliases reached through CardAsset's prefixing
 * cursor. It has only a Cursor constructor.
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
 * The user's playback of an attachment: seconds played since the last upload, the position
 * reached and the total time. synced is not read back from a row.
 */
@Api(path = "attachment_states")
public class AttachmentState extends BaseState {
    private int id;
    @Expose
    private int attachment_id;
    @Expose
    private int elapsed_seconds;
    /**
     * Seconds played up to; null without a state row.
     */
    @Expose
    private Integer current_timestamp;
    @Expose
    private int total_time;
    @Expose
    private long mobile_created_at;
    private boolean synced;

    public AttachmentState(@NonNull Cursor cursor) {
        id = BaseAsset.readInt(cursor, "_id");
        attachment_id = BaseAsset.readInt(cursor, "attachment_id");
        elapsed_seconds = BaseAsset.readInt(cursor, "elapsed_seconds");
        // Read directly rather than with readInt so that a missing column or SQL NULL gives null
        // while a stored 0 stays 0: a row with no state gives null, and playback stopped at the
        // start gives 0.
        int index = cursor.getColumnIndex("current_timestamp");
        current_timestamp = index != -1 && !cursor.isNull(index) ? cursor.getInt(index) : null;
        total_time = BaseAsset.readInt(cursor, "total_time");
        mobile_created_at = BaseAsset.readLong(cursor, "mobile_created_at");
    }

    @Override
    public int getId() {
        return id;
    }

    public Integer getCurrentTimestamp() {
        return current_timestamp;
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
        return DatabaseContract.AttachmentStates.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("attachment_id", attachment_id);
        values.put("elapsed_seconds", elapsed_seconds);
        // A null Integer is stored as SQL NULL.
        values.put("current_timestamp", current_timestamp);
        values.put("total_time", total_time);
        values.put("mobile_created_at", mobile_created_at);
        // Call setSynced before building the values; the flag is written as 1 or 0.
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
