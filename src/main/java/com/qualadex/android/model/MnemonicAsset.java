/*
 * Maps a mnemonic between API JSON, a row of the Mnemonics table and a Parcel, and builds the
 * database operations that store it with its links. The api sends image_ids and category_ids,
 * which are neither written to the Mnemonics row nor parcelled. createInsertDatabaseOperations
 * turns them into operations on two join tables. A row read through PROJECTION_FTS carries the
 * category it was found in as categoryId. Images and subtopics are separate lists that a caller
 * fills through the setters before the asset is parcelled to a screen.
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
 * Asset definition for Mnemonic, with its images and subtopics when loaded whole.
 */
@Api(path = "mnemonics")
public class MnemonicAsset extends BaseAsset {
    public static final Parcelable.Creator<MnemonicAsset> CREATOR = new Parcelable.Creator<MnemonicAsset>() {
        @Override
        public MnemonicAsset createFromParcel(Parcel in) {
            return new MnemonicAsset(in);
        }

        @Override
        public MnemonicAsset[] newArray(int size) {
            return new MnemonicAsset[size];
        }
    };

    /**
     * Provider columns to return with an FTS or category query; category_id names the category
     * the mnemonic was found in.
     */
    public static final String[] PROJECTION_FTS = new String[]{
            "mnemonics.id",
            "mnemonics.number",
            "mnemonics.title",
            "mnemonics.text",
            "mnemonics.raw_content",
            "categories_mnemonics.category_id"
    };

    /**
     * Json fields from api.
     */
    @Expose
    private int number;
    @Expose
    private String title;
    @Expose
    private String text;
    @Expose
    private String raw_content;
    @Expose
    private int[] image_ids;
    @Expose
    private int[] category_ids;

    /**
     * Set only from the category_id column of a query such as PROJECTION_FTS, or through
     * setCategoryId. getContentValues does not write it, because category links are written as
     * CategoriesMnemonics join operations instead.
     */
    private int categoryId;

    /**
     * Starts empty, so getImages is not null for an asset built from a cursor. mnemonicSubtopics,
     * by contrast, stays null until it is set.
     */
    private ArrayList<ImageAsset> images = new ArrayList<>();
    private ArrayList<MnemonicSubtopicAsset> mnemonicSubtopics;

    /**
     * Constructors.
     */
    public MnemonicAsset(Cursor cursor) {
        super(cursor);
        number = readInt(cursor, "number");
        title = readString(cursor, "title");
        text = readString(cursor, "text");
        raw_content = readString(cursor, "raw_content");
        // category_id is not a Mnemonics column, so this value is present only when the query
        // joins categories_mnemonics, as PROJECTION_FTS does.
        categoryId = readInt(cursor, "category_id");
    }

    protected MnemonicAsset(Parcel in) {
        // Field order must match writeToParcel exactly. image_ids and category_ids are not in the
        // parcel, so an unparcelled asset has both arrays null.
        super(in);
        number = in.readInt();
        title = in.readString();
        text = in.readString();
        raw_content = in.readString();
        categoryId = in.readInt();
        images = in.createTypedArrayList(ImageAsset.CREATOR);
        mnemonicSubtopics = in.createTypedArrayList(MnemonicSubtopicAsset.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(number);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(raw_content);
        dest.writeInt(categoryId);
        dest.writeTypedList(images);
        dest.writeTypedList(mnemonicSubtopics);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Mnemonics.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("number", number);
        values.put("title", title);
        values.put("text", text);
        values.put("raw_content", raw_content);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getRawContent() {
        return raw_content;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public ArrayList<ImageAsset> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageAsset> images) {
        this.images = images;
    }

    public ArrayList<MnemonicSubtopicAsset> getMnemonicSubtopics() {
        return mnemonicSubtopics;
    }

    public void setMnemonicSubtopics(ArrayList<MnemonicSubtopicAsset> mnemonicSubtopics) {
        this.mnemonicSubtopics = mnemonicSubtopics;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // The base insert operations come first, followed by one addJoinOperations call per link
        // table. Each call gets the join URI, the column for this mnemonic's id, the column for
        // the linked id and the id array from the api.
        ArrayList<ContentProviderOperation> operations = super.createInsertDatabaseOperations();
        addJoinOperations(operations, DatabaseContract.MnemonicsImages.CONTENT_URI, "mnemonic_id", "image_id", image_ids);
        addJoinOperations(operations, DatabaseContract.CategoriesMnemonics.CONTENT_URI, "mnemonic_id", "category_id", category_ids);
        return operations;
    }
}
