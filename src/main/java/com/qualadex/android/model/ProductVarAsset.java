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
 * Asset definition for ProductVar: the value of one product variable (a setting the server
 * gives the app, looked up by its type's key).
 */
@Api(path = "product_vars")
public class ProductVarAsset extends BaseAsset {
    public static final Parcelable.Creator<ProductVarAsset> CREATOR = new Parcelable.Creator<ProductVarAsset>() {
        @Override
        public ProductVarAsset createFromParcel(Parcel in) {
            return new ProductVarAsset(in);
        }

        @Override
        public ProductVarAsset[] newArray(int size) {
            return new ProductVarAsset[size];
        }
    };

    /**
     * Provider columns to return with a query, on product_vars alone or joined to its type.
     */
    public static final String[] PROJECTION = new String[]{
            "product_vars.id",
            "product_vars.product_var_type_id",
            "product_vars.value"
    };

    /**
     * Json fields from api.
     */
    @Expose
    private int product_var_type_id;
    @Expose
    private String value;

    /**
     * Constructors.
     */
    public ProductVarAsset(Cursor cursor) {
        super(cursor);
        product_var_type_id = readInt(cursor, "product_var_type_id");
        value = readString(cursor, "value");
    }

    protected ProductVarAsset(Parcel in) {
        super(in);
        product_var_type_id = in.readInt();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(product_var_type_id);
        dest.writeString(value);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductVars.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("product_var_type_id", product_var_type_id);
        values.put("value", value);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getValue() {
        return value;
    }
}
