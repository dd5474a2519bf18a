/*
 * Maps an association between the api JSON, a cursor, a parcel and provider values. A cursor from
 * a query with PROJECTION_ASSETS_WITH_STATES also yields the user's state from
 * asset_association_states. That value is parcelled but left out of getContentValues, so inserting
 * an association writes no state. The JSON field order is stored in the sort_order column. The
 * parcel constructor reads fields in the same order that writeToParcel writes them.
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
 * Asset definition for AssetAssociation: links asset A (type, id, context) to asset B, e.g. a
 * topic's content to an attachment, with the user's state (viewed) when joined.
 */
@Api(path = "asset_associations")
public class AssetAssociation extends BaseAsset {
    public static final Parcelable.Creator<AssetAssociation> CREATOR = new Parcelable.Creator<AssetAssociation>() {
        @Override
        public AssetAssociation createFromParcel(Parcel in) {
            return new AssetAssociation(in);
        }

        @Override
        public AssetAssociation[] newArray(int size) {
            return new AssetAssociation[size];
        }
    };

    /**
     * Provider columns to return with a query joined to the user's asset_association_states.
     */
    public static final String[] PROJECTION_ASSETS_WITH_STATES = new String[]{
            "asset_associations.id",
            "asset_associations.asset_a_id",
            "asset_associations.asset_a_type",
            "asset_associations.asset_a_context",
            "asset_associations.asset_b_id",
            "asset_associations.asset_b_type",
            "asset_associations.asset_b_context",
            "asset_associations.button_text",
            "asset_associations.sort_order",
            "asset_association_states.state"
    };

    /**
     * Json fields from api.
     */
    @Expose
    private int asset_a_id;
    @Expose
    private String asset_a_type;
    @Expose
    private String asset_a_context;
    @Expose
    private int asset_b_id;
    @Expose
    private String asset_b_type;
    @Expose
    private String asset_b_context;
    @Expose
    private String button_text;
    @Expose
    private int order;

    /**
     * The user's state for this association, read from the joined states table rather than from
     * the api.
     */
    private String state;

    /**
     * Constructors.
     */
    public AssetAssociation(Cursor cursor) {
        super(cursor);
        asset_a_id = readInt(cursor, "asset_a_id");
        asset_a_type = readString(cursor, "asset_a_type");
        asset_a_context = readString(cursor, "asset_a_context");
        asset_b_id = readInt(cursor, "asset_b_id");
        asset_b_type = readString(cursor, "asset_b_type");
        asset_b_context = readString(cursor, "asset_b_context");
        button_text = readString(cursor, "button_text");
        // Order maps to the sort_order column, both here and in getContentValues.
        order = readInt(cursor, "sort_order");
        // Only a cursor queried with PROJECTION_ASSETS_WITH_STATES carries this column, through
        // the joined states table.
        state = readString(cursor, "state");
    }

    /**
     * Must read in the same order writeToParcel writes; state comes last in both.
     */
    protected AssetAssociation(Parcel in) {
        super(in);
        asset_a_id = in.readInt();
        asset_a_type = in.readString();
        asset_a_context = in.readString();
        asset_b_id = in.readInt();
        asset_b_type = in.readString();
        asset_b_context = in.readString();
        button_text = in.readString();
        order = in.readInt();
        state = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(asset_a_id);
        dest.writeString(asset_a_type);
        dest.writeString(asset_a_context);
        dest.writeInt(asset_b_id);
        dest.writeString(asset_b_type);
        dest.writeString(asset_b_context);
        dest.writeString(button_text);
        dest.writeInt(order);
        // State is parcelled, so a copy passed between screens keeps the user's state even though
        // the database row does not hold it.
        dest.writeString(state);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AssetAssociations.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // State is omitted here because it belongs to asset_association_states, not to this table.
        ContentValues values = super.getContentValues();
        values.put("asset_a_id", asset_a_id);
        values.put("asset_a_type", asset_a_type);
        values.put("asset_a_context", asset_a_context);
        values.put("asset_b_id", asset_b_id);
        values.put("asset_b_type", asset_b_type);
        values.put("asset_b_context", asset_b_context);
        values.put("button_text", button_text);
        values.put("sort_order", order);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public int getAssetBId() {
        return asset_b_id;
    }

    public String getAssetBType() {
        return asset_b_type;
    }

    public String getButtonText() {
        return button_text;
    }

    public String getState() {
        return state;
    }
}
