/*
 * Moves one product association among API JSON, the product_associations table and parcels. The
 * cursor and Parcel constructors fill the five fields, and writeToParcel and getContentValues
 * write them back after what the base class handles. visibility is stored and read as a plain
 * number, with no meaning given to its values here.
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
 * Asset definition for ProductAssociation: places an asset (asset_type, asset_id) in a
 * category; category 0 marks the asset's own entry.
 */
@Api(path = "product_associations")
public class ProductAssociation extends BaseAsset {
    public static final Parcelable.Creator<ProductAssociation> CREATOR = new Parcelable.Creator<ProductAssociation>() {
        @Override
        public ProductAssociation createFromParcel(Parcel in) {
            return new ProductAssociation(in);
        }

        @Override
        public ProductAssociation[] newArray(int size) {
            return new ProductAssociation[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private int category_id;
    @Expose
    private int asset_id;
    @Expose
    private String asset_type;
    @Expose
    private int order;
    @Expose
    private int visibility;

    /**
     * Constructors.
     */
    public ProductAssociation(Cursor cursor) {
        super(cursor);
        category_id = readInt(cursor, "category_id");
        asset_id = readInt(cursor, "asset_id");
        asset_type = readString(cursor, "asset_type");
        // The order field maps to the sort_order column, both here and in getContentValues.
        order = readInt(cursor, "sort_order");
        visibility = readInt(cursor, "visibility");
    }

    /**
     * Reads the parcel in exactly the order writeToParcel writes it, with base fields first;
     * changing one side without the other shifts every later value.
     */
    protected ProductAssociation(Parcel in) {
        super(in);
        category_id = in.readInt();
        asset_id = in.readInt();
        asset_type = in.readString();
        order = in.readInt();
        visibility = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(category_id);
        dest.writeInt(asset_id);
        dest.writeString(asset_type);
        dest.writeInt(order);
        dest.writeInt(visibility);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductAssociations.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base values and adds the five association columns under the same names
        // the cursor constructor reads.
        ContentValues values = super.getContentValues();
        values.put("category_id", category_id);
        values.put("asset_id", asset_id);
        values.put("asset_type", asset_type);
        values.put("sort_order", order);
        values.put("visibility", visibility);
        return values;
    }
}
