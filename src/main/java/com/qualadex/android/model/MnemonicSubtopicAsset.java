/*
 * Maps one mnemonic subtopic between API JSON, a row of the MnemonicSubtopics table and a Parcel.
 * The Cursor constructor reads the same four columns that getContentValues writes: mnemonic_id
 * linking the row to its mnemonic, number, title and raw_content. The Parcel pair moves them in
 * that same order.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Asset definition for MnemonicSubtopic: one numbered part of a mnemonic.
 */
@Api(path = "mnemonic_subtopics")
public class MnemonicSubtopicAsset extends BaseAsset {
    public static final Parcelable.Creator<MnemonicSubtopicAsset> CREATOR = new Parcelable.Creator<MnemonicSubtopicAsset>() {
        @Override
        public MnemonicSubtopicAsset createFromParcel(Parcel in) {
            return new MnemonicSubtopicAsset(in);
        }

        @Override
        public MnemonicSubtopicAsset[] newArray(int size) {
            return new MnemonicSubtopicAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private int mnemonic_id;
    @Expose
    private int number;
    @Expose
    private String title;
    @Expose
    private String raw_content;

    /**
     * Constructors.
     */
    public MnemonicSubtopicAsset(Cursor cursor) {
        super(cursor);
        // mnemonic_id and number have no getters here. They are still read and written, so the row
        // keeps its parent link and its number when stored.
        mnemonic_id = readInt(cursor, "mnemonic_id");
        number = readInt(cursor, "number");
        title = readString(cursor, "title");
        raw_content = readString(cursor, "raw_content");
    }

    protected MnemonicSubtopicAsset(Parcel in) {
        // Reads follow writeToParcel in order and type: two ints, then two strings, after the base
        // fields.
        super(in);
        mnemonic_id = in.readInt();
        number = in.readInt();
        title = in.readString();
        raw_content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mnemonic_id);
        dest.writeInt(number);
        dest.writeString(title);
        dest.writeString(raw_content);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.MnemonicSubtopics.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("mnemonic_id", mnemonic_id);
        values.put("number", number);
        values.put("title", title);
        values.put("raw_content", raw_content);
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
}
