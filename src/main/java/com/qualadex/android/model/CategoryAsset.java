/*
 * Maps a category between the api's json, provider rows, Parcels and ContentValues, and carries
 * data joined in from other tables. The cursor constructor reads the columns named in
 * PROJECTION_SUBCATEGORIES and PROJECTION_RESUME, including navigation_destination, which
 * getContentValues never writes back. categoryType and categoryState are not stored in the
 * categories row. Callers attach them with their setters, and they travel with the object through
 * the copy constructor and Parcels.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

/**
 * Asset definition for Category: a node of a category tree of one category type, with its type
 * and the user's state when loaded with them.
 */
@Api(path = "categories")
@AssetType(type = "Category")
public class CategoryAsset extends BaseAsset {
    /**
     * Creator that Android's Parcel machinery uses to rebuild a CategoryAsset and, through
     * newArray, to build typed arrays of them.
     */
    public static final Parcelable.Creator<CategoryAsset> CREATOR = new Parcelable.Creator<CategoryAsset>() {
        @Override
        public CategoryAsset createFromParcel(Parcel in) {
            return new CategoryAsset(in);
        }

        @Override
        public CategoryAsset[] newArray(int size) {
            return new CategoryAsset[size];
        }
    };

    /**
     * Provider columns to return with a category (or category FTS) query; has_sub_categories
     * tells whether any category has this one as parent.
     */
    public static final String[] PROJECTION_SUBCATEGORIES = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("categories.id"),
            "categories.name",
            "categories.number",
            "categories.parent_category_id",
            "categories.category_type_id",
            "categories.scratchpad_enabled",
            "categories.small_image_url",
            "categories.large_image_url",
            "EXISTS (SELECT 1 FROM categories AS sub_categories"
                    + " WHERE sub_categories.parent_category_id=categories.id) AS has_sub_categories"
    };

    /**
     * Provider columns to return with the resume query (categories joined to flashcard_states and
     * to the navigation item of their category type).
     */
    public static final String[] PROJECTION_RESUME = new String[]{
            "categories.id",
            "categories.name",
            "categories.number",
            "categories.parent_category_id",
            "categories.category_type_id",
            "categories.scratchpad_enabled",
            "categories.small_image_url",
            "categories.large_image_url",
            "navigation_items.navigation_destination"
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String name;
    @Expose
    private int number;
    @Expose
    private int parent_category_id;
    @Expose
    private int category_type_id;
    @Expose
    private boolean scratchpad_enabled;
    @Expose
    private String small_image_url;
    @Expose
    private String large_image_url;

    /**
     * Comes from the navigation_items join of PROJECTION_RESUME or from setNavigationDestination,
     * not from the api json.
     */
    private String navigationDestination;

    /**
     * Related objects attached after loading; either may be null, and both are parcelled as
     * nullable Parcelables.
     */
    private CategoryTypeAsset categoryType;
    private CategoryState categoryState;

    /**
     * Constructors.
     */
    public CategoryAsset() {
    }

    /**
     * Reads each own field from the current cursor row by column name, after the base class reads
     * its fields; the cursor must already be positioned on a row.
     */
    public CategoryAsset(Cursor cursor) {
        super(cursor);
        name = readString(cursor, "name");
        number = readInt(cursor, "number");
        parent_category_id = readInt(cursor, "parent_category_id");
        category_type_id = readInt(cursor, "category_type_id");
        scratchpad_enabled = readBoolean(cursor, "scratchpad_enabled");
        small_image_url = readString(cursor, "small_image_url");
        large_image_url = readString(cursor, "large_image_url");
        navigationDestination = readString(cursor, "navigation_destination");
    }

    /**
     * Copies the category's own fields, its type and state.
     */
    public CategoryAsset(CategoryAsset categoryAsset) {
        // Of the base state, only id and the purchased flag are carried over here.
        id = categoryAsset.id;
        setPurchased(categoryAsset.isPurchased());
        name = categoryAsset.name;
        number = categoryAsset.number;
        parent_category_id = categoryAsset.parent_category_id;
        category_type_id = categoryAsset.category_type_id;
        scratchpad_enabled = categoryAsset.scratchpad_enabled;
        small_image_url = categoryAsset.small_image_url;
        large_image_url = categoryAsset.large_image_url;
        navigationDestination = categoryAsset.navigationDestination;
        // categoryType and categoryState are copied by reference, so the copy and the source share
        // those objects, and a change to either object shows through both categories.
        categoryType = categoryAsset.categoryType;
        categoryState = categoryAsset.categoryState;
    }

    /**
     * Reads in exactly the order writeToParcel writes: base fields, then the own fields, then the
     * two nullable related objects; scratchpad_enabled arrives as a byte where 0 means false.
     */
    protected CategoryAsset(Parcel in) {
        super(in);
        name = in.readString();
        number = in.readInt();
        parent_category_id = in.readInt();
        category_type_id = in.readInt();
        scratchpad_enabled = in.readByte() != 0;
        small_image_url = in.readString();
        large_image_url = in.readString();
        navigationDestination = in.readString();
        // Each related object is read with its own class loader so readParcelable can find its
        // CREATOR; a null written by writeParcelable comes back as null.
        categoryType = in.readParcelable(CategoryTypeAsset.class.getClassLoader());
        categoryState = in.readParcelable(CategoryState.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(number);
        dest.writeInt(parent_category_id);
        dest.writeInt(category_type_id);
        // The flag is written as the byte 1 or 0, which the Parcel constructor turns back into a
        // boolean with != 0.
        dest.writeByte((byte) (scratchpad_enabled ? 1 : 0));
        dest.writeString(small_image_url);
        dest.writeString(large_image_url);
        dest.writeString(navigationDestination);
        dest.writeParcelable(categoryType, flags);
        dest.writeParcelable(categoryState, flags);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Categories.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Adds the seven categories-table columns to the base values; navigationDestination,
        // categoryType and categoryState are left out because they come from other tables or
        // setters, not from this row.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("parent_category_id", parent_category_id);
        values.put("category_type_id", category_type_id);
        values.put("scratchpad_enabled", scratchpad_enabled);
        values.put("small_image_url", small_image_url);
        values.put("large_image_url", large_image_url);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParentCategoryId() {
        return parent_category_id;
    }

    public int getCategoryTypeId() {
        return category_type_id;
    }

    public void setCategoryTypeId(int category_type_id) {
        this.category_type_id = category_type_id;
    }

    public boolean isScratchpadEnabled() {
        return scratchpad_enabled;
    }

    public String getSmallImageUrl() {
        return small_image_url;
    }

    public String getNavigationDestination() {
        return navigationDestination;
    }

    public void setNavigationDestination(String navigationDestination) {
        this.navigationDestination = navigationDestination;
    }

    public CategoryTypeAsset getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(CategoryTypeAsset categoryType) {
        this.categoryType = categoryType;
    }

    public CategoryState getCategoryState() {
        return categoryState;
    }

    public void setCategoryState(CategoryState categoryState) {
        this.categoryState = categoryState;
    }
}
