/*
 * Carries one exhibit item between api JSON, a provider cursor row, a Parcel and ContentValues for
 * the exhibits table, with BaseAsset handling the shared fields. Rows are keyed by exhibit_item_id
 * rather than id, and exhibit_id is a separate field. getContentValues and
 * createDeleteDatabaseOperations therefore both use exhibit_item_id and must stay in step.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * Asset definition for Exhibit: one item of an exhibit, keyed by exhibit_item_id (the api's id).
 */
@Api(path = "exhibits")
public class ExhibitAsset extends BaseAsset {
    public static final Parcelable.Creator<ExhibitAsset> CREATOR = new Parcelable.Creator<ExhibitAsset>() {
        @Override
        public ExhibitAsset createFromParcel(Parcel in) {
            return new ExhibitAsset(in);
        }

        @Override
        public ExhibitAsset[] newArray(int size) {
            return new ExhibitAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private int exhibit_id;
    @Expose
    private String title;
    @Expose
    private String raw_content;
    @Expose
    private int number;

    /**
     * Constructors.
     */
    public ExhibitAsset(Cursor cursor) {
        super(cursor);
        exhibit_id = readInt(cursor, "exhibit_id");
        title = readString(cursor, "title");
        raw_content = readString(cursor, "raw_content");
        number = readInt(cursor, "number");
    }

    protected ExhibitAsset(Parcel in) {
        super(in);
        exhibit_id = in.readInt();
        title = in.readString();
        raw_content = in.readString();
        // Parcel order is base fields, exhibit_id, title, raw_content, then number, matching
        // writeToParcel exactly.
        number = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(exhibit_id);
        dest.writeString(title);
        dest.writeString(raw_content);
        dest.writeInt(number);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Exhibits.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("exhibit_id", exhibit_id);
        values.put("title", title);
        values.put("raw_content", raw_content);
        values.put("number", number);
        // Any "id" entry from the base values is dropped and the asset's id is stored as
        // exhibit_item_id. An item with id 7 and exhibit_id 3 becomes a row with exhibit_id 3 and
        // exhibit_item_id 7.
        values.remove("id");
        values.put("exhibit_item_id", id);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getTitle() {
        return title;
    }

    public String getRawContent() {
        return raw_content;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // One delete on exhibit_item_id, matching getContentValues; for id 7 the selection is
        // exhibit_item_id=? with "7", so other items with the same exhibit_id are kept.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("exhibit_item_id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }
}
