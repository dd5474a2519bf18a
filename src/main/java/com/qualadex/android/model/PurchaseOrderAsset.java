/*
 * Moves one purchase order among API JSON, the purchase_orders table and parcels, and carries
 * extra state attached by callers. Scalar fields go to and from the row through the cursor
 * constructor and getContentValues. The five id and feature lists from the JSON are not part of
 * that row; they become join-table rows through createInsertDatabaseOperations. The type name
 * comes from a joined query, the receipt and store listing are attached by setters, and the
 * DISTINCT projections list values over the join tables.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * Asset definition for PurchaseOrder: a store product (google_product_id) and what it unlocks:
 * categories, navigation items, attachments, features and learning modules. Read with the
 * user's receipt when owned, and with its store listing on the upgrade screens.
 */
@Api(path = "purchase_orders")
public class PurchaseOrderAsset extends BaseAsset {
    public static final Parcelable.Creator<PurchaseOrderAsset> CREATOR = new Parcelable.Creator<PurchaseOrderAsset>() {
        @Override
        public PurchaseOrderAsset createFromParcel(Parcel in) {
            return new PurchaseOrderAsset(in);
        }

        @Override
        public PurchaseOrderAsset[] newArray(int size) {
            return new PurchaseOrderAsset[size];
        }
    };

    /**
     * Provider columns to return with a query joined to purchase_order_types.
     */
    public static final String[] PROJECTION = new String[]{
            "purchase_orders.id",
            "purchase_orders.name",
            "purchase_orders.google_product_id",
            "purchase_orders.sort_order",
            "purchase_orders.purchase_order_type_id",
            "purchase_orders.parent_id",
            "purchase_orders.is_free",
            "purchase_orders.show_on_mobile",
            "purchase_orders.upgrade_image_url",
            "purchase_order_types.name AS purchase_order_type_name"
    };

    /**
     * One-column projections of the owned ids (or features) over the user's purchase receipts.
     */
    public static final String[] PROJECTION_ATTACHMENT_ID_DISTINCT = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders_attachments.attachment_id")};
    public static final String[] PROJECTION_CATEGORY_ID_DISTINCT = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders_categories.category_id")};
    public static final String[] PROJECTION_FEATURE_DISTINCT = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders_features.feature")};
    public static final String[] PROJECTION_FLASHCARD_ID_DISTINCT = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("product_associations.asset_id")};
    public static final String[] PROJECTION_LEARNING_MODULE_ID_DISTINCT = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders_learning_modules.learning_module_id")};
    public static final String[] PROJECTION_MNEMONIC_ID_DISTINCT = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("categories_mnemonics.mnemonic_id")};
    public static final String[] PROJECTION_MONOGRAPH_ID_DISTINCT = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("monographs_categories.monograph_id")};
    public static final String[] PROJECTION_NAVIGATION_ITEM_ID_DISTINCT = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders_navigation_items.navigation_item_id")};
    public static final String[] PROJECTION_TOPIC_ID_DISTINCT = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("product_associations.asset_id")};

    /**
     * Json fields from api.
     */
    @Expose
    private String name;
    @Expose
    private String google_product_id;
    @Expose
    private int order;
    @Expose
    private int purchase_order_type_id;
    @Expose
    private int parent_id;
    @Expose
    private boolean is_free;
    @Expose
    private boolean show_on_mobile;
    @Expose
    private String upgrade_image_url;
    /**
     * The id lists arrive only from the JSON or from setters; the cursor constructor leaves them
     * null, and getContentValues does not write them.
     */
    @Expose
    private int[] category_ids;
    @Expose
    private int[] attachment_ids;
    @Expose
    private int[] navigation_item_ids;
    /**
     * Strings rather than ids, written to the feature column of the features join table.
     */
    @Expose
    private String[] features;
    @Expose
    private int[] learning_module_ids;

    /**
     * Filled from the purchase_order_type_name alias in PROJECTION, so the cursor must come from a
     * query joined to purchase_order_types.
     */
    private String purchaseOrderTypeName;
    /**
     * Local flag with no JSON field or table column; it survives parcelling but not a reload from
     * the database.
     */
    private boolean hideIntroPricing;

    /**
     * Set through setPurchaseReceipt and parcelled as a nested Parcelable; null while no receipt
     * is attached.
     */
    private PurchaseReceiptAsset purchaseReceipt;
    /**
     * Not parcelled.
     */
    private SkuDetails skuDetails;

    /**
     * Constructors.
     */
    public PurchaseOrderAsset(Cursor cursor) {
        // Needs a row that carries every PROJECTION column, including the joined type name.
        super(cursor);
        name = readString(cursor, "name");
        google_product_id = readString(cursor, "google_product_id");
        order = readInt(cursor, "sort_order");
        purchase_order_type_id = readInt(cursor, "purchase_order_type_id");
        parent_id = readInt(cursor, "parent_id");
        // Flags are read back as booleans, the counterpart of the booleans put in
        // getContentValues.
        is_free = readBoolean(cursor, "is_free");
        show_on_mobile = readBoolean(cursor, "show_on_mobile");
        upgrade_image_url = readString(cursor, "upgrade_image_url");
        purchaseOrderTypeName = readString(cursor, "purchase_order_type_name");
    }

    /**
     * Reads in the same order writeToParcel writes: base fields, scalars, the three id arrays, the
     * type name, the intro pricing flag and then the receipt. A change on one side must be
     * mirrored on the other.
     */
    protected PurchaseOrderAsset(Parcel in) {
        super(in);
        name = in.readString();
        google_product_id = in.readString();
        order = in.readInt();
        purchase_order_type_id = in.readInt();
        parent_id = in.readInt();
        is_free = in.readByte() != 0;
        show_on_mobile = in.readByte() != 0;
        upgrade_image_url = in.readString();
        // createIntArray gives back null when null was written, so an order without lists stays
        // without them.
        category_ids = in.createIntArray();
        attachment_ids = in.createIntArray();
        navigation_item_ids = in.createIntArray();
        purchaseOrderTypeName = in.readString();
        hideIntroPricing = in.readByte() != 0;
        // Uses the receipt class's loader so the nested Parcelable can be rebuilt; null comes back
        // when none was written.
        purchaseReceipt = in.readParcelable(PurchaseReceiptAsset.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(google_product_id);
        dest.writeInt(order);
        dest.writeInt(purchase_order_type_id);
        dest.writeInt(parent_id);
        dest.writeByte((byte) (is_free ? 1 : 0));
        dest.writeByte((byte) (show_on_mobile ? 1 : 0));
        dest.writeString(upgrade_image_url);
        dest.writeIntArray(category_ids);
        dest.writeIntArray(attachment_ids);
        dest.writeIntArray(navigation_item_ids);
        dest.writeString(purchaseOrderTypeName);
        dest.writeByte((byte) (hideIntroPricing ? 1 : 0));
        dest.writeParcelable(purchaseReceipt, flags);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrders.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Only scalar columns go into the row; the lists go through
        // createInsertDatabaseOperations, and the type name, receipt and store listing are not
        // stored.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("google_product_id", google_product_id);
        // The order field is stored in the sort_order column, where the cursor constructor reads
        // it back.
        values.put("sort_order", order);
        values.put("purchase_order_type_id", purchase_order_type_id);
        values.put("parent_id", parent_id);
        values.put("is_free", is_free);
        values.put("show_on_mobile", show_on_mobile);
        values.put("upgrade_image_url", upgrade_image_url);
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

    public String getGoogleProductId() {
        return google_product_id;
    }

    public boolean isFree() {
        return is_free;
    }

    public String getUpgradeImageUrl() {
        return upgrade_image_url;
    }

    /**
     * Returns the held array itself, so a caller's changes show in this order; it is null for an
     * order built from a cursor until set.
     */
    public int[] getCategoryIds() {
        return category_ids;
    }

    public void setCategoryIds(int[] category_ids) {
        this.category_ids = category_ids;
    }

    public int[] getAttachmentIds() {
        return attachment_ids;
    }

    public void setAttachmentIds(int[] attachment_ids) {
        this.attachment_ids = attachment_ids;
    }

    public void setNavigationItemIds(int[] navigation_item_ids) {
        this.navigation_item_ids = navigation_item_ids;
    }

    public String getPurchaseOrderTypeName() {
        return purchaseOrderTypeName;
    }

    public void setPurchaseOrderTypeName(String purchaseOrderTypeName) {
        this.purchaseOrderTypeName = purchaseOrderTypeName;
    }

    /**
     * Set only by setHideIntroPricing or by a parcel.
     */
    public boolean hideIntroPricing() {
        return hideIntroPricing;
    }

    public void setHideIntroPricing(boolean hideIntroPricing) {
        this.hideIntroPricing = hideIntroPricing;
    }

    public PurchaseReceiptAsset getPurchaseReceipt() {
        return purchaseReceipt;
    }

    public void setPurchaseReceipt(PurchaseReceiptAsset purchaseReceipt) {
        this.purchaseReceipt = purchaseReceipt;
    }

    /**
     * Null until setSkuDetails is called, and null again on a copy made from a parcel.
     */
    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Base operations come first, so the purchase_orders row precedes its join rows in the
        // batch.
        ArrayList<ContentProviderOperation> operations = super.createInsertDatabaseOperations();
        // Each call hands addJoinOperations a join table, the owning column, the linked column and
        // the values for it.
        addJoinOperations(operations, DatabaseContract.PurchaseOrdersCategories.CONTENT_URI, "purchase_order_id", "category_id", category_ids);
        addJoinOperations(operations, DatabaseContract.PurchaseOrdersNavigationItems.CONTENT_URI, "purchase_order_id", "navigation_item_id", navigation_item_ids);
        addJoinOperations(operations, DatabaseContract.PurchaseOrdersAttachments.CONTENT_URI, "purchase_order_id", "attachment_id", attachment_ids);
        // Features use the same call with strings, filling the feature column.
        addJoinOperations(operations, DatabaseContract.PurchaseOrdersFeatures.CONTENT_URI, "purchase_order_id", "feature", features);
        addJoinOperations(operations, DatabaseContract.PurchaseOrdersLearningModules.CONTENT_URI, "purchase_order_id", "learning_module_id", learning_module_ids);
        return operations;
    }
}
