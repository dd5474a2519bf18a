/*
 * Maps a case between the api's json, its provider row, Parcels and insert operations. The cursor
 * constructor fills raw_content and button_text, the two columns getContentValues adds to the base
 * values. image_ids comes only from the json and feeds the join rows built at insert time. images
 * is set by callers through setImages and travels only through Parcels.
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

import java.util.ArrayList;

/**
 * Asset definition for Case: the case text a group of flashcards shares, with its images.
 */
@Api(path = "cases")
public class CaseAsset extends BaseAsset {
    /**
     * Rebuilds a case through the Parcel constructor, so the order of reads there must match
     * writeToParcel.
     */
    public static final Parcelable.Creator<CaseAsset> CREATOR = new Parcelable.Creator<CaseAsset>() {
        @Override
        public CaseAsset createFromParcel(Parcel in) {
            return new CaseAsset(in);
        }

        @Override
        public CaseAsset[] newArray(int size) {
            return new CaseAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String raw_content;
    @Expose
    private String button_text;
    @Expose
    private int[] image_ids;

    private ArrayList<ImageAsset> images;

    /**
     * Constructors.
     */
    public CaseAsset(Cursor cursor) {
        super(cursor);
        raw_content = readString(cursor, "raw_content");
        button_text = readString(cursor, "button_text");
    }

    protected CaseAsset(Parcel in) {
        super(in);
        raw_content = in.readString();
        button_text = in.readString();
        // images is read last because writeToParcel writes it last, after the base fields; a null
        // list written by writeTypedList comes back as null.
        images = in.createTypedArrayList(ImageAsset.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(raw_content);
        dest.writeString(button_text);
        dest.writeTypedList(images);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Cases.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("raw_content", raw_content);
        values.put("button_text", button_text);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getRawContent() {
        return raw_content;
    }

    public String getButtonText() {
        return button_text;
    }

    public ArrayList<ImageAsset> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageAsset> images) {
        this.images = images;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = super.createInsertDatabaseOperations();
        // Passes image_ids to addJoinOperations with the case_id and image_id column names, so the
        // case's links to its images go into the same operation list as its own insert.
        addJoinOperations(operations, DatabaseContract.CasesImages.CONTENT_URI, "case_id", "image_id", image_ids);
        return operations;
    }
}
