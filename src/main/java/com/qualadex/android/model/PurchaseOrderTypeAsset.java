/*
 * Holds a purchase order type, whose only own field is its name. It moves the type among API JSON,
 * the purchase_order_types table and parcels, and each path adds the name after what the base
 * class reads or writes.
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
 * Asset definition for PurchaseOrderType, e.g. "Subscription" or "Tiered Pricing".
 */
@Api(path = "purchase_order_types")
public class PurchaseOrderTypeAsset extends BaseAsset {
    public static final Parcelable.Creator<PurchaseOrderTypeAsset> CREATOR = new Parcelable.Creator<PurchaseOrderTypeAsset>() {
        @Override
        public PurchaseOrderTypeAsset createFromParcel(Parcel in) {
            return new PurchaseOrderTypeAsset(in);
        }

        @Override
        public PurchaseOrderTypeAsset[] newArray(int size) {
            return new PurchaseOrderTypeAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String name;

    /**
     * Constructors.
     */
    public PurchaseOrderTypeAsset(Cursor cursor) {
        super(cursor);
        name = readString(cursor, "name");
    }

    /**
     * Reads the name after the base fields, matching the order writeToParcel writes them; any new
     * field must go in at the same place on both sides.
     */
    protected PurchaseOrderTypeAsset(Parcel in) {
        super(in);
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrderTypes.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Adds the name to the base values under the column name the cursor constructor reads it
        // from.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        return values;
    }
}
