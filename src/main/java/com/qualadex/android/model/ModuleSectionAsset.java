/*
 * Maps one section of a learning module between API JSON, a row of the ModuleSections table and a
 * Parcel, and carries the section's attached assets as AssetAssociation objects.
 * learning_module_id ties the row to its module. The JSON field order is kept in the sort_order
 * column, both when reading a cursor and when building content values. sectionAssets is not a
 * column: it is null for a section read from a cursor until setSectionAssets is called, and it
 * travels only in the parcel.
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

import java.util.ArrayList;

/**
 * Asset definition for ModuleSection: one page of a learning module with its section assets.
 */
@Api(path = "module_sections")
public class ModuleSectionAsset extends BaseAsset {
    public static final Parcelable.Creator<ModuleSectionAsset> CREATOR = new Parcelable.Creator<ModuleSectionAsset>() {
        @Override
        public ModuleSectionAsset createFromParcel(Parcel in) {
            return new ModuleSectionAsset(in);
        }

        @Override
        public ModuleSectionAsset[] newArray(int size) {
            return new ModuleSectionAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private int learning_module_id;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String completion_page_html;
    @Expose
    private int order;

    private ArrayList<AssetAssociation> sectionAssets;

    /**
     * Constructors.
     */
    public ModuleSectionAsset(Cursor cursor) {
        super(cursor);
        learning_module_id = readInt(cursor, "learning_module_id");
        title = readString(cursor, "title");
        description = readString(cursor, "description");
        completion_page_html = readString(cursor, "completion_page_html");
        // The column is sort_order, not order. This name must match the key used in
        // getContentValues, or the position is lost on reload.
        order = readInt(cursor, "sort_order");
    }

    protected ModuleSectionAsset(Parcel in) {
        super(in);
        learning_module_id = in.readInt();
        title = in.readString();
        description = in.readString();
        completion_page_html = in.readString();
        order = in.readInt();
        // A fresh list is created first because readList appends into the list it is given. As a
        // result, an unparcelled section always has a non-null list.
        sectionAssets = new ArrayList<>();
        // AssetAssociation's class loader lets the parcel find the class of each list element.
        in.readList(sectionAssets, AssetAssociation.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(learning_module_id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(completion_page_html);
        dest.writeInt(order);
        // writeList writes each element tagged with its type, which readList above reads back.
        // Every element must be a type a Parcel can write, such as a Parcelable.
        dest.writeList(sectionAssets);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ModuleSections.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("learning_module_id", learning_module_id);
        values.put("title", title);
        values.put("description", description);
        values.put("completion_page_html", completion_page_html);
        values.put("sort_order", order);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCompletionPageHtml() {
        return completion_page_html;
    }

    public ArrayList<AssetAssociation> getSectionAssets() {
        return sectionAssets;
    }

    public void setSectionAssets(ArrayList<AssetAssociation> sectionAssets) {
        this.sectionAssets = sectionAssets;
    }
}
