/*
 * Maps one purchase receipt between three forms: a content-provider row (the Cursor constructor
 * and getContentValues), an Android Parcel (the Parcel constructor and writeToParcel), and the
 * fields marked @Expose for Gson. The no-argument constructor stamps the device creation time, and
 * setters then fill in the store, price and subscription data before the receipt is saved under
 * the table that getDatabaseUri names. Row columns are matched by name, but Parcel fields are
 * matched by position, so writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The user's receipt of a purchase order: store, store order id, price, purchase time and, for a
 * subscription, its period (starts_at, expires_at, epoch ms), trial flag, auto renewal and store
 * purchase token (subscription_data). A downloaded receipt marked deleted removes the local one.
 * synced is not read back from a row.
 */
@Api(path = "purchase_receipts")
public class PurchaseReceiptAsset extends BaseState {
    /**
     * Required by Parcelable to rebuild receipts from a Parcel; it delegates to the protected
     * Parcel constructor, so that constructor must read fields in the order writeToParcel writes
     * them.
     */
    public static final Parcelable.Creator<PurchaseReceiptAsset> CREATOR = new Parcelable.Creator<PurchaseReceiptAsset>() {
        @Override
        public PurchaseReceiptAsset createFromParcel(Parcel in) {
            return new PurchaseReceiptAsset(in);
        }

        @Override
        public PurchaseReceiptAsset[] newArray(int size) {
            return new PurchaseReceiptAsset[size];
        }
    };

    private int id;
    @Expose
    private int purchase_order_id;
    @Expose
    private String platform;
    @Expose
    private String platform_receipt;
    @Expose
    private String payment_method;
    @Expose
    private double purchased_price;
    @Expose
    private String purchased_currency;
    @Expose
    private long purchased_at;
    @Expose
    private long mobile_created_at;
    @Expose
    private boolean trial_mode;
    @Expose
    private long starts_at;
    @Expose
    private long expires_at;
    @Expose
    private String subscription_data;
    @Expose
    private boolean auto_renew;
    @Expose
    private boolean deleted;
    /**
     * Set through setSynced and written as the synced column (1 or 0); the Cursor constructor does
     * not read it, so a receipt loaded from a row starts with false.
     */
    private boolean synced;

    /**
     * A receipt made on this device now.
     */
    public PurchaseReceiptAsset() {
        // Epoch milliseconds from the device clock at the moment the object is built, for example
        // 1700000000000 for a receipt created then.
        mobile_created_at = System.currentTimeMillis();
    }

    /**
     * Each column is looked up by name, so the projection's column order does not matter; deleted
     * and synced are not read here and keep their default false.
     */
    public PurchaseReceiptAsset(@NonNull Cursor cursor) {
        id = BaseAsset.readInt(cursor, "_id");
        purchase_order_id = BaseAsset.readInt(cursor, "purchase_order_id");
        platform = BaseAsset.readString(cursor, "platform");
        platform_receipt = BaseAsset.readString(cursor, "platform_receipt");
        payment_method = BaseAsset.readString(cursor, "payment_method");
        // Read directly rather than through a helper: getColumnIndex returns -1 when the
        // projection lacks purchased_price, and the price then falls back to 0 instead of reading
        // index -1.
        int index = cursor.getColumnIndex("purchased_price");
        purchased_price = index != -1 ? cursor.getDouble(index) : 0;
        purchased_currency = BaseAsset.readString(cursor, "purchased_currency");
        purchased_at = BaseAsset.readLong(cursor, "purchased_at");
        mobile_created_at = BaseAsset.readLong(cursor, "mobile_created_at");
        trial_mode = BaseAsset.readBoolean(cursor, "trial_mode");
        starts_at = BaseAsset.readLong(cursor, "starts_at");
        expires_at = BaseAsset.readLong(cursor, "expires_at");
        subscription_data = BaseAsset.readString(cursor, "subscription_data");
        auto_renew = BaseAsset.readBoolean(cursor, "auto_renew");
    }

    /**
     * Reads in the exact order writeToParcel writes: int, int, three strings, double, string, two
     * longs, byte, two longs, string, byte; inserting or moving one field shifts every later read.
     */
    protected PurchaseReceiptAsset(Parcel in) {
        id = in.readInt();
        purchase_order_id = in.readInt();
        platform = in.readString();
        platform_receipt = in.readString();
        payment_method = in.readString();
        purchased_price = in.readDouble();
        purchased_currency = in.readString();
        purchased_at = in.readLong();
        mobile_created_at = in.readLong();
        // Booleans travel as a single byte; any nonzero byte reads back as true.
        trial_mode = in.readByte() != 0;
        starts_at = in.readLong();
        expires_at = in.readLong();
        subscription_data = in.readString();
        auto_renew = in.readByte() != 0;
    }

    /**
     * Field order here is the contract with the Parcel constructor; a new field must be added at
     * the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(purchase_order_id);
        dest.writeString(platform);
        dest.writeString(platform_receipt);
        dest.writeString(payment_method);
        dest.writeDouble(purchased_price);
        dest.writeString(purchased_currency);
        dest.writeLong(purchased_at);
        dest.writeLong(mobile_created_at);
        dest.writeByte((byte) (trial_mode ? 1 : 0));
        dest.writeLong(starts_at);
        dest.writeLong(expires_at);
        dest.writeString(subscription_data);
        dest.writeByte((byte) (auto_renew ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setPurchaseOrderId(int purchaseOrderId) {
        this.purchase_order_id = purchaseOrderId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformReceipt() {
        return platform_receipt;
    }

    public void setPlatformReceipt(String platformReceipt) {
        this.platform_receipt = platformReceipt;
    }

    public String getPaymentMethod() {
        return payment_method;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.payment_method = paymentMethod;
    }

    public void setPurchasedPrice(double purchasedPrice) {
        this.purchased_price = purchasedPrice;
    }

    public void setPurchasedCurrency(String purchasedCurrency) {
        this.purchased_currency = purchasedCurrency;
    }

    public void setPurchasedAt(long purchasedAt) {
        this.purchased_at = purchasedAt;
    }

    public boolean isTrialMode() {
        return trial_mode;
    }

    public long getExpiresAt() {
        return expires_at;
    }

    public String getSubscriptionData() {
        return subscription_data;
    }

    public void setSubscriptionData(String subscriptionData) {
        this.subscription_data = subscriptionData;
    }

    public boolean isAutoRenew() {
        return auto_renew;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * The device creation time, either stamped by the no-argument constructor or read back from
     * the mobile_created_at column.
     */
    @Override
    public long getMobileCreatedAt() {
        return mobile_created_at;
    }

    @Override
    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseReceipts.CONTENT_URI;
    }

    /**
     * Builds the row with the same column names the Cursor constructor reads, plus synced; _id is
     * omitted.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("purchase_order_id", purchase_order_id);
        values.put("platform", platform);
        values.put("platform_receipt", platform_receipt);
        values.put("payment_method", payment_method);
        values.put("purchased_price", purchased_price);
        values.put("purchased_currency", purchased_currency);
        values.put("purchased_at", purchased_at);
        values.put("mobile_created_at", mobile_created_at);
        // Booleans are stored as integer 1 or 0 rather than a Boolean value.
        values.put("trial_mode", trial_mode ? 1 : 0);
        values.put("starts_at", starts_at);
        values.put("expires_at", expires_at);
        values.put("subscription_data", subscription_data);
        values.put("auto_renew", auto_renew ? 1 : 0);
        values.put("synced", synced ? 1 : 0);
        return values;
    }
}
