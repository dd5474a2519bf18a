/*
 * Holds one attachment row and, when the query joins attachment_states, the user's playback state
 * from the same row. The Cursor constructor lets BaseAsset and AssociableAsset take the id and
 * association columns. It then reads the media columns and hands the same cursor to
 * AttachmentState. The parcel carries the media fields and sourceProperties but not the state, and
 * getContentValues writes only attachments columns. getDuration parses content_meta anew on each
 * call.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Asset definition for Attachment: a media file (image, audio, video, document) with its preview
 * urls, the user's playback state when joined, and analytics source properties.
 */
@Api(path = "attachments")
@AssetType(type = "Attachment")
public class AttachmentAsset extends AssociableAsset {
    /**
     * Android rebuilds a parcelled attachment through the protected Parcel constructor;
     * CardAsset's readParcelable finds the asset's CREATOR this way when it restores its asset.
     */
    public static final Parcelable.Creator<AttachmentAsset> CREATOR = new Parcelable.Creator<AttachmentAsset>() {
        @Override
        public AttachmentAsset createFromParcel(Parcel in) {
            return new AttachmentAsset(in);
        }

        @Override
        public AttachmentAsset[] newArray(int size) {
            return new AttachmentAsset[size];
        }
    };

    /**
     * Provider columns to return with a query.
     */
    public static final String[] PROJECTION = new String[]{
            "attachments.id",
            "attachments.name",
            "attachments.content_content_type",
            "attachments.content_meta",
            "attachments.url",
            "attachments.small_content_url",
            "attachments.large_content_url",
            "attachments.small_custom_preview_url",
            "attachments.large_custom_preview_url"
    };

    /**
     * Provider columns to return with a query joined to the user's attachment_states.
     */
    public static final String[] PROJECTION_WITH_STATE = ArrayUtils.addAll(PROJECTION,
            "attachment_states._id",
            "attachment_states.attachment_id",
            "attachment_states.elapsed_seconds",
            "attachment_states.current_timestamp",
            "attachment_states.total_time",
            "attachment_states.mobile_created_at");

    /**
     * Provider columns to return with an asset association query.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("attachments.id"),
            "attachments.name",
            "attachments.content_content_type",
            "attachments.content_meta",
            "attachments.url",
            "attachments.small_content_url",
            "attachments.large_content_url",
            "attachments.small_custom_preview_url",
            "attachments.large_custom_preview_url",
            "asset_associations.button_text AS asset_association_button_text",
            "asset_associations.sort_order AS asset_association_order",
            "asset_associations.asset_a_context AS asset_association_asset_a_context"
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String name;
    /**
     * Stored under the same column name and returned by getContentContentType.
     */
    @Expose
    private String content_content_type;
    /**
     * A JSON text; getDuration reads its "duration" key.
     */
    @Expose
    private String content_meta;
    @Expose
    private String url;
    @Expose
    private String small_content_url;
    @Expose
    private String large_content_url;
    @Expose
    private String small_custom_preview_url;
    @Expose
    private String large_custom_preview_url;

    /**
     * Not parcelled.
     */
    private AttachmentState attachmentState;
    /**
     * Starts as an empty map, so callers can fill the returned map in place and the Parcel
     * constructor can read into it.
     */
    private HashMap<String, String> sourceProperties = new HashMap<>();

    /**
     * Constructors.
     */
    public AttachmentAsset() {
    }

    /**
     * With PROJECTION_ASSET_ASSOCIATION the association aliases are filled by super; with plain
     * PROJECTION or PROJECTION_WITH_STATE they stay null and 0.
     */
    public AttachmentAsset(Cursor cursor) {
        super(cursor);
        name = readString(cursor, "name");
        content_content_type = readString(cursor, "content_content_type");
        content_meta = readString(cursor, "content_meta");
        url = readString(cursor, "url");
        small_content_url = readString(cursor, "small_content_url");
        large_content_url = readString(cursor, "large_content_url");
        small_custom_preview_url = readString(cursor, "small_custom_preview_url");
        large_custom_preview_url = readString(cursor, "large_custom_preview_url");
        // Built even when no state column is present, so getAttachmentState is non-null for any
        // attachment read from a cursor; through plain PROJECTION its id is 0 and its current
        // timestamp null.
        attachmentState = new AttachmentState(cursor);
    }

    /**
     * Must read in exactly the order writeToParcel writes; attachmentState stays null on an
     * unparcelled attachment.
     */
    protected AttachmentAsset(Parcel in) {
        super(in);
        name = in.readString();
        content_content_type = in.readString();
        content_meta = in.readString();
        url = in.readString();
        small_content_url = in.readString();
        large_content_url = in.readString();
        small_custom_preview_url = in.readString();
        large_custom_preview_url = in.readString();
        // Fills the map made at field initialization rather than replacing it.
        in.readMap(sourceProperties, String.class.getClassLoader());
    }

    /**
     * Order is BaseAsset, then the association fields, the eight media strings and the map; a new
     * field needs the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(content_content_type);
        dest.writeString(content_meta);
        dest.writeString(url);
        dest.writeString(small_content_url);
        dest.writeString(large_content_url);
        dest.writeString(small_custom_preview_url);
        dest.writeString(large_custom_preview_url);
        // Written last, so the map is the final item the constructor reads.
        dest.writeMap(sourceProperties);
    }

    /**
     * The inserts and deletes built by BaseAsset go to this uri, marked as called from the sync
     * adapter.
     */
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Attachments.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // super contributes the "id" column; association columns and the state are left out, as
        // they belong to other tables.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("content_content_type", content_content_type);
        values.put("content_meta", content_meta);
        values.put("url", url);
        values.put("small_content_url", small_content_url);
        values.put("large_content_url", large_content_url);
        values.put("small_custom_preview_url", small_custom_preview_url);
        values.put("large_custom_preview_url", large_custom_preview_url);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getName() {
        return name;
    }

    public String getContentContentType() {
        return content_content_type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSmallContentUrl() {
        return small_content_url;
    }

    public String getLargeContentUrl() {
        return large_content_url;
    }

    public String getSmallCustomPreviewUrl() {
        return small_custom_preview_url;
    }

    public String getLargeCustomPreviewUrl() {
        return large_custom_preview_url;
    }

    /**
     * The user's state, read from the same row; its values are empty without a state row.
     */
    public AttachmentState getAttachmentState() {
        return attachmentState;
    }

    /**
     * Analytics properties naming where the attachment was opened from.
     */
    public HashMap<String, String> getSourceProperties() {
        return sourceProperties;
    }

    /**
     * The media duration in milliseconds from content_meta ({"duration": ms}), or 0.
     */
    public long getDuration() {
        try {
            // For content_meta {"duration": 95000} this returns 95000; for {"size": 10} get gives
            // null and the result is 0.
            JsonElement duration = JsonParser.parseString(content_meta).getAsJsonObject().get("duration");
            return duration != null ? duration.getAsLong() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
