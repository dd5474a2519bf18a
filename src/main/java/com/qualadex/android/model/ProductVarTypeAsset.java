/*
 * Holds a product variable type whose only own field is its key. It moves the type among API JSON,
 * the product_var_types table and parcels, and each path adds the key after what the base class
 * reads or writes.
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
 * Asset definition for ProductVarType: the key that names a product variable.
 */
@Api(path = "product_var_types")
public class ProductVarTypeAsset extends BaseAsset {
    public static final Parcelable.Creator<ProductVarTypeAsset> CREATOR = new Parcelable.Creator<ProductVarTypeAsset>() {
        @Override
        public ProductVarTypeAsset createFromParcel(Parcel in) {
            return new ProductVarTypeAsset(in);
        }

        @Override
        public ProductVarTypeAsset[] newArray(int size) {
            return new ProductVarTypeAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String key;

    /**
     * Constructors.
     */
    public ProductVarTypeAsset(Cursor cursor) {
        super(cursor);
        key = readString(cursor, "key");
    }

    /**
     * Reads the key after the base fields, matching the order writeToParcel writes them; any new
     * field must go in at the same place on both sides.
     */
    protected ProductVarTypeAsset(Parcel in) {
        super(in);
        key = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(key);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductVarTypes.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Adds the key to the base values under the column name the cursor constructor reads it
        // from.
        ContentValues values = super.getContentValues();
        values.put("key", key);
        return values;
    }
}
