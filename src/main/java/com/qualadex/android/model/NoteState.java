/*
 * Carries one note between the notes table and the server's notes data. A note is built from field
 * values or from a notes cursor row, and getContentValues turns it back into a row for
 * DatabaseContract.Notes.CONTENT_URI. Unlike the other fields, id and synced carry no @Expose
 * mark. The sync flag starts false and changes only through setSynced, so it must be set before
 * getContentValues when the row's synced column should read 1.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The user's note on an asset (type and id), optionally within a context asset. A removed note is
 * kept as deleted until its removal is uploaded. A missing context is stored as id 0 and type "".
 * Its creation time (created_at, epoch ms) is its mobile creation time. synced is not read back
 * from a row.
 */
@Api(path = "notes")
public class NoteState extends BaseState {
    /**
     * Every column is qualified with the notes table name, and the cursor constructor reads the
     * same nine values, so a column added here needs a matching read there.
     */
    public static final String[] PROJECTION = new String[]{
            "notes._id",
            "notes.notable_id",
            "notes.notable_type",
            "notes.context_id",
            "notes.context_type",
            "notes.content",
            "notes.created_at",
            "notes.updated_at",
            "notes.deleted"
    };

    /**
     * Local row id, filled only from the cursor's _id; the field constructor leaves it 0, and
     * getContentValues never writes it.
     */
    private int id;
    @Expose
    private int notable_id;
    @Expose
    private String notable_type;
    @Expose
    private int context_id;
    @Expose
    private String context_type;
    @Expose
    private String content;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;
    @Expose
    private boolean deleted;
    private boolean synced;

    /**
     * Builds a note that was not read from a row, so getId() returns 0; notableType must be
     * non-null, while contextType and content may be null.
     */
    public NoteState(int notableId, @NonNull String notableType, int contextId,
                     @Nullable String contextType, @Nullable String content, long createdAt,
                     long updatedAt, boolean deleted) {
        this.notable_id = notableId;
        this.notable_type = notableType;
        this.context_id = contextId;
        this.context_type = contextType;
        this.content = content;
        this.created_at = createdAt;
        this.updated_at = updatedAt;
        this.deleted = deleted;
    }

    /**
     * Reads each PROJECTION column by its bare name, so the cursor must carry all nine, including
     * _id.
     */
    public NoteState(@NonNull Cursor cursor) {
        id = BaseAsset.readInt(cursor, "_id");
        notable_id = BaseAsset.readInt(cursor, "notable_id");
        notable_type = BaseAsset.readString(cursor, "notable_type");
        context_id = BaseAsset.readInt(cursor, "context_id");
        context_type = BaseAsset.readString(cursor, "context_type");
        content = BaseAsset.readString(cursor, "content");
        created_at = BaseAsset.readLong(cursor, "created_at");
        updated_at = BaseAsset.readLong(cursor, "updated_at");
        deleted = BaseAsset.readBoolean(cursor, "deleted");
    }

    @Override
    public int getId() {
        return id;
    }

    public int getNotableId() {
        return notable_id;
    }

    public String getNotableType() {
        return notable_type;
    }

    public int getContextId() {
        return context_id;
    }

    public String getContextType() {
        return context_type;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public long getMobileCreatedAt() {
        return created_at;
    }

    @Override
    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Notes.CONTENT_URI;
    }

    /**
     * Builds the row from every field but id and stores both booleans as 1 or 0, e.g. a deleted,
     * unsynced note gives deleted=1 and synced=0.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("notable_id", notable_id);
        values.put("notable_type", notable_type);
        values.put("context_id", context_id);
        // Only the context type gets a null fallback; a null content or notable type goes into the
        // values as null.
        values.put("context_type", context_type != null ? context_type : "");
        values.put("content", content);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        values.put("deleted", deleted ? 1 : 0);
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
