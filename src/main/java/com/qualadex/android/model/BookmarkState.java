/*
 * Holds one bookmark record. It is made either by the five-argument constructor at the moment the
 * user adds or removes a bookmark, or from a row of PROJECTION columns. getContentValues turns
 * either kind into columns for the Bookmarks uri, without the local "_id" key, so the provider
 * assigns it. The exposed fields are the ones marked for Gson; id and synced stay local.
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
 * A bookmark of an asset (type and id), optionally within a context asset (e.g. a flashcard in a
 * category). A removed bookmark is kept as deleted until its removal is uploaded. A missing context
 * is stored as id 0 and type "". synced is not read back from a row.
 */
@Api(path = "bookmarks")
public class BookmarkState extends BaseState {
    /**
     * Table-qualified names; the Cursor constructor looks each one up by its bare column name.
     */
    public static final String[] PROJECTION = new String[]{
            "bookmarks._id",
            "bookmarks.bookmarkable_id",
            "bookmarks.bookmarkable_type",
            "bookmarks.context_id",
            "bookmarks.context_type",
            "bookmarks.mobile_created_at",
            "bookmarks.deleted"
    };

    private int id;
    @Expose
    private int bookmarkable_id;
    @Expose
    private String bookmarkable_type;
    @Expose
    private int context_id;
    @Expose
    private String context_type;
    @Expose
    private long mobile_created_at;
    @Expose
    private boolean deleted;
    /**
     * Defaults to false, so a record inserted without setSynced(true) is stored as not yet synced.
     */
    private boolean synced;

    /**
     * A bookmark created (or removed) now.
     */
    public BookmarkState(int bookmarkableId, @NonNull String bookmarkableType, int contextId,
                         @Nullable String contextType, boolean deleted) {
        this.bookmarkable_id = bookmarkableId;
        this.bookmarkable_type = bookmarkableType;
        this.context_id = contextId;
        this.context_type = contextType;
        this.deleted = deleted;
        // Stamped at construction, so the time is when the user acted; id stays 0 on this
        // instance.
        this.mobile_created_at = System.currentTimeMillis();
    }

    /**
     * deleted is true for any non-zero value; a context type stored as "" comes back as "", not
     * null.
     */
    public BookmarkState(@NonNull Cursor cursor) {
        id = BaseAsset.readInt(cursor, "_id");
        bookmarkable_id = BaseAsset.readInt(cursor, "bookmarkable_id");
        bookmarkable_type = BaseAsset.readString(cursor, "bookmarkable_type");
        context_id = BaseAsset.readInt(cursor, "context_id");
        context_type = BaseAsset.readString(cursor, "context_type");
        mobile_created_at = BaseAsset.readLong(cursor, "mobile_created_at");
        deleted = BaseAsset.readBoolean(cursor, "deleted");
    }

    @Override
    public int getId() {
        return id;
    }

    public int getBookmarkableId() {
        return bookmarkable_id;
    }

    public String getBookmarkableType() {
        return bookmarkable_type;
    }

    public int getContextId() {
        return context_id;
    }

    public String getContextType() {
        return context_type;
    }

    public boolean isDeleted() {
        return deleted;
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
        return DatabaseContract.Bookmarks.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("bookmarkable_id", bookmarkable_id);
        values.put("bookmarkable_type", bookmarkable_type);
        values.put("context_id", context_id);
        // Example: new BookmarkState(7, "Attachment", 0, null, false) stores context_id 0 and
        // context_type "" rather than NULL.
        values.put("context_type", context_type != null ? context_type : "");
        values.put("mobile_created_at", mobile_created_at);
        // Booleans go in as 1 or 0.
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
