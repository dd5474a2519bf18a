/*
 * Converts a cross-sell record between api JSON, a provider cursor row and a Parcel, and back to
 * ContentValues, with BaseAsset covering the shared fields. Its table keys rows by _id rather than
 * id, so getContentValues renames the key and createDeleteDatabaseOperations deletes by _id. If
 * the key column changes, both methods must change together.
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
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * Asset definition for CrossSell: another app promoted on the "apps for you" pager, keyed by _id.
 */
@Api(path = "cross_sells")
public class CrossSellAsset extends BaseAsset {
    public static final Parcelable.Creator<CrossSellAsset> CREATOR = new Parcelable.Creator<CrossSellAsset>() {
        @Override
        public CrossSellAsset createFromParcel(Parcel in) {
            return new CrossSellAsset(in);
        }

        @Override
        public CrossSellAsset[] newArray(int size) {
            return new CrossSellAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String cta_link;
    @Expose
    private String app_icon_url;
    @Expose
    private String app_promotional_image_url;

    /**
     * Constructors.
     */
    public CrossSellAsset(Cursor cursor) {
        super(cursor);
        // Columns are read by name, so their order in the projection does not matter; the parcel
        // constructor below, by contrast, depends entirely on order.
        cta_link = readString(cursor, "cta_link");
        app_icon_url = readString(cursor, "app_icon_url");
        app_promotional_image_url = readString(cursor, "app_promotional_image_url");
    }

    protected CrossSellAsset(Parcel in) {
        // Reads back exactly what writeToParcel writes, in the same order: base fields, then
        // cta_link, app_icon_url and app_promotional_image_url.
        super(in);
        cta_link = in.readString();
        app_icon_url = in.readString();
        app_promotional_image_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(cta_link);
        dest.writeString(app_icon_url);
        dest.writeString(app_promotional_image_url);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CrossSells.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("cta_link", cta_link);
        values.put("app_icon_url", app_icon_url);
        values.put("app_promotional_image_url", app_promotional_image_url);
        // Any "id" entry from the base values is dropped and the asset's id is stored as "_id"
        // instead, so an asset with id 42 becomes a row with _id 42 and no id entry.
        values.remove("id");
        values.put("_id", id);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getCtaLink() {
        return cta_link;
    }

    public String getAppIconUrl() {
        return app_icon_url;
    }

    public String getAppPromotionalImageUrl() {
        return app_promotional_image_url;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Builds a single delete keyed on _id to match getContentValues; for id 42 the selection
        // is _id=? with the argument "42". The table uri goes through
        // DatabaseContractHelper.setUriAsCalledFromSyncAdapter before the delete is built.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("_id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }
}
