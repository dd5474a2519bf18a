/*
 * Adds to BaseAsset the button text, order and A-side context that an asset gains when it is read
 * through a join with asset_associations. It also carries them through parcels, between
 * BaseAsset's fields and each subclass's own. A row without those aliased columns leaves them
 * null, 0 and null. getContentValues is not overridden here, so these values are never written to
 * the asset's own table. The context has no setter and comes only from a row or a parcel.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;

/**
 * Base of the assets an asset association points to (attachment, flashcard, grouping). A query
 * joined to asset_associations fills the association's button text, order and A-side context
 * through the aliased columns of the PROJECTION_ASSET_ASSOCIATION projections.
 */
public abstract class AssociableAsset extends BaseAsset implements AssetAssociable {
    private String asset_association_button_text;
    private int asset_association_order;
    private String asset_association_asset_a_context;

    public AssociableAsset() {
    }

    public AssociableAsset(Cursor cursor) {
        super(cursor);
        asset_association_button_text = readString(cursor, "asset_association_button_text");
        asset_association_order = readInt(cursor, "asset_association_order");
        asset_association_asset_a_context = readString(cursor, "asset_association_asset_a_context");
    }

    /**
     * Reads in the order writeToParcel writes, after BaseAsset's id and purchased flag; a subclass
     * reads its own fields only after this returns.
     */
    public AssociableAsset(Parcel in) {
        super(in);
        asset_association_button_text = in.readString();
        asset_association_order = in.readInt();
        asset_association_asset_a_context = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(asset_association_button_text);
        dest.writeInt(asset_association_order);
        dest.writeString(asset_association_asset_a_context);
    }

    /**
     * The association key of an asset is its own row id.
     */
    @Override
    public int getAssetId() {
        return getId();
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public void setAssetAssociationButtonText(String asset_association_button_text) {
        this.asset_association_button_text = asset_association_button_text;
    }

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    @Override
    public void setAssetAssociationOrder(int asset_association_order) {
        this.asset_association_order = asset_association_order;
    }

    @Override
    public String getAssetAssociationAssetAContext() {
        return asset_association_asset_a_context;
    }
}
