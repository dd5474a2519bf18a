/*
 * Maps one classification record between three forms: the api JSON (the exposed fields), a
 * provider cursor row and a Parcel. It also turns the record back into ContentValues for the
 * classifications table. BaseAsset handles the shared fields, and each method here calls its super
 * first before adding name and preferred_purchase_order_id.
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
 * Asset definition for Classification: a user classification (matched by name) and the
 * purchase order offered first to its users.
 */
@Api(path = "classifications")
public class ClassificationAsset extends BaseAsset {
    public static final Parcelable.Creator<ClassificationAsset> CREATOR = new Parcelable.Creator<ClassificationAsset>() {
        @Override
        public ClassificationAsset createFromParcel(Parcel in) {
            return new ClassificationAsset(in);
        }

        @Override
        public ClassificationAsset[] newArray(int size) {
            return new ClassificationAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String name;
    @Expose
    private int preferred_purchase_order_id;

    /**
     * Constructors.
     */
    public ClassificationAsset(Cursor cursor) {
        super(cursor);
        // Columns are read by name, so the cursor's projection must carry name and
        // preferred_purchase_order_id under exactly these names.
        name = readString(cursor, "name");
        preferred_purchase_order_id = readInt(cursor, "preferred_purchase_order_id");
    }

    protected ClassificationAsset(Parcel in) {
        // The parcel is read in the same order writeToParcel writes it, base fields first, so a
        // new field must be added at the same place in both methods.
        super(in);
        name = in.readString();
        preferred_purchase_order_id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(preferred_purchase_order_id);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Classifications.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // The keys match the columns the cursor constructor reads, so a row written from these
        // values reads back into an equal asset.
        values.put("name", name);
        values.put("preferred_purchase_order_id", preferred_purchase_order_id);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public int getPreferredPurchaseOrderId() {
        return preferred_purchase_order_id;
    }
}
