/*
 * Maps a drug monograph between API JSON, a row of the Monographs table and a Parcel, and builds
 * the operations that store its category links. Most fields are strings and longs copied column
 * for column. data_attributes is held as a Gson JsonElement in memory but is stored and parcelled
 * as its JSON text, and both read paths parse that text back. category_ids arrives only from the
 * api and becomes MonographsCategories join operations after the base insert; it is kept in
 * neither the row nor the parcel.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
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

import java.util.ArrayList;

/**
 * Asset definition for Monograph: a drug monograph, rendered through a template from its fields
 * and data_attributes (a JSON object of further template values).
 */
@Api(path = "monographs")
@AssetType(type = "Monograph")
public class MonographAsset extends BaseAsset {
    public static final Parcelable.Creator<MonographAsset> CREATOR = new Parcelable.Creator<MonographAsset>() {
        @Override
        public MonographAsset createFromParcel(Parcel in) {
            return new MonographAsset(in);
        }

        @Override
        public MonographAsset[] newArray(int size) {
            return new MonographAsset[size];
        }
    };

    /**
     * Provider columns to return with a list or search query.
     */
    public static final String[] PROJECTION_SIMPLE = new String[]{
            "monographs.id",
            "monographs.generic_name",
            "monographs.trade_names",
            "monographs.lrc_rating"
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String publisher_id;
    @Expose
    private String description;
    @Expose
    private long publisher_last_updated_at;
    @Expose
    private long updated_at;
    @Expose
    private String generic_name;
    @Expose
    private String trade_names;
    @Expose
    private String lrc_rating;
    @Expose
    private int[] category_ids;

    /**
     * Any JSON value from the api. It is null when the api, the row or the parcel had none.
     */
    @Expose
    private JsonElement data_attributes;

    /**
     * Constructors.
     */
    public MonographAsset(Cursor cursor) {
        super(cursor);
        publisher_id = readString(cursor, "publisher_id");
        description = readString(cursor, "description");
        // Both timestamps are read with readLong, so values wider than an int keep all their
        // digits.
        publisher_last_updated_at = readLong(cursor, "publisher_last_updated_at");
        updated_at = readLong(cursor, "updated_at");
        generic_name = readString(cursor, "generic_name");
        trade_names = readString(cursor, "trade_names");
        lrc_rating = readString(cursor, "lrc_rating");
        // The column holds the JSON text written by getContentValues. A null column gives a null
        // element, and text that is not valid JSON makes JsonParser.parseString throw.
        String dataAttributes = readString(cursor, "data_attributes");
        data_attributes = dataAttributes != null ? JsonParser.parseString(dataAttributes) : null;
    }

    protected MonographAsset(Parcel in) {
        super(in);
        publisher_id = in.readString();
        description = in.readString();
        publisher_last_updated_at = in.readLong();
        updated_at = in.readLong();
        generic_name = in.readString();
        trade_names = in.readString();
        lrc_rating = in.readString();
        // Read last, after lrc_rating, because writeToParcel writes it last, in the same text form
        // as the column.
        String dataAttributes = in.readString();
        data_attributes = dataAttributes != null ? JsonParser.parseString(dataAttributes) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(publisher_id);
        dest.writeString(description);
        dest.writeLong(publisher_last_updated_at);
        dest.writeLong(updated_at);
        dest.writeString(generic_name);
        dest.writeString(trade_names);
        dest.writeString(lrc_rating);
        // toString gives the element's JSON text; for example, an object with key dose and value 5
        // becomes {"dose":5}. A null element is written as a null string, which the Parcel
        // constructor turns back into null.
        dest.writeString(data_attributes != null ? data_attributes.toString() : null);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Monographs.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("publisher_id", publisher_id);
        values.put("description", description);
        values.put("publisher_last_updated_at", publisher_last_updated_at);
        values.put("updated_at", updated_at);
        values.put("generic_name", generic_name);
        values.put("trade_names", trade_names);
        values.put("lrc_rating", lrc_rating);
        // Same text form as the parcel, so the Cursor constructor can parse the column with
        // JsonParser.
        values.put("data_attributes", data_attributes != null ? data_attributes.toString() : null);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getPublisherId() {
        return publisher_id;
    }

    public String getDescription() {
        return description;
    }

    public long getPublisherLastUpdatedAt() {
        return publisher_last_updated_at;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public String getGenericName() {
        return generic_name;
    }

    public String getTradeNames() {
        return trade_names;
    }

    public String getLrcRating() {
        return lrc_rating;
    }

    public JsonElement getDataAttributes() {
        return data_attributes;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // The returned list is the base insert operations followed by the join operations built
        // from category_ids, using the monograph_id and category_id columns.
        ArrayList<ContentProviderOperation> operations = super.createInsertDatabaseOperations();
        addJoinOperations(operations, DatabaseContract.MonographsCategories.CONTENT_URI, "monograph_id", "category_id", category_ids);
        return operations;
    }
}
