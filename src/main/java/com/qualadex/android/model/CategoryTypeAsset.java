/*
 * Maps a category type between the api json, provider rows, Parcels and ContentValues. Its three
 * own fields, the name and the singular and plural display names, follow the base fields in every
 * form. The cursor constructor reads them by the column names that
 * PROJECTION_CATEGORY_TYPE_ID_DISTINCT returns.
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
import com.qualadex.android.provider.DatabaseContractHelper;

/**
 * Asset definition for CategoryType: the kind of a category tree (e.g. flashcards or quizzes)
 * and its display names.
 */
@Api(path = "category_types")
public class CategoryTypeAsset extends BaseAsset {
    /**
     * Rebuilds a type through the Parcel constructor; newArray gives the typed array that Parcel
     * needs for lists of types.
     */
    public static final Parcelable.Creator<CategoryTypeAsset> CREATOR = new Parcelable.Creator<CategoryTypeAsset>() {
        @Override
        public CategoryTypeAsset createFromParcel(Parcel in) {
            return new CategoryTypeAsset(in);
        }

        @Override
        public CategoryTypeAsset[] newArray(int size) {
            return new CategoryTypeAsset[size];
        }
    };

    /**
     * Provider columns to return with a query joined to navigation items, one row per type.
     */
    public static final String[] PROJECTION_CATEGORY_TYPE_ID_DISTINCT = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("category_types.id"),
            "category_types.name",
            "category_types.display_name_singular",
            "category_types.display_name_plural"
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String name;
    @Expose
    private String display_name_singular;
    @Expose
    private String display_name_plural;

    /**
     * Constructors.
     */
    public CategoryTypeAsset() {
    }

    public CategoryTypeAsset(Cursor cursor) {
        super(cursor);
        name = readString(cursor, "name");
        display_name_singular = readString(cursor, "display_name_singular");
        display_name_plural = readString(cursor, "display_name_plural");
    }

    /**
     * Must read in writeToParcel's order: base fields, name, singular name, plural name.
     */
    protected CategoryTypeAsset(Parcel in) {
        super(in);
        name = in.readString();
        display_name_singular = in.readString();
        display_name_plural = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(display_name_singular);
        dest.writeString(display_name_plural);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryTypes.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Adds the three type columns to the base values; the cursor constructor reads the same
        // names back, so renaming a column means changing both places.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("display_name_singular", display_name_singular);
        values.put("display_name_plural", display_name_plural);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getDisplayNameSingular() {
        return display_name_singular;
    }

    public String getDisplayNamePlural() {
        return display_name_plural;
    }
}
