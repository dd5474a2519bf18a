package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A highlight of text in a section of an asset's content: the text, which of its occurrences in
 * the section, and the asset (resource type and id). The page's highlighter script reports one as
 * {"highlight_text":…,"occurrence":…,"section_id":…,"js_error_code":…} and restores a section's
 * highlights from a JSON array of the same objects. A removed highlight is kept as deleted until
 * its removal is uploaded. synced is not read back from a row.
 */
@Api(path = "highlights")
public class HighlightState extends BaseState {
    private int id;
    @Expose
    private String highlight_text;
    @Expose
    private int occurrence;
    @Expose
    private String section_id;
    @Expose
    private int resource_id;
    @Expose
    private String resource_type;
    @Expose
    private long mobile_created_at;
    @Expose
    private boolean deleted;
    private boolean synced;
    private int js_error_code;

    public HighlightState(@NonNull Cursor cursor) {
        id = BaseAsset.readInt(cursor, "_id");
        highlight_text = BaseAsset.readString(cursor, "highlight_text");
        occurrence = BaseAsset.readInt(cursor, "occurrence");
        section_id = BaseAsset.readString(cursor, "section_id");
        resource_id = BaseAsset.readInt(cursor, "resource_id");
        resource_type = BaseAsset.readString(cursor, "resource_type");
        mobile_created_at = BaseAsset.readLong(cursor, "mobile_created_at");
        deleted = BaseAsset.readBoolean(cursor, "deleted");
    }

    /**
     * The highlight the script reported, or null for "null" or text that is not such JSON.
     */
    @Nullable
    public static HighlightState fromHighlighterJson(@Nullable String highlightJson) {
        try {
            return new Gson().fromJson(highlightJson, HighlightState.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    public static String toHighlighterJson(@NonNull ArrayList<HighlightState> highlightStates) {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(highlightStates);
    }

    @Override
    public int getId() {
        return id;
    }

    public String getHighlightText() {
        return highlight_text;
    }

    public String getSectionId() {
        return section_id;
    }

    /**
     * The script's error: 0 for none, 100 when the selection spans several sections.
     */
    public int getJsErrorCode() {
        return js_error_code;
    }

    public void setResourceId(int resourceId) {
        this.resource_id = resourceId;
    }

    public void setResourceType(String resourceType) {
        this.resource_type = resourceType;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public long getMobileCreatedAt() {
        return mobile_created_at;
    }

    public void setMobileCreatedAt(long mobileCreatedAt) {
        this.mobile_created_at = mobileCreatedAt;
    }

    @Override
    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Highlights.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("highlight_text", highlight_text);
        values.put("occurrence", occurrence);
        values.put("section_id", section_id);
        values.put("resource_id", resource_id);
        values.put("resource_type", resource_type);
        values.put("mobile_created_at", mobile_created_at);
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
